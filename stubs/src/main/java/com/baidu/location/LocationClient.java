// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (SDK not served by any registry).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Positioning client. The device's position is not measured: it is the configured position,
 * read from the system properties {@code location.latitude} / {@code location.longitude}
 * (default 39.9151 / 116.4039, Beijing) and {@code location.city} (default 北京市) at each fix.
 * After start() the registered listeners get a fix on the main looper, then one every scan
 * span (if the span is at least 1000 ms) until stop().
 */
public class LocationClient {

    /** Accuracy reported with each fix, in metres. */
    static final float FIX_RADIUS = 10.0f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        // the configured position needs no system service of the context
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(fix);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    static BDLocation currentLocation() {
        double latitude = Double.parseDouble(System.getProperty("location.latitude", "39.9151"));
        double longitude = Double.parseDouble(System.getProperty("location.longitude", "116.4039"));
        String city = System.getProperty("location.city", "北京市");
        String address = "中国" + city + " (" + longitude + "," + latitude + ")";
        return new BDLocation(latitude, longitude, FIX_RADIUS, city, address);
    }
}
