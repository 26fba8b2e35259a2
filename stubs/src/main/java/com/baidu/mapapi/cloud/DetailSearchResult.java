// Stand-in for the Baidu map SDK's com.baidu.mapapi.cloud.DetailSearchResult (SDK not served by any registry).
package com.baidu.mapapi.cloud;

/** Answer of a detail search: status (0 = ok) and the point. */
public class DetailSearchResult {

    public int status;
    public CloudPoiInfo poiInfo;

    public DetailSearchResult() {
    }
}
