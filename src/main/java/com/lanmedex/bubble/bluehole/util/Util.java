package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
        return random.nextInt(max - min + 1) + min;
    }
}
