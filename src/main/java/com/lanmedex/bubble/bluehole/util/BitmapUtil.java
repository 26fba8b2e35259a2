/*
 * Decodes an app resource into a Bitmap by streaming its raw bytes through BitmapFactory and
 * closing the stream afterwards.
 */
package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取
 */
public class BitmapUtil {

    /**
     * 以最省内存的方式读取本地资源的图片
     * The raw resource stream is decoded as is (no density scaling).
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_8888 keeps full colour and alpha at 4 bytes per pixel.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
