// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration (SDK not served by any registry).
package com.baidu.mapapi.map;

/** Display settings of the map's location layer; only its mode type is used. */
public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    private MyLocationConfiguration() {
    }
}
