package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备唯一码
 */
public class UserUniqueCodeUtil {

    /**
     * ANDROID_ID plus the build's hardware fields, MD5-hashed: the same 32 hex digits on every
     * start on one device (ANDROID_ID changes only on a factory reset or a new signing key).
     */
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String info = androidId
                + Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return MD5Util.MD5(info);
    }
}
