// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.OverlayOptions (SDK not served by any registry).
package com.baidu.mapapi.map;

/** Description of an overlay; {@link BaiduMap#addOverlay(OverlayOptions)} turns it into an {@link Overlay}. */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
