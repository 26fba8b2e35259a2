/*
 * Each getter reads the integer "state" from its own private SharedPreferences file (lwtz, quetz
 * or dltz) and returns 0 when nothing has been saved there. All three use the same key name and
 * are kept apart only by their file names.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读取保存在SharedPreferences中的通知开关状态
 */

public class NoticOnOffUtil {

    public static int getLwtz(Context context) {
        SharedPreferences pref = context.getSharedPreferences("lwtz", Context.MODE_PRIVATE);
        int state = pref.getInt("state", 0);
        return state;
    }

    public static int getQuetz(Context context) {
        SharedPreferences pref = context.getSharedPreferences("quetz", Context.MODE_PRIVATE);
        int state = pref.getInt("state", 0);
        return state;
    }


    public static int getDltz(Context context) {
        SharedPreferences pref = context.getSharedPreferences("dltz", Context.MODE_PRIVATE);
        int state = pref.getInt("state", 0);
        return state;
    }
}
