/*
 * Packs a year, month and day into one integer of the form yyyyMMdd, so that comparing the
 * integers orders the dates.
 */
package com.lanmedex.bubble.bluehole.util;

import android.util.Log;

public class PickerUtil {
    public static int Datacompare(int year,int month,int day) {

        Log.e("nian",String.valueOf(year));
        Log.e("yue",String.valueOf(month));
        Log.e("ri",String.valueOf(day));
        String m;
        String d;
        if(String.valueOf(month).length() ==1){

            m="0"+ String.valueOf(month);
        }else{
            m=String.valueOf(month);
        }

        if(String.valueOf(day).length() ==1){

            d="0"+ String.valueOf(day);
        }else{
            d=String.valueOf(day);
        }

        // For example, month 3 becomes "03" and day 12 stays "12", giving a year followed by 0312.
        // A string longer than Integer.MAX_VALUE allows makes valueOf throw NumberFormatException.
        String str=String.valueOf(year)+m+d;
        return Integer.valueOf(str);
    }
}
