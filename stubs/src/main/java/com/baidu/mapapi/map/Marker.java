// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Marker (SDK not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A point marker on the map, made from {@link MarkerOptions}. */
public final class Marker extends Overlay {

    LatLng position;
    BitmapDescriptor icon;
    boolean draggable;
    boolean perspective;
    String title;

    Marker() {
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
