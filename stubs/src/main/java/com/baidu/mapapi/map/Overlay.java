// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.Overlay (SDK not served by any registry).
package com.baidu.mapapi.map;

import android.os.Bundle;

/** Something drawn on a {@link BaiduMap}; carries an optional bundle of extra info. */
public abstract class Overlay {

    BaiduMap map;
    Bundle extraInfo;

    /** Takes this overlay off its map. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}
