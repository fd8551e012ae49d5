package com.garrino.oss.authentication.androidAccount.runtimePermission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.R;

/**
 * Demande de permission pour les comptes utilisateur
 */
@TargetApi(23)
public class AccountPermissionFragment extends Fragment
{

	/**
	 * Tag du fragment
	 */
	public static final String TAG = AccountPermissionFragment.class.getSimpleName();
	/**
	 * Clef API23 de la demande de permissions
	 */
	private static final int REQUEST_PERMISSION = 0xe9;
	/**
	 * Clef du message a recevoir lors de la reponse a la demande de permission
	 */
	private static final String KEY_MESSAGE = "KEY_MESSAGE";
	/**
	 * Code pour le retour de l'ouverture des parametres
	 */
	private static final int REQ_APP_SETTINGS = 0x143;
	/**
	 * Etat indiquant si la demande de permission est en cours.
	 */
	private boolean requestPending;


	/**
	 * Creation des parametres du fragment.
	 *
	 * @param message Le message a recevoir lors de la reponse a la demande de permission
	 * @return Le bundle des parametres de demande de permission
	 */
	public static Bundle createArguments(Message message)
	{
		// The Message travels as a Parcelable argument and is sent only once the permission is
		// granted.
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_MESSAGE, message);
		return bundle;
	}

	/**
	 * Permission pour les comptes utilisateur manquante
	 *
	 * @return Permission manquante
	 */
	public static boolean isAccountPermissionMissing()
	{
		// Checked against the application context, so it can be called without an activity.
		return ContextCompat.checkSelfPermission(AppLife.getAppContext(), Manifest.permission.GET_ACCOUNTS)
				!= PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Intialisation du fragment
	 *
	 * @param savedInstanceState Etat {@link AccountPermissionFragment}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so onCreate, and with it checkPermission, runs
		// once per fragment instance.
		setRetainInstance(true);

		checkPermission();
	}

	private void checkPermission()
	{
		// requestPending keeps a second system prompt from opening while one is showing. Without
		// an activity nothing can be shown.
		if (getActivity() != null && !requestPending)
		{
			if (isAccountPermissionMissing())
			{
				// A previous refusal leads to the rationale first. Otherwise the system prompt is
				// requested directly. After "don't ask again" the request is denied at once, and
				// showRationale then offers the settings screen.
				if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS))
					showRationale();
				else
					requestPermission();
			}
			else
				removeSelf();
		}
	}

	private void requestPermission()
	{
		this.requestPending = true;
		// The request code routes the answer to the matching case in onRequestPermissionsResult.
		requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION);
	}

	private void removeSelf()
	{
		final FragmentManager fragmentManager = getFragmentManager();
		// After detaching there is no FragmentManager and nothing is removed.
		if (fragmentManager != null)
			fragmentManager.beginTransaction().remove(this).commit();
	}

	/**
	 * Reponse a la demande de permission
	 *
	 * @param requestCode  Code de la demande
	 * @param permissions  Permissions demandees
	 * @param grantResults Resultats des permissions
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_PERMISSION:
			{
				requestPending = false;
				// An empty grantResults happens when the request is interrupted, and it counts as
				// a denial. Every denial goes back to the rationale.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// A Message without a target is dropped; the fragment is removed either way.
					final Message message = getArguments().getParcelable(KEY_MESSAGE);
					if (message != null && message.getTarget() != null)
						message.sendToTarget();
					removeSelf();
				}
				else
					showRationale();
				break;
			}
		}
	}


	//  Interactions avec l'utilisateur


	/**
	 * Explication sur l'utilisation des donnees de contact
	 */
	private void showRationale()
	{
		Activity activity = getActivity();
		if (activity != null && activity instanceof SnackbarPermissionRationale)
			showSnackbar(((SnackbarPermissionRationale) activity).getSnackBarContainer());
		else
			showDialog();
	}

	private void showSnackbar(View view)
	{
		// The rationale flag picks the action. True asks again in the app. False opens the app
		// settings, because the system would deny without prompting.
		final Snackbar snackBar =
				shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)
						? Snackbar.make(
						view, getString(R.string.needContactPermissionForAccount, getString(R.string.accountLabel)),
						Snackbar.LENGTH_INDEFINITE).setAction(
						R.string.permission_button_ok, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						requestPermission();
					}
				})
						: Snackbar.make(
						view, getString(R.string.needContactPermissionForAccountInSettings,
								getString(R.string.accountLabel)), Snackbar.LENGTH_INDEFINITE).setAction(
						R.string.permission_button_ok, new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						openAppSettings();
					}
				});

		// The fragment is removed on every dismissal except the action, which still awaits an answer.
		snackBar.setCallback(new Snackbar.Callback()
		{
			@Override
			public void onDismissed(Snackbar snackbar, int event)
			{
				if (event != DISMISS_EVENT_ACTION)
					removeSelf();
			}
		});
		snackBar.show();
	}

	private void showDialog()
	{
		// Cancel and back both remove the fragment without sending the message.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setNegativeButton(
				R.string.permission_button_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				removeSelf();
			}
		});

		// Same choice as in showSnackbar: ask again in the app, or send the user to the settings.
		if (shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS))
		{
			builder.setMessage(getString(R.string.needContactPermissionForAccount,
					getString(R.string.accountLabel)))
					.setPositiveButton(R.string.permission_button_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					requestPermission();
				}
			});
		}
		else
		{
			builder.setMessage(getString(R.string.needContactPermissionForAccountInSettings,
					getString(R.string.accountLabel)))
					.setPositiveButton(R.string.permission_button_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					openAppSettings();
				}
			});
		}

		final Dialog dialog = builder
				.setOnCancelListener(
						new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								removeSelf();
							}
						}).create();
		dialog.show();
		wrapDialog(dialog);
	}

	/**
	 * Copies the current window attributes and changes only the width and height, to wrap the
	 * content.
	 */
	private void wrapDialog(Dialog dialog)
	{
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);
	}

	private void openAppSettings()
	{
		// The settings screen is opened only on API 23 and later; below that the button does
		// nothing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			final Uri uri = Uri.parse("package:" + getContext().getPackageName());
			intent.setData(uri);
			startActivityForResult(intent, REQ_APP_SETTINGS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQ_APP_SETTINGS:
			{
				// Back from the settings, the check runs again. A granted permission removes the
				// fragment; a missing one prompts again or shows the rationale.
				checkPermission();
				break;
			}
		}
	}

}
