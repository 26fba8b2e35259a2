/*
 * Shows a label picker as a bottom panel over a dimmed full-screen frame added to the activity's
 * content view. showDlg stores the listener, has build assemble the bar and the wheel, then
 * attaches the picker. build must run before any click, because both button handlers read the
 * wheelView field it sets. Each button's handler takes the selection (or null), removes the
 * picker, then reports to the listener.
 */
package com.lanmedex.bubble.bluehole.view.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.view.WheelView;

import java.util.List;

/**
 * Label picker laid over the whole screen of an activity: a panel at the bottom with "取消" and
 * "确定" above a wheel of the labels. "确定" reports the label on the wheel with confirm = true,
 * "取消" reports null with confirm = false; either takes the picker away. onBackPressed takes it
 * away without reporting.
 */
public class HGTagPickerView extends FrameLayout {

    /**
     * Read only at click time; when it is null, a button just removes the picker.
     */
    private HGTagPickerViewListener listener;
    /**
     * Set once by build; the confirm handler reads its current selection.
     */
    private WheelView wheelView;

    public HGTagPickerView(Context context) {
        super(context);
    }

    /**
     * Shows the picker with these labels (the first one preselected) over the activity.
     */
    public static HGTagPickerView showDlg(List<String> tags, Activity activity,
                                          HGTagPickerViewListener listener) {
        HGTagPickerView picker = new HGTagPickerView(activity);
        picker.listener = listener;
        picker.build(tags);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(picker,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return picker;
    }

    /**
     * Takes this picker away from the activity.
     */
    public void onBackPressed(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).removeView(this);
    }

    private void build(List<String> tags) {
        Context context = getContext();
        // Black at alpha 0x99 dims the screen behind the panel.
        setBackgroundColor(0x99000000);
        // Makes the dimmed frame consume taps so they do not reach views beneath the picker.
        setClickable(true);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Taps inside the panel are consumed by the panel and not passed up to the dimmed frame.
        panel.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        // Both buttons wrap their text while the title takes weight 1, so the title fills the
        // space between them and its text is centered there.
        bar.addView(button("取消", false), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        TextView title = new TextView(context);
        title.setText("选择标签");
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, dp(44), 1));
        bar.addView(button("确定", true), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelView = new WheelView(context);
        wheelView.setOffset(2);
        wheelView.setItems(tags);
        wheelView.setSeletion(0);
        panel.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Gravity.BOTTOM pins the panel to the bottom of the full-screen frame; its height wraps
        // the bar plus the wheel.
        addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView button(String text, final boolean confirm) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(confirm ? 0xFF0288CE : 0xFF666666);
        button.setGravity(Gravity.CENTER);
        // The buttons wrap their text, so this 16dp side padding is what widens them into easier
        // touch targets.
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read before the picker is removed, so the listener gets the
                // label that was on the wheel when the button was pressed.
                String bname = confirm ? wheelView.getSeletedItem() : null;
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    // If the picker is already detached, removal is skipped but the listener is
                    // still told.
                    parent.removeView(HGTagPickerView.this);
                }
                if (listener != null) {
                    listener.onTagPickerViewClicked(bname, confirm);
                }
            }
        });
        return button;
    }

    private int dp(float dp) {
        // The cast truncates the scaled value; dp(44) at density 1.5 gives 66.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Told the picked label (confirm = true) or that picking was cancelled (null, false).
     */
    public interface HGTagPickerViewListener {
        void onTagPickerViewClicked(String bname, boolean confirm);
    }
}
