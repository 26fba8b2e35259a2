/*
 * Builds a modal confirm box entirely in code and lays it over an activity as a full-size child of
 * the activity's content frame. showDlg creates the view, stores the listener, has build assemble
 * the whole view tree once, then attaches it. The button helper gives each button a click handler
 * that removes this view from whatever parent holds it and then calls the listener with the flag
 * captured for that button. onBackPressed needs no reference to the box: it finds the newest box
 * among the content frame's children.
 */
package com.lanmedex.bubble.bluehole.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm box laid over the whole screen of an activity: a title, an optional message, and the
 * buttons "取消" and "确定". A button takes the box away and tells the listener which one was
 * pressed (confirm = true for "确定"). The dimmed area around the box ignores taps.
 * onBackPressed takes the box away without telling the listener.
 */
public class HGAlertDlg extends FrameLayout {

    /**
     * Read only when a button is clicked; while it is null a button still removes the box, and
     * nothing is told.
     */
    private HGAlertDlgClickListener listener;

    public HGAlertDlg(Context context) {
        super(context);
    }

    /**
     * Shows the box over the activity. message may be null for a title-only box.
     */
    public static HGAlertDlg showDlg(String title, String message, Activity activity,
                                     HGAlertDlgClickListener listener) {
        HGAlertDlg dlg = new HGAlertDlg(activity);
        dlg.listener = listener;
        dlg.build(title, message);
        // Added as the last child of the content frame, so it is drawn above everything already
        // there; MATCH_PARENT makes the dimmed frame cover all of it.
        contentOf(activity).addView(dlg, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return dlg;
    }

    /**
     * Takes the shown box away, if there is one.
     */
    public static void onBackPressed(Activity activity) {
        ViewGroup content = contentOf(activity);
        // Walks from the last child down, so with several boxes stacked the newest, topmost one is
        // found first and only that one is removed.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof HGAlertDlg) {
                content.removeViewAt(i);
                return;
            }
        }
    }

    private void build(String title, String message) {
        Context context = getContext();
        // Black at alpha 0x99 (153 of 255, about 60 percent) dims whatever is behind the box.
        setBackgroundColor(0x99000000);
        // A clickable view consumes the touches that reach it, so taps on the dimmed area stop
        // here instead of reaching the views underneath; with no click listener set, they do
        // nothing.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        box.setBackgroundDrawable(bg);

        int pad = dp(20);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        // With no message the title takes the full bottom padding; with a message only 8dp,
        // because the message view adds the full padding below itself.
        titleView.setPadding(pad, pad, pad, message == null ? pad : dp(8));
        box.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (message != null) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(0xFF666666);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(pad, 0, pad, pad);
            box.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // The divider is 1 raw pixel tall, not 1dp, so it stays a hairline at any density.
        box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 1 on both buttons splits what is left after the 1 px split: a 270dp
        // box at density 2 is 540 px, leaving 539, so each button is about 269 px.
        buttons.addView(button("取消", false), new LinearLayout.LayoutParams(0, dp(46), 1));
        View split = new View(context);
        split.setBackgroundColor(0xFFDDDDDD);
        buttons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(button("确定", true), new LinearLayout.LayoutParams(0, dp(46), 1));
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutParams boxParams = new LayoutParams(dp(270), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(box, boxParams);
    }

    private TextView button(String text, final boolean confirm) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(confirm ? 0xFF0288CE : 0xFF666666);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the box is already detached, parent is null and removal is skipped, but the
                // listener is still called.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(HGAlertDlg.this);
                }
                if (listener != null) {
                    // The box has already been removed when the listener runs.
                    listener.onAlertDlgClicked(confirm);
                }
            }
        });
        return button;
    }

    private static ViewGroup contentOf(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private int dp(float dp) {
        // The cast truncates: dp(46) at density 1.75 is 80.5 and becomes 80.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Told which button was pressed: confirm is true for "确定", false for "取消".
     */
    public interface HGAlertDlgClickListener {
        void onAlertDlgClicked(boolean confirm);
    }
}
