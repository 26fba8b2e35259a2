// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.geocode.GeoCodeResult (SDK not served by any registry).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Answer of a forward geocoding (address to position). */
public class GeoCodeResult extends SearchResult {

    public GeoCodeResult() {
    }
}
