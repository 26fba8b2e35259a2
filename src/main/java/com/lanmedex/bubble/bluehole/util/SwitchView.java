package com.lanmedex.bubble.bluehole.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap asks the listener to change the
 * state (toggleToOn when it is off, toggleToOff when it is on); the listener switches it with
 * toggleSwitch. Without a listener a tap switches it directly.
 * <p>
 * getState() is STATE_SWITCH_ON (2) or STATE_SWITCH_OFF (1). The settings screens store
 * getState() - 2, so a stored 0 means on.
 */
public class SwitchView extends View {

    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 2;

    private static final int COLOR_ON = 0xFF4BD763;
    private static final int COLOR_OFF = 0xFFE3E3E3;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mState = STATE_SWITCH_OFF;
    /** Knob position: 0 = off (left), 1 = on (right). */
    private float mProgress;
    private ValueAnimator mAnimator;
    private OnStateChangedListener mListener;

    public SwitchView(Context context) {
        super(context);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        boolean on = mState == STATE_SWITCH_ON;
        if (mListener != null) {
            if (on) {
                mListener.toggleToOff(this);
            } else {
                mListener.toggleToOn(this);
            }
        } else {
            toggleSwitch(!on);
        }
        return super.performClick();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * STATE_SWITCH_ON or STATE_SWITCH_OFF.
     */
    public int getState() {
        return mState;
    }

    /**
     * Sets the state at once, without animation.
     */
    public void setState(boolean isOn) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mState = isOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        mProgress = isOn ? 1f : 0f;
        invalidate();
    }

    /**
     * Sets the state and slides the knob over.
     */
    public void toggleSwitch(boolean isOn) {
        mState = isOn ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = isOn ? 1f : 0f;
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration((long) (250 * Math.abs(target - mProgress)));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defWidth = dp(52);
        int width = resolveSize(defWidth, widthMeasureSpec);
        int height = resolveSize((int) (width * 0.6f), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float h = bottom - top;
        float w = right - left;
        if (h <= 0 || w <= 0) {
            return;
        }
        float radius = h / 2f;

        // Track: blends from the off colour to the on colour with the knob.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // Knob with a thin shadow ring.
        float inset = h * 0.06f;
        float knobRadius = radius - inset;
        float cx = left + radius + (w - 2 * radius) * mProgress;
        float cy = top + radius;
        mPaint.setColor(0x33000000);
        canvas.drawCircle(cx, cy + inset / 2, knobRadius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, knobRadius, mPaint);
    }

    private static int blend(int from, int to, float f) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f);
        return Color.argb(a, r, g, b);
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Told about a tap: the switch asks to go on or off; call toggleSwitch to do it.
     */
    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
