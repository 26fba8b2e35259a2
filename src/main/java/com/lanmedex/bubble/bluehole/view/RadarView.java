package com.lanmedex.bubble.bluehole.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Square radar screen: rings and cross hairs, and while scanning a beam that sweeps round the
 * centre with a fading trail. The screens place what the scan finds as their own views over the
 * radar, inside the circle of radius getWidth() / 2 around its centre.
 */
public class RadarView extends View {

    private static final int RING_COLOR = 0x99FFFFFF;
    private static final int BEAM_COLOR = 0xFF3CE07A;
    private static final long SWEEP_DURATION = 2000;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBeamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean mScan;
    /** Beam direction in degrees, clockwise from 3 o'clock. */
    private float mAngle;
    private ValueAnimator mAnimator;

    public RadarView(Context context) {
        super(context);
        init();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(RING_COLOR);
        mRingPaint.setStrokeWidth(dp(1));
        mSweepPaint.setStyle(Paint.Style.FILL);
        mBeamPaint.setStyle(Paint.Style.STROKE);
        mBeamPaint.setColor(BEAM_COLOR);
        mBeamPaint.setStrokeWidth(dp(2));
    }

    /**
     * Starts (true) or stops (false) the sweeping beam.
     */
    public void setScan(boolean scan) {
        if (mScan == scan) {
            return;
        }
        mScan = scan;
        if (scan) {
            startSweep();
        } else {
            stopSweep();
        }
        invalidate();
    }

    private void startSweep() {
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(SWEEP_DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private void stopSweep() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScan && mAnimator == null) {
            startSweep();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopSweep();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = dp(300);
        int width = resolveSize(def, widthMeasureSpec);
        int height = resolveSize(def, heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Transparent behind the trail, strongest at the beam (the end of the sweep).
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f,
                new int[]{0x003CE07A, 0x103CE07A, 0x883CE07A},
                new float[]{0f, 0.6f, 1f}));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - mRingPaint.getStrokeWidth();

        for (int i = 1; i <= 4; i++) {
            canvas.drawCircle(cx, cy, radius * i / 4f, mRingPaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mRingPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mRingPaint);

        if (mScan) {
            canvas.save();
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, radius, mSweepPaint);
            canvas.drawLine(cx, cy, cx + radius, cy, mBeamPaint);
            canvas.restore();
        }
    }

    private int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
