// Stand-in for com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader of the RecyclerViewHeader
// library (not served by any registry).
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * A header laid over the top of a RecyclerView that behaves as the list's first row: the list
 * keeps free space of the header's height above item 0 (an ItemDecoration), and the header
 * follows item 0 when the list scrolls or lays out again; it is hidden while item 0 is
 * scrolled out of view. The header stays a live view of the hierarchy (its children keep
 * their ids and click listeners).
 */
public class RecyclerViewHeader extends RelativeLayout {

    private RecyclerView recycler;

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Makes this view the header of {@code recycler}. If {@code headerAlreadyAligned} is false
     * the header is moved from its parent into a new frame that takes the list's place and
     * holds the list with the header on top of it; if true, the layout already places the
     * header over the top of the list.
     */
    public void attachTo(RecyclerView recycler, boolean headerAlreadyAligned) {
        this.recycler = recycler;
        if (!headerAlreadyAligned) {
            alignOver(recycler);
        }
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = getMeasuredHeight();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                follow();
            }
        });
        recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                follow();
            }
        });
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    RecyclerViewHeader.this.recycler.invalidateItemDecorations();
                }
            }
        });
    }

    private void alignOver(RecyclerView recycler) {
        ViewGroup.LayoutParams headerParams = getLayoutParams();
        FrameLayout.LayoutParams frameHeaderParams = new FrameLayout.LayoutParams(
                headerParams != null ? headerParams.width : ViewGroup.LayoutParams.MATCH_PARENT,
                headerParams != null ? headerParams.height : ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup listParent = (ViewGroup) recycler.getParent();
        int index = listParent.indexOfChild(recycler);
        FrameLayout frame = new FrameLayout(recycler.getContext());
        frame.setLayoutParams(recycler.getLayoutParams());
        listParent.removeViewAt(index);
        frame.addView(recycler, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, frameHeaderParams);
        listParent.addView(frame, index);
    }

    /** Puts the header where item 0's reserved space is, or hides it while item 0 is off screen. */
    private void follow() {
        RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (layoutManager == null || adapter == null || adapter.getItemCount() == 0) {
            setTranslationY(0);
            setVisibility(VISIBLE);
            return;
        }
        View first = layoutManager.findViewByPosition(0);
        if (first == null) {
            setVisibility(INVISIBLE);
            return;
        }
        setTranslationY(layoutManager.getDecoratedTop(first) - recycler.getPaddingTop());
        setVisibility(VISIBLE);
    }
}
