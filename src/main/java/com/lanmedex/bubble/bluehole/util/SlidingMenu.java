package com.lanmedex.bubble.bluehole.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Side menu container. It scrolls horizontally over one child, a horizontal LinearLayout that
 * holds the menu first and the page content second:
 *
 * <pre>
 * SlidingMenu
 *   LinearLayout (horizontal, wrap_content)
 *     menu    (sized here: own width minus a strip of the page that stays visible)
 *     content (sized here: own width)
 * </pre>
 *
 * Closed, the content fills the screen; open, the menu shows with a strip of the content at the
 * right. Dragging sideways opens or closes it; on release it settles to whichever side is nearer.
 * While it is open the two close views given by setView and setSmallView are shown over the
 * content so a tap there can close it, and the menu, its head image and the "more" button follow
 * the slide.
 */
public class SlidingMenu extends HorizontalScrollView {

    /** True while the menu is open (or settling open). */
    public boolean isOpen;

    private int mMenuRightPadding;
    private int mMenuWidth;
    private View mMenu;

    private ImageView mImages;
    private ImageView mMore;
    private View mView;
    private View mSmallView;
    private RelativeLayout mLeftMenu;

    public SlidingMenu(Context context) {
        super(context);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMenuRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                context.getResources().getDisplayMetrics());
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0 && width > 0) {
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            mMenu = wrapper.getChildAt(0);
            View content = wrapper.getChildAt(1);
            mMenuWidth = Math.max(0, width - mMenuRightPadding);
            mMenu.getLayoutParams().width = mMenuWidth;
            content.getLayoutParams().width = width;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // Keep the current side after a size change: closed means the menu is scrolled away.
            scrollTo(isOpen ? 0 : mMenuWidth, 0);
            applySlide(getScrollX());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // End the drag without the fling, then settle to the nearer side.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            if (getScrollX() >= mMenuWidth / 2) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        applySlide(l);
    }

    /**
     * Opens the menu when it is closed and closes it when it is open.
     */
    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        smoothScrollTo(0, 0);
        isOpen = true;
        showCloseViews();
    }

    /**
     * Slides the menu away so the content fills the screen.
     */
    public void closeMenu() {
        smoothScrollTo(mMenuWidth, 0);
        isOpen = false;
        showCloseViews();
    }

    /** Head image in the menu; it grows to full size as the menu opens. */
    public void setImages(ImageView images) {
        mImages = images;
        applySlide(getScrollX());
    }

    /** The "more" button that opens the menu; it turns a quarter as the menu opens. */
    public void setMore(ImageView more) {
        mMore = more;
        applySlide(getScrollX());
    }

    /** View over the content, shown only while the menu is open (a tap on it closes the menu). */
    public void setView(View view) {
        mView = view;
        showCloseViews();
    }

    /** Second close view, shown only while the menu is open. */
    public void setSmallView(View smallView) {
        mSmallView = smallView;
        showCloseViews();
    }

    /** Menu body; it zooms in and fades in as the menu opens. */
    public void setLeftMenu(RelativeLayout leftMenu) {
        mLeftMenu = leftMenu;
        applySlide(getScrollX());
    }

    private void showCloseViews() {
        int visibility = isOpen ? View.VISIBLE : View.GONE;
        if (mView != null) {
            mView.setVisibility(visibility);
        }
        if (mSmallView != null) {
            mSmallView.setVisibility(visibility);
        }
    }

    /**
     * closed is 1 when the menu is fully closed and 0 when it is fully open.
     */
    private void applySlide(int scrollX) {
        if (mMenuWidth <= 0) {
            return;
        }
        float closed = Math.min(1f, Math.max(0f, scrollX * 1.0f / mMenuWidth));
        float open = 1f - closed;
        if (mMenu != null) {
            // The menu lags behind the content, like a drawer underneath it.
            mMenu.setTranslationX(mMenuWidth * closed * 0.6f);
        }
        if (mLeftMenu != null) {
            float scale = 0.8f + 0.2f * open;
            mLeftMenu.setScaleX(scale);
            mLeftMenu.setScaleY(scale);
            mLeftMenu.setAlpha(0.4f + 0.6f * open);
        }
        if (mImages != null) {
            float scale = 0.6f + 0.4f * open;
            mImages.setScaleX(scale);
            mImages.setScaleY(scale);
        }
        if (mMore != null) {
            mMore.setRotation(90f * open);
        }
    }
}
