package com.cyvivik.feedget.rating.sender;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cyvivik.feedget.rating.KTRating;

/**
 * Where {@link KTRating} sends the user who chose to rate the application or to comment it.
 */
public abstract class KTRatingSender {

    /**
     * @param activity the activity of the renderer, may be null
     * @return true when the sender is already busy with the user, so no rating prompt is shown
     */
    public abstract boolean onStart(Activity activity);

    public abstract void openStoreToRate(KTRating rating, Context ctx);

    public abstract void openComment(KTRating rating, Context ctx);

    /**
     * Opens the store application on storeUri, or the store web page webUri when no application
     * handles it.
     */
    protected void openStorePage(Context ctx, String storeUri, String webUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUri));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(webIntent);
        }
    }
}
