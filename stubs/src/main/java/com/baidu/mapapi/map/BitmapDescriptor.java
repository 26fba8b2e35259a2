// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptor (SDK not served by any registry).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** The image of a marker. */
public final class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
