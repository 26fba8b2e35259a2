// Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid (aSmack was never published to a registry;
// smack-core 4.0.7 itself is served and used).
package org.jivesoftware.smack;

import android.content.Context;

/**
 * Android set-up of Smack. With the smack-core/smack-tcp jars the only set-up left is Smack's
 * own initialisation (configuration, providers), which the first init() triggers.
 */
public class SmackAndroid {

    private static SmackAndroid sInstance;

    private SmackAndroid() {
        SmackConfiguration.getVersion();
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid();
        }
        return sInstance;
    }
}
