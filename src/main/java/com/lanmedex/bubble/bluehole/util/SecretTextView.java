package com.lanmedex.bubble.bluehole.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

/**
 * Text that appears and disappears letter by letter: each character fades on its own, starting
 * at a random moment within the duration. show() fades the text in, hide() fades it out. A hide()
 * that comes while the text is still fading in waits until it is fully shown, so the whole text is
 * seen once before it goes.
 */
public class SecretTextView extends TextView {

    private static final int DEFAULT_DURATION = 2500;

    private String mText = "";
    private SpannableString mSpannable;
    private double[] mAlphas = new double[0];
    private double[] mDelays = new double[0];
    private int mDuration = DEFAULT_DURATION;
    private int mTextColor;
    private boolean mHidePending;
    /** 0 = all characters hidden, 1 = all characters fully shown. */
    private float mFactor;
    /** The factor the running animation goes to. */
    private float mTargetFactor;
    private ValueAnimator mAnimator;
    private final Random mRandom = new Random();

    public SecretTextView(Context context) {
        super(context);
        init();
    }

    public SecretTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecretTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextColor = getCurrentTextColor();
        CharSequence initial = getText();
        setText(initial == null ? "" : initial.toString());
    }

    /**
     * Sets the text; it keeps the current state (shown or hidden) and gets new random timings.
     */
    public void setText(String text) {
        mText = text == null ? "" : text;
        mSpannable = new SpannableString(mText);
        mAlphas = new double[mText.length()];
        mDelays = new double[mText.length()];
        for (int i = 0; i < mText.length(); i++) {
            mDelays[i] = mRandom.nextDouble();
        }
        applyFactor();
    }

    /**
     * Time in milliseconds for a full fade in or out.
     */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Fades the text in.
     */
    public void show() {
        mHidePending = false;
        animateTo(1f);
    }

    /**
     * Fades the text out, after a running fade-in has finished.
     */
    public void hide() {
        if (mAnimator != null && mAnimator.isRunning() && mTargetFactor == 1f) {
            mHidePending = true;
            return;
        }
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.cancel();
        }
        mTargetFactor = target;
        long duration = (long) (mDuration * Math.abs(target - mFactor));
        mAnimator = ValueAnimator.ofFloat(mFactor, target);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFactor = (Float) animation.getAnimatedValue();
                applyFactor();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFactor = mTargetFactor;
                applyFactor();
                if (mHidePending) {
                    mHidePending = false;
                    animateTo(0f);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Each character is fully hidden until the overall factor passes its own delay share and then
     * fades over the rest: alpha = clamp((factor * 2 - delay), 0, 1).
     */
    private void applyFactor() {
        for (int i = 0; i < mAlphas.length; i++) {
            double alpha = mFactor * 2 - mDelays[i];
            mAlphas[i] = Math.max(0, Math.min(1, alpha));
        }
        for (ForegroundColorSpan span : mSpannable.getSpans(0, mSpannable.length(), ForegroundColorSpan.class)) {
            mSpannable.removeSpan(span);
        }
        for (int i = 0; i < mAlphas.length; i++) {
            int color = Color.argb((int) (Color.alpha(mTextColor) * mAlphas[i]), Color.red(mTextColor),
                    Color.green(mTextColor), Color.blue(mTextColor));
            mSpannable.setSpan(new ForegroundColorSpan(color), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(mSpannable, BufferType.SPANNABLE);
    }
}
