package com.lanmedex.bubble.bluehole.util;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全局共用的网络请求client
 * Callers pass the full URL (ContentsUtils.SERVER_HOST + path) to post/get.
 */
public class AsyncHttpUtil {

    private static AsyncHttpClient client;

    /**
     * 获取网络请求的client, 第一次调用时创建, 超时30秒
     */
    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(30 * 1000);
        }
        return client;
    }
}
