package com.lanmedex.bubble.bluehole.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal strip of item views taken from an adapter. initDatas builds one view per adapter
 * item (again each time it is called, since the strip does not watch the adapter). It reports item
 * clicks with their position, and the item that is first (leftmost) in view whenever that changes
 * while scrolling or when notifyCurrentImgChanged is called.
 * <p>
 * The items are put into the strip's LinearLayout child if the layout gives one, else into one it
 * creates.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private LinearLayout mContainer;
    private BaseAdapter mAdapter;
    private int mCurrentIndex = -1;
    private CurrentImageChangeListener mListener;
    private OnItemClickListener mOnClickListener;

    public MyHorizontalScrollView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * (Re)builds the strip from the adapter: one view per item, in order.
     */
    public void initDatas(BaseAdapter adapter) {
        mAdapter = adapter;
        LinearLayout container = getContainer();
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View view = adapter.getView(i, null, container);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v, position);
                    }
                }
            });
            container.addView(view);
        }
        mCurrentIndex = -1;
    }

    /**
     * Reports the item that is first in view to the CurrentImageChangeListener.
     */
    public void notifyCurrentImgChanged() {
        mCurrentIndex = firstVisibleIndex();
        if (mListener != null && mCurrentIndex >= 0) {
            mListener.onCurrentImgChanged(mCurrentIndex, getContainer().getChildAt(mCurrentIndex));
        }
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mAdapter != null && firstVisibleIndex() != mCurrentIndex) {
            notifyCurrentImgChanged();
        }
    }

    /**
     * Index of the leftmost item whose right edge is still past the left edge of the view, or -1
     * when the strip is empty. Before the strip is laid out that is the first item.
     */
    private int firstVisibleIndex() {
        LinearLayout container = getContainer();
        int count = container.getChildCount();
        if (count == 0) {
            return -1;
        }
        int scrollX = getScrollX();
        if (container.getChildAt(count - 1).getRight() == 0) {
            return 0;
        }
        for (int i = 0; i < count; i++) {
            if (container.getChildAt(i).getRight() > scrollX) {
                return i;
            }
        }
        return count - 1;
    }

    private LinearLayout getContainer() {
        if (mContainer == null) {
            if (getChildCount() > 0) {
                mContainer = (LinearLayout) getChildAt(0);
            } else {
                mContainer = new LinearLayout(getContext());
                mContainer.setOrientation(LinearLayout.HORIZONTAL);
                addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return mContainer;
    }

    /**
     * Told which item is first in view, with that item's view.
     */
    public interface CurrentImageChangeListener {
        void onCurrentImgChanged(int position, View viewIndicator);
    }

    /**
     * Told about a click on an item, with the item's view and position.
     */
    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
