/*
 * Shows short toasts through the application context. The last toast is kept in a static field so
 * that each new one cancels the previous one before showing.
 */
package com.lanmedex.bubble.bluehole.util;

import android.widget.Toast;

/**
 * 不需要传Context的Toast, 使用Application的Context
 */
public class CaoNiMeiToast {

    private static Toast toast;

    /**
     * 短提示; 新提示替换还在显示的旧提示
     */
    public static void makeShortText(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
        toast.show();
    }
}
