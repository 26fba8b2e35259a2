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
import android.widget.TextView;

/**
 * Short notice laid over the whole screen of an activity: the text in a dark box in the middle.
 * A tap anywhere (or onBackPressed) takes it away. At most one is meant to be shown per activity;
 * hasDlg tells whether one is showing.
 */
public class HGTipsDlg extends FrameLayout {

    public HGTipsDlg(Context context) {
        super(context);
    }

    /**
     * Shows tips over the activity and returns the shown notice.
     */
    public static HGTipsDlg showDlg(String tips, Activity activity) {
        HGTipsDlg dlg = new HGTipsDlg(activity);
        dlg.build(tips);
        contentOf(activity).addView(dlg, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return dlg;
    }

    /**
     * True while a notice is shown over the activity.
     */
    public static boolean hasDlg(Activity activity) {
        return find(activity) != null;
    }

    /**
     * Takes the shown notice away, if there is one.
     */
    public static void onBackPressed(Activity activity) {
        HGTipsDlg dlg = find(activity);
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    private void build(String tips) {
        Context context = getContext();
        int pad = dp(16);
        TextView text = new TextView(context);
        text.setText(tips);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setGravity(Gravity.CENTER);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable box = new GradientDrawable();
        box.setColor(0xCC000000);
        box.setCornerRadius(dp(8));
        text.setBackgroundDrawable(box);
        addView(text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private static ViewGroup contentOf(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static HGTipsDlg find(Activity activity) {
        ViewGroup content = contentOf(activity);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof HGTipsDlg) {
                return (HGTipsDlg) content.getChildAt(i);
            }
        }
        return null;
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
