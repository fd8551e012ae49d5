package com.garrino.genericak.ui.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the animated view over around its vertical axis like a card: fromView is hidden and toView
 * shown at the half-turn. reverse() flips the other way, from toView back to fromView.
 */
public class FlipAnimation extends Animation {

    private static final long DURATION = 500;

    private final Camera mCamera = new Camera();
    private View mFromView;
    private View mToView;
    private boolean mForward = true;
    private float mCenterX;
    private float mCenterY;

    public FlipAnimation(View fromView, View toView) {
        mFromView = fromView;
        mToView = toView;
        setDuration(DURATION);
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        mForward = false;
        View view = mToView;
        mToView = mFromView;
        mFromView = view;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180f * interpolatedTime;
        // Past the half-turn the other face is shown, turned so it ends flat.
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            if (mFromView.getVisibility() != View.GONE) {
                mFromView.setVisibility(View.GONE);
                mToView.setVisibility(View.VISIBLE);
            }
        }
        if (!mForward) {
            degrees = -degrees;
        }

        final Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
