package com.cyvivik.feedget.rating.sender;

import android.content.Context;
import android.util.Log;

import com.cyvivik.feedget.rating.KTRating;

/**
 * Sends the user to the page of the application on the Amazon Appstore; it works like the Play
 * Store sender on another store.
 */
public class AmazonAppStoreRatingSender extends PlayStoreRatingSender {

    private static final String TAG = AmazonAppStoreRatingSender.class.getSimpleName();

    @Override
    public void openStoreToRate(KTRating rating, Context ctx) {
        if (mDebugMode) {
            Log.d(TAG, "openStoreToRate()");
        }
        final String packageName = ctx.getPackageName();
        openStorePage(ctx, "amzn://apps/android?p=" + packageName,
                "https://www.amazon.com/gp/mas/dl/android?p=" + packageName);
    }
}
