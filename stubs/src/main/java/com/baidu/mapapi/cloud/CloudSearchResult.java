// Stand-in for the Baidu map SDK's com.baidu.mapapi.cloud.CloudSearchResult (SDK not served by any registry).
package com.baidu.mapapi.cloud;

import java.util.ArrayList;
import java.util.List;

/** Answer of a nearby search: status (0 = ok), total hits, hits on this page and the points. */
public class CloudSearchResult {

    public int status;
    public int total;
    public int size;
    public List<CloudPoiInfo> poiList = new ArrayList<CloudPoiInfo>();

    public CloudSearchResult() {
    }
}
