package com.cyvivik.feedget.rating.sender;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cyvivik.feedget.rating.KTRating;

/**
 * Sends the user to the page of the application on the Google Play Store.
 */
public class PlayStoreRatingSender extends KTRatingSender {

    private static final String TAG = PlayStoreRatingSender.class.getSimpleName();

    protected static boolean mDebugMode = false;

    public static void setDebugMode(boolean state) {
        mDebugMode = state;
    }

    @Override
    public boolean onStart(Activity activity) {
        return false;
    }

    @Override
    public void openStoreToRate(KTRating rating, Context ctx) {
        if (mDebugMode) {
            Log.d(TAG, "openStoreToRate()");
        }
        final String packageName = ctx.getPackageName();
        openStorePage(ctx, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Comments are written on the store page as well.
     */
    @Override
    public void openComment(KTRating rating, Context ctx) {
        if (mDebugMode) {
            Log.d(TAG, "openComment()");
        }
        openStoreToRate(rating, ctx);
    }
}
