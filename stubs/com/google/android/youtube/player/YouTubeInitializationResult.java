// Stand-in for the YouTube Android Player API (not served here; the YouTube service is not rebuilt): the only result is a non-recoverable failure.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult
{
	SERVICE_MISSING;

	public boolean isUserRecoverableError()
	{
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage(toString()).create();
	}
}
