/*
 * Small helpers: decoding a resource bitmap, drawing a random integer from a closed range, and
 * registering a broadcast receiver that is not exported on API 33 and up or is guarded by a
 * package-named permission below it.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.Random;

/**
 * 通用工具
 */
public class Util {

    private static final Random random = new Random();

    /**
     * 按屏幕密度解码资源图片
     */
    public static Bitmap getBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * min 到 max 之间(含两端)的随机整数
     */
    public static int getRandomInt(int min, int max) {
        // The +1 makes max reachable: min 3, max 5 calls nextInt(3), giving 0 to 2, plus 3 gives 3
        // to 5; a max below min throws IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }

    /**
     * 注册只收本应用广播的接收器: 其他应用发不进来(Android 13 起用 RECEIVER_NOT_EXPORTED, 之前用本应用的签名权限)
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.OWN_BROADCAST", null);
        }
    }
}
