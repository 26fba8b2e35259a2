// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer (SDK not served by any registry).
package com.baidu.mapapi;

import android.content.Context;

/** Holds the application context the map classes work with (e.g. to load marker icons). */
public class SDKInitializer {

    private static Context sContext;

    private SDKInitializer() {
    }

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The context given to {@link #initialize(Context)}. */
    public static synchronized Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) has not been called");
        }
        return sContext;
    }
}
