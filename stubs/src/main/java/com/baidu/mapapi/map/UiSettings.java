// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.UiSettings (SDK not served by any registry).
package com.baidu.mapapi.map;

/** Gesture and compass settings of a {@link BaiduMap}. */
public final class UiSettings {

    boolean overlookingGesturesEnabled = true;
    boolean compassEnabled = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
