package com.lanmedex.bubble.bluehole.activity.user;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that turns horizontal swipes into left() (finger moved to the left) and right()
 * (finger moved to the right). A swipe counts when it is mostly horizontal, longer than the touch
 * slop and fast enough to be a fling. Subclasses override left() and right(); the defaults do
 * nothing and return false.
 */
public abstract class GestureListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener {

    private final GestureDetector gestureDetector;
    private final int minDistance;
    private final int minVelocity;

    public GestureListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minDistance = configuration.getScaledTouchSlop() * 2;
        minVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < minDistance
                || Math.abs(velocityX) < minVelocity) {
            return false;
        }
        return dx < 0 ? left() : right();
    }

    /**
     * Swipe to the left.
     */
    public boolean left() {
        return false;
    }

    /**
     * Swipe to the right.
     */
    public boolean right() {
        return false;
    }
}
