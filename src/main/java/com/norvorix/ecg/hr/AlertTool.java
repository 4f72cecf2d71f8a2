/*
 * Colours a TextView by comparing a value with alarm limits stored through UserMrg: red above the
 * upper limit, yellow below the lower, white otherwise or when alarms are off.
 */
package com.norvorix.ecg.hr;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.norvorix.ecg.user.UserMrg;

public class AlertTool {


    /**
     * 根据报警值设置文字颜色: 高于上限红色, 低于下限黄色, 否则白色
     * @param context
     * @param value
     * @param textView
     */
    public static void doAleartState(Context context, int value, TextView textView){

        String isWarning=UserMrg.getisWarning();
        // Only an explicit "0" disables alarms; an empty or other stored flag continues to the
        // limit check.
        if(!TextUtils.isEmpty(isWarning)&&"0".equals(isWarning)){//未报警选项被关闭 直接返回
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            return;
        }

        //读取本地报警限制
        String strUpper	=UserMrg.getWarningUp();
        String strLower	=UserMrg.getWarningDown();
        // Defaults 100 and 60 apply unless both stored strings are non-empty; one missing limit
        // drops both to the defaults.
        int upper=100;
        int lower=60;
        if(!TextUtils.isEmpty(strUpper)&&!TextUtils.isEmpty(strLower)){
            upper	=Integer.parseInt(strUpper);
            lower	=Integer.parseInt(strLower);
        }

        // 0 正常 1 高于设置报警值 -1 低于设置报警值
        int state=0;
        // Strict comparisons: with upper 100, a value of 100 stays white and 101 turns red.
        if(value> upper){
            state=1;
        }

        // Checked after the upper test, so if the stored lower limit exceeds the upper one, a
        // value matching both turns yellow.
        if(value<lower){
            state=-1;
        }

        if(state==1)
            textView.setTextColor(Color.parseColor("#FF0000"));

        if(state==-1)
            textView.setTextColor(Color.parseColor("#FFFF00"));
        if(state==0)
            textView.setTextColor(Color.parseColor("#FFFFFF"));


    }

}
