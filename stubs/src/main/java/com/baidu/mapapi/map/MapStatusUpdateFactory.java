// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdateFactory (SDK not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** Makes {@link MapStatusUpdate}s. */
public final class MapStatusUpdateFactory {

    private MapStatusUpdateFactory() {
    }

    /** Centre the map on {@code latLng}. */
    public static MapStatusUpdate newLatLng(LatLng latLng) {
        return new MapStatusUpdate(latLng, null, null, 0);
    }

    /** Centre the map on the bounds and zoom so that they fill the view. */
    public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
        return new MapStatusUpdate(null, bounds, null, 0);
    }

    /** Take over the values set in {@code status}. */
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(null, null, status, 0);
    }

    public static MapStatusUpdate zoomIn() {
        return new MapStatusUpdate(null, null, null, 1);
    }

    public static MapStatusUpdate zoomOut() {
        return new MapStatusUpdate(null, null, null, -1);
    }
}
