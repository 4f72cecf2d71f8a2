package com.norvorix.ecg.wifi;

/**
 * Reply to a Wi-Fi command (0xB0..0xB5). data is the whole frame: AA AA cmd len payload xor,
 * so data[2] is the command and data[4] the first payload byte (status, 0xA0 = ok).
 */
public class WifiCmdResponse {
    public byte[] data;
}
