package com.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * ImageView whose picture can be turned to a given angle, either at once or by a short animation
 * (e.g. a header "plus" turning into a "close"). Apart from that it behaves as a plain ImageView.
 */
public class RotateImageView extends ImageView {

    /**
     * Turning speed of the animation, in degrees per second.
     */
    private static final int ANIMATION_SPEED = 360;

    private int mCurrentDegree = 0;
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private long mAnimationStartTime = 0;
    private long mAnimationEndTime = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Angle currently drawn, in [0, 360).
     */
    public int getDegree() {
        return mCurrentDegree;
    }

    /**
     * Turns the picture to degree with the animation.
     */
    public void setDegree(int degree) {
        setDegree(degree, true);
    }

    /**
     * Turns the picture to degree (any value, taken modulo 360). Animated, it goes the shorter
     * way round: from 0 to 270 it turns 90 degrees counter-clockwise.
     */
    public void setDegree(int degree, boolean animation) {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree == mTargetDegree)
            return;
        mTargetDegree = degree;
        if (animation) {
            mStartDegree = mCurrentDegree;
            mAnimationStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Signed turn in (-180, 180]: positive turns clockwise.
            int diff = (mTargetDegree - mCurrentDegree + 360) % 360;
            if (diff > 180)
                diff -= 360;
            mClockwise = diff >= 0;
            mAnimationEndTime = mAnimationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null)
            return;
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mAnimationEndTime) {
                int deltaTime = (int) (time - mAnimationStartTime);
                int degree = mStartDegree + ANIMATION_SPEED * (mClockwise ? deltaTime : -deltaTime) / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                mCurrentDegree = degree;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        if (mCurrentDegree == 0) {
            super.onDraw(canvas);
            return;
        }
        // The picture turns about the centre of the view.
        int saveCount = canvas.save();
        canvas.rotate(mCurrentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
