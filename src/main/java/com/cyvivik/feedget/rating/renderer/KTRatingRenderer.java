package com.cyvivik.feedget.rating.renderer;

import android.app.Activity;

import com.cyvivik.feedget.rating.KTRating;

import java.lang.ref.WeakReference;

/**
 * Displays the rating prompt of {@link KTRating} and reports the user's choice to it through
 * {@link KTRating#setUserAction(int, KTRatingRenderer)}.
 */
public abstract class KTRatingRenderer {

    protected static boolean mDebugMode = false;

    /**
     * Weak so the renderer does not keep a destroyed activity alive
     */
    private final WeakReference<Activity> mRefActivity;

    public KTRatingRenderer(Activity activity) {
        mRefActivity = new WeakReference<Activity>(activity);
    }

    public static void setDebugMode(boolean state) {
        mDebugMode = state;
    }

    public WeakReference<Activity> getRefActivity() {
        return mRefActivity;
    }

    /**
     * A prompt still on screen (kept by the system across a configuration change) gets the
     * listeners of this renderer back.
     * @return true when a prompt is already showing
     */
    public boolean onStart(KTRating rating) {
        if (isShowing()) {
            setListeners(rating);
            return true;
        }
        return false;
    }

    public abstract void show(KTRating rating);

    public abstract void dismiss(KTRating rating);

    public abstract boolean isShowing();

    abstract void setListeners(KTRating rating);
}
