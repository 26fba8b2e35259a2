package com.lanmedex.bubble.bluehole.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lanmedex.bubble.bluehole.util.SlidingMenu;

/**
 * Frame around the map view. The map sits inside the side menu, which scrolls horizontally; while
 * a finger is on the map the menu is told not to take the gesture, so dragging pans the map
 * instead of opening the menu. When the finger is lifted the menu may intercept again.
 */
public class BaiduMapContainer extends FrameLayout {

    private SlidingMenu scrollView;

    public BaiduMapContainer(Context context) {
        super(context);
    }

    public BaiduMapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMapContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The scrolling parent that must leave map gestures alone. RadarFragment can pass null (its
     * menu is only set through newInstance); then there is nothing to hold back.
     */
    public void setScrollView(SlidingMenu scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollView != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollView.requestDisallowInterceptTouchEvent(false);
            } else {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }
}
