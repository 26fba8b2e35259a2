// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder (SDK not served by any registry).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Geocoder. No address database is consulted: a reverse geocoding answers with the configured
 * city of the device's location (system property {@code location.city}, default 北京市, the
 * same setting LocationClient uses) and an address made from it and the asked position. The
 * answer goes to the listener on the main looper.
 */
public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
        component.city = System.getProperty("location.city", "北京市");
        String address = "中国" + component.city + " (" + option.location.longitude + ","
                + option.location.latitude + ")";
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address, component);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Releases the geocoder; answers still pending are dropped. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
