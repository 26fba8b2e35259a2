/*
 * Shares one Gson instance, built when the class loads, through getGson.
 */
package com.lanmedex.bubble.bluehole.util;

import com.google.gson.Gson;

/**
 * 全局共用的Gson
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
