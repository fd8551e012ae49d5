/*
 * Places a phone call for a given number through a dialer chooser while a dialog stays on screen.
 * The constructor shows the dialog on the current top activity. queryPhoneNumber then asks
 * PhoneNumberRetriever for an assigned number. A successful lookup dials that number with a
 * leading "0"; a failed one dials the constructor's number unchanged. The dialog is static and
 * looked up by tag, so it is shared by every instance. It closes when no dialer app exists or when
 * handleResult sees this class's request code.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.garrino.genericak.R;
import com.garrino.oss.appLife.AppLife;

public class CallDelegate implements PhoneNumberCallback {

    private static final String TAG_CALL_DIALOG = "TAG_CALL_DIALOG";

    /**
     * Must be an Activity, because startChooserIntent casts it to start the chooser for a result.
     */
    private Context context;
    private String phoneNumber;
    /**
     * The request code that handleResult matches when the dialer returns.
     */
    private static final int REQUEST_CODE_CALL = 100;

    private static CallDialogFragment dialogFragment;

    public CallDelegate(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        // The dialog goes on the top activity, not on the given context, and is up before any
        // lookup starts.
        showNewDialog();
    }

    public void queryPhoneNumber() {
        PhoneNumberRetriever.queryPhoneNumber(this, phoneNumber);
    }

    @Override
    public void onRetrieved(String assignedNumber) {
        // For example, a retrieved "612345678" is dialled as "0612345678".
        startChooserIntent(prependZero(assignedNumber));
    }

    @NonNull
    private String prependZero(String assignedNumber) {
        assignedNumber = "0" + assignedNumber;
        return assignedNumber;
    }

    @Override
    public void onFailed() {
        // On failure the number given to the constructor is used as is, without a "0" in front.
        startChooserIntent(phoneNumber);
    }

    private void startChooserIntent(String phoneNumber) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        String chooserTitle = context.getResources().getString(R.string.choose_phone_app);
        Intent chooserIntent = Intent.createChooser(callIntent, chooserTitle);

        // Resolution is tested on the plain dial intent rather than on the chooser that wraps it.
        if (callIntent.resolveActivity(context.getPackageManager()) != null) {
            ((Activity) context).startActivityForResult(chooserIntent, REQUEST_CODE_CALL);
        } else {
            // No result will come back to handleResult on this path, so the dialog is closed here.
            dismissDialog();
            Toast.makeText(context, R.string.no_app_found_for_call, Toast.LENGTH_LONG).show();
        }
    }

    // ---------------------- Dialog -------------------------

    public static void showNewDialog() {
        // The top activity must be an AppCompatActivity for this cast. When there is none, no
        // dialog is shown and the field keeps its old value.
        AppCompatActivity topActivity = (AppCompatActivity) AppLife.tryGetTopActivity();
        if (topActivity != null) {
            // Dismissing first keeps at most one dialog under the tag.
            dismissDialog();

            FragmentManager fragmentManager = topActivity.getSupportFragmentManager();
            dialogFragment = new CallDialogFragment();
            dialogFragment.show(fragmentManager, TAG_CALL_DIALOG);
        }
    }

    private static void retrieveDialogFragment() {
        AppCompatActivity topActivity = (AppCompatActivity) AppLife.tryGetTopActivity();
        if (topActivity != null) {
            // The stored reference is replaced by whatever fragment the top activity's manager
            // holds under the tag. It becomes null when none is found.
            dialogFragment = (CallDialogFragment) topActivity.getSupportFragmentManager()
                    .findFragmentByTag(TAG_CALL_DIALOG);
        }
    }

    public static void dismissDialog() {
        retrieveDialogFragment();
        if (dialogFragment != null && dialogFragment.isAdded()) {
            // dismissAllowingStateLoss lets this run even after the activity has saved its state.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    // ----------------------- Result -------------------------
    public static boolean handleResult(int requestCode) {
        // Returns true only for the chooser's request code, so the caller knows the result was
        // handled here.
        if (requestCode == REQUEST_CODE_CALL) {
            dismissDialog();
            return true;
        }

        return false;
    }
}
