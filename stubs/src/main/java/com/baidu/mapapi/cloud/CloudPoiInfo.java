// Stand-in for the Baidu map SDK's com.baidu.mapapi.cloud.CloudPoiInfo (SDK not served by any registry).
package com.baidu.mapapi.cloud;

import java.util.Map;

/** One point of interest of a geotable; the table's own columns are in {@link #extras}. */
public class CloudPoiInfo {

    public int uid;
    public String title;
    public String address;
    public String province;
    public String city;
    public String district;
    public double latitude;
    public double longitude;
    /** Distance from the search centre in metres. */
    public int distance;
    public Map<String, Object> extras;

    public CloudPoiInfo() {
    }
}
