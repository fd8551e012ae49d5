package com.garrino.gak.libEntities.map.ui.home.pages.internal.leaveComment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.garrino.genericak.R;

/**
 * Indeterminate progress dialog shown while a comment is being posted.
 */
public class LeaveCommentDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        // Cancelable, so back or an outside tap can close it.
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getResources().getString(R.string.sending_form_dialog));
        return progressDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal outside a configuration change, including a user cancel, aborts the
        // pending post. After that, neither onPosted nor onError is called.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            PointOfInterestCommenter.cancelPostComment();
        }
    }
}
