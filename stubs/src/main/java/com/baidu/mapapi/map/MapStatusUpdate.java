// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate (SDK not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/** A change of the map status, made by {@link MapStatusUpdateFactory}. */
public final class MapStatusUpdate {

    private final LatLng target;
    private final LatLngBounds bounds;
    private final MapStatus status;
    private final float zoomBy;

    MapStatusUpdate(LatLng target, LatLngBounds bounds, MapStatus status, float zoomBy) {
        this.target = target;
        this.bounds = bounds;
        this.status = status;
        this.zoomBy = zoomBy;
    }

    /** The status after this change, for a map view of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int widthPx, int heightPx) {
        if (target != null) {
            return new MapStatus(target, current.zoom, current.overlook);
        }
        if (bounds != null) {
            return new MapStatus(bounds.getCenter(), fitZoom(current.zoom, widthPx, heightPx), current.overlook);
        }
        if (status != null) {
            return current.merge(status);
        }
        return new MapStatus(current.target, current.zoom + zoomBy, current.overlook);
    }

    /** Zoom level at which the bounds fill the view (Web Mercator, 256-pixel tiles). */
    private float fitZoom(float currentZoom, int widthPx, int heightPx) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double ySpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        if (widthPx <= 0 || heightPx <= 0 || (lngSpan <= 0 && ySpan <= 0)) {
            return currentZoom;
        }
        double zoom = Double.MAX_VALUE;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, log2(widthPx * 360.0 / (lngSpan * 256)));
        }
        if (ySpan > 0) {
            zoom = Math.min(zoom, log2(heightPx * 2 * Math.PI / (ySpan * 256)));
        }
        return (float) zoom;
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
