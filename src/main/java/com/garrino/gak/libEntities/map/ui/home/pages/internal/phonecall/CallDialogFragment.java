package com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate progress dialog shown by CallDelegate while the number to call is looked up, until
 * the dialer returns or no dialer is found.
 */
public class CallDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // Cancelable, so back or an outside tap can close it; the lookup still goes on.
        progressDialog.setCancelable(true);
        return progressDialog;
    }
}
