package com.lanmedex.bubble.bluehole.view.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tag on a picture: a round dot marking the point and the label in a dark rounded box next to
 * it. Subclasses put the two in order (TagViewLeft: dot first). A tap is reported to the
 * TagViewListener, if one is set.
 */
public abstract class TagView extends LinearLayout {

    protected View dotView;
    protected TextView textView;
    private TagInfo taginfo;
    private TagViewListener tagViewListener;

    public TagView(Context context) {
        super(context);
        init(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int dotSize = dp(12);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.WHITE);
        dot.setStroke(dp(3), 0x99000000);
        dotView = new View(context);
        dotView.setBackgroundDrawable(dot);
        dotView.setLayoutParams(new LayoutParams(dotSize, dotSize));

        GradientDrawable box = new GradientDrawable();
        box.setColor(0x99000000);
        box.setCornerRadius(dp(4));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setSingleLine(true);
        textView.setPadding(dp(8), dp(3), dp(8), dp(3));
        textView.setBackgroundDrawable(box);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(4);
        textParams.rightMargin = dp(4);
        textView.setLayoutParams(textParams);

        addChildren();
    }

    /**
     * Adds dotView and textView in the order of this kind of tag.
     */
    protected abstract void addChildren();

    /**
     * Shows the tag's label and keeps the data for getData().
     */
    public void setData(TagInfo info) {
        taginfo = info;
        textView.setText(info.bname);
    }

    public TagInfo getData() {
        return taginfo;
    }

    public void setTagViewListener(TagViewListener listener) {
        tagViewListener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tagViewListener.onTagViewClicked(TagView.this, taginfo);
            }
        });
    }

    protected int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Told about a tap on a tag, with the tag view and its data.
     */
    public interface TagViewListener {
        void onTagViewClicked(View v, TagInfo info);
    }
}
