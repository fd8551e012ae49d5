package com.garrino.oss.authentication.androidAccount.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;

import com.garrino.oss.authentication.R;

/**
 * Tells the user that the app asking for a token uses another version of the authentication
 * library; closing it ends the activity with a cancel result.
 */
public class IncompatibleDialogFragment extends AppCompatDialogFragment
{

	public static final String TAG = IncompatibleDialogFragment.class.getSimpleName();

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity(), getTheme())
				.setTitle(R.string.incompatibleVersionTitle)
				.setMessage(R.string.incompatibleVersionMessage)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
		FragmentActivity activity = getActivity();
		if (activity != null)
			((AuthenticationActivity) activity).finishBadly();
	}
}
