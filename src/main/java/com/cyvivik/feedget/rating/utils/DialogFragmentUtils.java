package com.cyvivik.feedget.rating.utils;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.cyvivik.feedget.rating.models.KtRateConfig;
import com.cyvivik.feedget.rating.ui.GenericRatingDialogFragment;

/**
 * Set of utility to launch Dialog fragment, made to ease use of rating module
 */
public class DialogFragmentUtils {

    /***
     * Show a Dialog popup to the user
     * Only work if the activity is :
     * - Not null
     * - Not finishing
     * and the dialog fragment is neither added nor detached
     * @param rateConfig
     * @param currentActivity
     * @param fragmentTag
     * @return the shown dialog, or null if it could not be shown
     */
    public static DialogFragment showDialog(final KtRateConfig rateConfig, final FragmentActivity currentActivity, final String fragmentTag) {

        // continue only on valid Activity && context
        if (currentActivity == null) {
            return null;
        }

        // Should not be the case (ratingConfig in not null)
        if (rateConfig == null) {
            return null;
        }

        //We try to instantiate previously existing instance of the dialog
        FragmentManager fm = null;
        GenericRatingDialogFragment dialogFragment = null;
        fm = currentActivity.getSupportFragmentManager();
        // A fragment of another type under the same tag makes this cast throw ClassCastException.
        dialogFragment = (GenericRatingDialogFragment) fm.findFragmentByTag(fragmentTag);

        // That means this is the 1st creation / call
        if (dialogFragment == null) {
            //Instantiate the dialog fragment
            dialogFragment = new GenericRatingDialogFragment();
            // Set only on a new instance; a reused one keeps its earlier setting.
            dialogFragment.setCancelable(false);
        }

        //Show the dialog
        if (!currentActivity.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()) {
            // Arguments must be set before show(), while the fragment is not yet added.
            sendConfig(rateConfig, dialogFragment);
            dialogFragment.show(fm, fragmentTag);
        }
        else {
            // should not call returned object...
            dialogFragment = null;
        }

        return dialogFragment;
    }

    /**
     * Private method for sending config
     * @param rateConfig
     * @param f
     */
    private static void sendConfig(final KtRateConfig rateConfig, final DialogFragment f) {
        Bundle args = new Bundle();
        // Any code reading this config back must use the same key.
        args.putParcelable("rateConfig", rateConfig);
        f.setArguments(args);
    }
}
