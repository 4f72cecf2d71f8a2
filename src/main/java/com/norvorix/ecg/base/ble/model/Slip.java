/*
 * Frames a byte array for sending and unframes received ones by working on its hex string two
 * characters (one byte) at a time. fb escapes the EB and D0 bytes and wraps the result in D0
 * markers. jb strips the markers and reverses the escapes. Matching is case-sensitive, so it
 * relies on ByteUtils.byteToString producing uppercase hex.
 */
package com.norvorix.ecg.base.ble.model;

import com.inuker.bluetooth.library.utils.ByteUtils;

public class Slip {

    /**
     * 封装：在十六进制串中把 EB 转义为 EBED、D0 转义为 EBEC，再首尾加 D0
     */
    public static byte[] fb(byte[] bytes){
        String byteToString = ByteUtils.byteToString(bytes);
        StringBuffer sb = new StringBuffer(byteToString);
        // EB must be escaped before D0, or the EB inside each inserted EBEC would be escaped
        // again; e.g. 01 EB D0 becomes D0 01 EB ED EB EC D0.
        for(int i = 0; i < sb.length(); i+=2){
            if(sb.substring(i,i+2).equals("EB")){
                sb.replace(i,i+2,"EBED");
            }
        }

        for(int i = 0; i < sb.length(); i+=2){
            if(sb.substring(i,i+2).equals("D0")){
                sb.replace(i,i+2,"EBEC");
            }
        }
        String endAdd = "D0"+sb.toString() + "D0";
        bytes = ByteUtils.stringToBytes(endAdd);
        return  bytes;
    }

    /**
     * 解开：去掉首尾 D0，再把 EBEC 还原为 D0、EBED 还原为 EB
     */
    public static byte[] jb(byte[] bytes){
        String byteToString = ByteUtils.byteToString(bytes);
        // Inputs of one byte or fewer come back unchanged.
        if(byteToString.length() > 2){
            String substring = byteToString.substring(2);
            substring = substring.substring(0, substring.length() - 2);

            StringBuffer sb = new StringBuffer(substring);
            for(int i = 0; i < sb.length(); i+=2){
                if(i + 4 <= sb.length() && sb.substring(i, i+4).equals("EBEC")){
                    sb.replace(i,i+4,"D0");
                }
            }

            // EBEC is restored before EBED so that EB EC, sent as EB ED EC, comes back as EB EC
            // and not as D0.
            for(int i = 0; i < sb.length(); i+=2){
                if(i + 4 <= sb.length() &&  sb.substring(i,i+4).equals("EBED")){
                    sb.replace(i,i+4,"EB");
                }
            }
            bytes = ByteUtils.stringToBytes(sb.toString());
        }
        return  bytes;
    }
}
