package com.lanmedex.bubble.bluehole.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel picker. It shows the selected item between two lines with {@code offset} items
 * above and below it (so 2 * offset + 1 rows; its height is set to that). After the wheel is
 * scrolled and comes to rest it snaps to the nearest item, makes that the selection and reports
 * it to OnWheelViewListener.onSelected(index, item), where index counts from 0 in the items list.
 * setSeletion moves the wheel without reporting.
 */
public class WheelView extends ScrollView {

    private static final int COLOR_SELECTED = 0xFF0288CE;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_LINE = 0xFF83CDE6;
    /** How often the wheel checks whether it has stopped moving, in ms. */
    private static final int CHECK_DELAY = 50;

    private final List<String> items = new ArrayList<String>();
    private LinearLayout views;
    private int offset = 1;
    private int itemHeight;
    /** Index into items of the item shown between the lines. */
    private int selectedIndex;
    /** Set when the scroll position must be (re)applied at the next layout. */
    private boolean scrollPending = true;
    private int initialY;
    private Runnable scrollerTask;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setWillNotDraw(false);
        itemHeight = dp(40);
        linePaint.setColor(COLOR_LINE);
        linePaint.setStrokeWidth(dp(1));

        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollerTask = new Runnable() {
            @Override
            public void run() {
                int newY = getScrollY();
                if (initialY != newY) {
                    // Still moving (fling): look again shortly.
                    initialY = newY;
                    postDelayed(scrollerTask, CHECK_DELAY);
                    return;
                }
                if (items.isEmpty()) {
                    return;
                }
                int remainder = initialY % itemHeight;
                int divided = initialY / itemHeight;
                if (remainder == 0) {
                    selectedIndex = divided;
                } else if (remainder > itemHeight / 2) {
                    selectedIndex = divided + 1;
                    smoothScrollTo(0, initialY - remainder + itemHeight);
                } else {
                    selectedIndex = divided;
                    smoothScrollTo(0, initialY - remainder);
                }
                selectedIndex = Math.max(0, Math.min(items.size() - 1, selectedIndex));
                refreshItemView(selectedIndex);
                if (onWheelViewListener != null) {
                    onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
                }
            }
        };
    }

    /**
     * The items to pick from; the current selection index is kept, moved to the last item if
     * the new list is shorter.
     */
    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        selectedIndex = Math.max(0, Math.min(items.size() - 1, selectedIndex));
        initData();
    }

    /**
     * Number of items shown above and below the selected one.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        initData();
    }

    /**
     * Selects the item at position (0 = first item) and turns the wheel to it.
     */
    public void setSeletion(int position) {
        selectedIndex = position;
        refreshItemView(position);
        if (views.getHeight() > 0 && getHeight() > 0) {
            smoothScrollTo(0, position * itemHeight);
        } else {
            scrollPending = true;
            requestLayout();
        }
    }

    /**
     * The item shown between the lines.
     */
    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /**
     * Rebuilds the rows: offset blank rows, the items, offset blank rows.
     */
    private void initData() {
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createView(""));
        }
        refreshItemView(selectedIndex);
        scrollPending = true;
        requestLayout();
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(COLOR_NORMAL);
        return tv;
    }

    /**
     * Colours the row of the given item as selected and all other rows as normal.
     */
    private void refreshItemView(int position) {
        int selectedRow = position + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == selectedRow ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending && views.getHeight() > 0) {
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView((t + itemHeight / 2) / itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    private void startScrollerTask() {
        initialY = getScrollY();
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, CHECK_DELAY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas scrolls with the content; the lines stay put around the middle row.
        float top = getScrollY() + offset * itemHeight;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Told the selected item after the wheel was turned and came to rest.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
