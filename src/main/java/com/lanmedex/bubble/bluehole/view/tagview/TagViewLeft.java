package com.lanmedex.bubble.bluehole.view.tagview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tag with the dot on the left and the label to its right, so the dot sits at the tag's top-left
 * placement point and the label reads away from it.
 */
public class TagViewLeft extends TagView {

    public TagViewLeft(Context context) {
        super(context);
    }

    public TagViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagViewLeft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void addChildren() {
        addView(dotView);
        addView(textView);
    }
}
