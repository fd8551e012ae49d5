/*
 * Shows a colored loader ImageView with a circular clip that grows from the last recorded touch
 * point and later shrinks to the view's center, then restarts the loader's animated drawable once
 * the reveal ends. init() must run first, because it looks up the loader that every other method
 * uses. recordTouch() supplies the reveal origin, and savedColor holds the applied color resource,
 * or 0 while the loader is hidden. Below API 21 the color and visibility still change, but no clip
 * animation runs.
 */
package com.garrino.api.cyvivikAuth.ui.bottomSheetComponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.ImageView;

import com.garrino.api.cyvivikAuth.R;

public class LoaderRevealAnimator {

    //fields
    private ImageView loader;
    private int savedColor;
    private Point touchPoint = new Point();
    private Animator currentAnimator;


    /**
     * The color is a color resource id. An id of 0 or below only hides the loader and starts no
     * animation.
     */
    public void reveal(@ColorRes final int color) {
        if (applyColor(color)) {
            if (supportsReveal()) {
                animate(true, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restartDrawable(true);
                    }
                });
            }
        }
    }

    private boolean supportsReveal() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * With reset, an AnimatedVectorDrawableCompat is stopped and any other drawable is mutated
     * before it is set back on the view and started. Without reset, as on a restore, the current
     * drawable is set again and started. Drawables that are not Animatable are left alone.
     */
    private void restartDrawable(boolean reset) {
        Drawable drawable = loader.getDrawable();
        if (drawable instanceof Animatable) {
            if (reset) {
                if (drawable instanceof AnimatedVectorDrawableCompat) {
                    ((AnimatedVectorDrawableCompat) drawable).stop();
                } else {
                    drawable = drawable.mutate();
                }
            }

            loader.setImageDrawable(drawable);

            ((Animatable) drawable).start();
        }
    }

    /**
     * The loader turns invisible only when the shrink ends normally; a hide cancelled by a newer
     * animation leaves the loader visible. Below API 21 the listener is called directly with a
     * null animator, so the loader hides at once.
     */
    public void hide() {
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    applyColor(0);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animate(false, listener);
        } else {
            listener.onAnimationEnd(null);
        }
    }

    /**
     * Returns true only for a positive id, which is stored in savedColor so that init() can apply
     * it again on a restore.
     */
    private boolean applyColor(int color) {
        boolean hasToAnimate = false;
        if (color > 0) {
            savedColor = color;
            loader.setBackgroundColor(ResourcesCompat.getColor(loader.getResources(), color, null));
            loader.setVisibility(View.VISIBLE);
            hasToAnimate = true;
        } else {
            savedColor = 0;
            loader.setVisibility(View.INVISIBLE);
        }
        return hasToAnimate;
    }

    /**
     * revealOrHide true grows the clip and false shrinks it. When the loader is not attached,
     * nothing runs and the listener is never called, so neither the drawable restart nor the
     * switch to invisible happens.
     */
    private void animate(final boolean revealOrHide,
                         final Animator.AnimatorListener listener) {
        // animate only when the loader is attached to the window,
        // cancelling any animator already running
        if (ViewCompat.isAttachedToWindow(loader)) {
            if (currentAnimator != null && currentAnimator.isRunning()) {
                // cancel() still calls onAnimationEnd on the old animator's listener. A cancelled
                // reveal restarts the drawable, and a cancelled hide leaves the loader as it is.
                currentAnimator.cancel();
            }
            currentAnimator = createCircularReveal(revealOrHide);
            if (listener != null) {
                currentAnimator.addListener(listener);
            }
            currentAnimator.start();
        }
    }

    /**
     * The clip radius runs between 0 and the longer measured side, e.g. 1080 for a 1080x600 view.
     * A reveal starts at the stored touch point and a hide ends at the view's center.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Animator createCircularReveal(boolean revealOrHide) {
        // Compute the final radius for the clipping circle
        float finalRadius = Math.max(loader.getMeasuredWidth(),
                loader.getMeasuredHeight());

        Animator animator;
        if (revealOrHide) {
            // reveal the loader view from the touch point to the whole panel
            animator = ViewAnimationUtils.createCircularReveal(loader,
                    touchPoint.x, touchPoint.y, 0, finalRadius);
        } else {
            // shrink the loader view from the whole panel to its center,
            int[] centerPoint = getLoaderCenter();

            // The panel is now invisible
            animator = ViewAnimationUtils.createCircularReveal(loader,
                    centerPoint[0], centerPoint[1], finalRadius, 0);
        }

        return animator;
    }

    /**
     * Example: a 1080x600 view at (0, 200) in the window gives (540, 300), in view coordinates.
     */
    private int[] getLoaderCenter() {
        final int[] loaderLocation = new int[2]; // compute the center of the
        // view
        loaderLocation[0] = loader.getWidth() / 2;
        loaderLocation[1] = loader.getHeight() / 2;
        return loaderLocation;
    }

    /**
     * On a restore it applies savedColor again, which hides the loader when no color is stored,
     * and restarts the drawable without a reset.
     */
    public void init(FragmentActivity activity, Bundle savedInstanceState) {
        this.loader = (ImageView) activity.findViewById(R.id.infiniteLoader);
        if (savedInstanceState != null) {
            applyColor(savedColor);
            restartDrawable(false);
        }
    }

    /**
     * Works on a copy made with MotionEvent.obtain and recycles that copy after its raw position
     * is read, so only the copy, never the caller's event, is recycled.
     */
    public void recordTouch(MotionEvent event) {
        MotionEvent copy = MotionEvent.obtain(event);
        storeTouchPosition(copy);
        copy.recycle();
    }

    protected void storeTouchPosition(MotionEvent event) {
        final int[] loc = new int[2];
        loader.getLocationOnScreen(loc);
                /* in screen coordinates now */
        final float touchX = event.getRawX();
        final float touchY = event.getRawY();
                /* in view's coordinate system now */
        final float relTouchX = touchX - loc[0];
        final float relTouchY = touchY - loc[1];

        // Example: a touch at raw (700, 900) on a loader whose top-left corner is at (100, 400) on
        // screen stores (600, 500). The int casts truncate any fractions.
        this.touchPoint.set((int) relTouchX, (int) relTouchY);
    }
}
