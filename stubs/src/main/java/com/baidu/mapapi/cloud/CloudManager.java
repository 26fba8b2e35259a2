// Stand-in for the Baidu map SDK's com.baidu.mapapi.cloud.CloudManager (SDK not served by any registry).
package com.baidu.mapapi.cloud;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Client of the LBS cloud geosearch service. A nearby search is an HTTP GET of
 * {@code http://api.map.baidu.com/geosearch/v3/nearby} on a background thread; the parsed
 * answer goes to the listener given to {@link #init(CloudListener)} on the main looper, with
 * error 0 on success, the answer's status if the service refused the search, or -1 (and a
 * null result) if the request failed.
 */
public class CloudManager {

    private static final String NEARBY_URL = "http://api.map.baidu.com/geosearch/v3/nearby";
    private static final int ERROR_REQUEST_FAILED = -1;
    /** Fields of a content that the service itself defines; all others are the table's own columns. */
    private static final Set<String> STANDARD_FIELDS = new HashSet<String>(Arrays.asList(
            "uid", "geotable_id", "title", "address", "province", "city", "district", "location",
            "gcj_location", "coord_type", "tags", "distance", "weight", "create_time", "modify_time", "type"));

    private static CloudManager sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CloudListener listener;

    private CloudManager() {
    }

    public static synchronized CloudManager getInstance() {
        if (sInstance == null) {
            sInstance = new CloudManager();
        }
        return sInstance;
    }

    public void init(CloudListener listener) {
        this.listener = listener;
    }

    /** Drops the listener; results of searches still running are not delivered. */
    public void destroy() {
        listener = null;
    }

    /** Starts the search; the parameters are read now, so the caller may change info afterwards. */
    public boolean nearbySearch(NearbySearchInfo info) {
        final String url = NEARBY_URL
                + "?ak=" + encode(info.ak)
                + "&geotable_id=" + info.geoTableId
                + "&location=" + encode(info.location)
                + "&radius=" + info.radius
                + (info.sortby != null ? "&sortby=" + encode(info.sortby) : "")
                + "&page_index=" + info.pageIndex
                + "&page_size=" + info.pageSize;
        new Thread(new Runnable() {
            @Override
            public void run() {
                CloudSearchResult result;
                int error;
                try {
                    result = parse(get(url));
                    error = result.status;
                } catch (IOException e) {
                    result = null;
                    error = ERROR_REQUEST_FAILED;
                } catch (JSONException e) {
                    result = null;
                    error = ERROR_REQUEST_FAILED;
                }
                deliver(result, error);
            }
        }, "CloudManager-nearbySearch").start();
        // This stub returns true for any parameters, since the request runs later on its own
        // thread; in the SDK, the return value tells whether the search could be started.
        return true;
    }

    private void deliver(final CloudSearchResult result, final int error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CloudListener l = listener;
                if (l != null) {
                    l.onGetSearchResult(result, error);
                }
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private static CloudSearchResult parse(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        CloudSearchResult result = new CloudSearchResult();
        result.status = root.getInt("status");
        result.total = root.optInt("total");
        result.size = root.optInt("size");
        JSONArray contents = root.optJSONArray("contents");
        if (contents == null) {
            return result;
        }
        for (int i = 0; i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            CloudPoiInfo poi = new CloudPoiInfo();
            poi.uid = c.optInt("uid");
            poi.title = string(c, "title");
            poi.address = string(c, "address");
            poi.province = string(c, "province");
            poi.city = string(c, "city");
            poi.district = string(c, "district");
            JSONArray location = c.optJSONArray("location");
            if (location != null && location.length() >= 2) {
                poi.longitude = location.getDouble(0);
                poi.latitude = location.getDouble(1);
            }
            poi.distance = c.optInt("distance");
            Map<String, Object> extras = new HashMap<String, Object>();
            Iterator<String> keys = c.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!STANDARD_FIELDS.contains(key) && !c.isNull(key)) {
                    extras.put(key, c.get(key));
                }
            }
            poi.extras = extras;
            result.poiList.add(poi);
        }
        return result;
    }

    private static String string(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    /** Query-string encoding that keeps ',' and ':' readable ("116.40,39.91", "distance:1"). */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("%2C", ",").replace("%3A", ":");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
