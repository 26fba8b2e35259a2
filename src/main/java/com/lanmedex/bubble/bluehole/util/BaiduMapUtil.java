/*
 * Hides parts of a Baidu MapView's built-in interface. The logo and the zoom buttons are hidden by
 * setting matching child views to GONE, the compass is turned off through the map's UI settings,
 * and the scale bar is turned off through the view itself.
 */
package com.lanmedex.bubble.bluehole.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.MapView;

/**
 * 百度地图界面元素的隐藏
 */
public class BaiduMapUtil {

    /**
     * 隐藏百度logo (the ImageView child of the map view)
     */
    public static void delBaiduLogo(MapView mapView) {
        // Only direct children are checked, and every ImageView child is hidden, not just the
        // first one.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ImageView) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 隐藏指南针
     */
    public static void hideCompass(MapView mapView) {
        mapView.getMap().getUiSettings().setCompassEnabled(false);
    }

    /**
     * 隐藏比例尺
     */
    public static void hideRule(MapView mapView) {
        mapView.showScaleControl(false);
    }

    /**
     * 隐藏缩放按钮 (the ZoomControls child of the map view)
     */
    public static void hideSuo(MapView mapView) {
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                child.setVisibility(View.GONE);
            }
        }
    }
}
