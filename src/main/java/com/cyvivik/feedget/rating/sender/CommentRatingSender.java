package com.cyvivik.feedget.rating.sender;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.ui.CommentDialogFragment;

/**
 * Rates on the Google Play Store, and takes comments in a {@link CommentDialogFragment} (which
 * hands them to CommentService).
 */
public class CommentRatingSender extends PlayStoreRatingSender {

    private static final String TAG = CommentRatingSender.class.getSimpleName();

    private static boolean mDebugMode = false;

    public static void setDebugMode(boolean state) {
        mDebugMode = state;
    }

    /**
     * @return true while the comment dialog is on screen
     */
    @Override
    public boolean onStart(Activity activity) {
        if (activity instanceof FragmentActivity) {
            Fragment comment = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag(CommentDialogFragment.TAG);
            return comment != null && comment.isAdded();
        }
        return false;
    }

    /**
     * ctx must be a FragmentActivity (the renderer's activity) to show the comment dialog.
     */
    @Override
    public void openComment(KTRating rating, Context ctx) {
        if (mDebugMode) {
            Log.d(TAG, "openComment()");
        }
        if (ctx instanceof FragmentActivity) {
            Bundle args = new Bundle();
            args.putBoolean(CommentDialogFragment.EXTRA_CANCEL_DISABLED, false);
            CommentDialogFragment.newInstance(args)
                    .show(((FragmentActivity) ctx).getSupportFragmentManager(), CommentDialogFragment.TAG);
        }
    }
}
