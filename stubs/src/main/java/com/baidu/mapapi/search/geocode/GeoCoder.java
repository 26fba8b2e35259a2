// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCoder (SDK not served by any registry).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Geocoder. No address database is consulted: a reverse geocoding answers with the city of the
 * table below nearest to the asked position (or, when set, the system property
 * {@code location.city}, empty for a position with no city) and an address made from it and the
 * position. The answer goes to the listener on the main looper.
 */
public class GeoCoder {

    /** A few cities with their centres: {name, latitude, longitude}. */
    private static final Object[][] CITIES = {
            {"北京市", 39.9151, 116.4039}, {"天津市", 39.0842, 117.2009}, {"上海市", 31.2304, 121.4737},
            {"南京市", 32.0603, 118.7969}, {"杭州市", 30.2741, 120.1551}, {"广州市", 23.1291, 113.2644},
            {"深圳市", 22.5431, 114.0579}, {"武汉市", 30.5928, 114.3055}, {"西安市", 34.3416, 108.9398},
            {"成都市", 30.5728, 104.0668}, {"重庆市", 29.5630, 106.5516}, {"沈阳市", 41.8057, 123.4315},
            {"哈尔滨市", 45.8038, 126.5349}, {"昆明市", 25.0389, 102.7183}, {"乌鲁木齐市", 43.8256, 87.6168},
    };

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
        component.city = System.getProperty("location.city", nearestCity(option.location.latitude, option.location.longitude));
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

    private static String nearestCity(double latitude, double longitude) {
        String city = null;
        double best = Double.MAX_VALUE;
        for (Object[] c : CITIES) {
            double north = latitude - (Double) c[1];
            double east = (longitude - (Double) c[2]) * Math.cos(Math.toRadians(latitude));
            if (north * north + east * east < best) {
                best = north * north + east * east;
                city = (String) c[0];
            }
        }
        return city;
    }

    /** Releases the geocoder; answers still pending are dropped. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
