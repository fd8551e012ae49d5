/*
 * A dialog reporting a failed media download, with Retry and Cancel buttons, built on the dialog
 * library's SimpleDialogFragment. Static showDialog overloads resolve a fragment to its activity,
 * reuse any dialog already registered under TAG, and return null instead of adding a dialog that
 * is already added. The title and message resource ids are set after the add transaction is
 * committed, and build reads them when the dialog is created. Both button clicks and a back-cancel
 * are forwarded to a listener held by weak reference.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.learning.R;

import java.lang.ref.WeakReference;

public class MediaDownloadFailedDialogFragment extends SimpleDialogFragment {

	public final static String TAG = MediaDownloadFailedDialogFragment.class.getSimpleName();

	/**
	 * These defaults are overwritten by showDialog's setters, which run right after the
	 * asynchronous commit and therefore before build reads them.
	 */
	protected int mTitleId = R.string.media_download_failed_dialog_title;
	protected int mMessageId = R.string.media_download_failed_dialog_message;

	/**
	 * Held weakly so that the dialog does not keep its listener alive; once the listener is
	 * collected, callbacks are silently skipped.
	 */
	private WeakReference<MediaDownloadFailedDialogFragmentListener> mRefListener;

	public static MediaDownloadFailedDialogFragment showDialog(Fragment source) {
		return showDialog(source, R.string.media_download_failed_dialog_title, R.string.media_download_failed_dialog_message);
	}

	public static MediaDownloadFailedDialogFragment showDialog(Fragment source, int titleId, int messageId) {
		MediaDownloadFailedDialogFragment frag = null;

		// A null or detached fragment, a missing activity or a finishing activity all give null,
		// and no dialog is shown.
		if (source != null && !source.isDetached()) {
			FragmentActivity activity = source.getActivity();

			if (activity != null && !activity.isFinishing()) {
				frag = MediaDownloadFailedDialogFragment.showDialog(activity, titleId, messageId);
			}
		}

		return frag;
	}

	public static MediaDownloadFailedDialogFragment showDialog(FragmentActivity source) {
		return showDialog(source, R.string.media_download_failed_dialog_title, R.string.media_download_failed_dialog_message);
	}

	public static MediaDownloadFailedDialogFragment showDialog(FragmentActivity source, int titleId, int messageId) {
		MediaDownloadFailedDialogFragment dialogFragment;

		if (source == null) {
			dialogFragment = null;
		} else {
			FragmentManager fm = source.getSupportFragmentManager();
			// An instance already registered under TAG is reused. If it is already added, null is
			// returned, so a second copy is never stacked.
			dialogFragment = (MediaDownloadFailedDialogFragment) fm.findFragmentByTag(TAG);

			if (dialogFragment == null) {
				dialogFragment = newInstance();
			}

			if (source.isFinishing() || dialogFragment.isAdded() || dialogFragment.isDetached()) {
				dialogFragment = null;
			} else {
				// commitAllowingStateLoss lets the dialog be added even after the activity saved
				// its state, at the risk of this transaction being lost on restore.
				fm.beginTransaction().add(dialogFragment, TAG).show(dialogFragment).commitAllowingStateLoss();
				dialogFragment.setTitleId(titleId);
				dialogFragment.setMessageId(messageId);
			}
		}

		return dialogFragment;
	}

	public static MediaDownloadFailedDialogFragment newInstance() {
		MediaDownloadFailedDialogFragment fragment = new MediaDownloadFailedDialogFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		builder.setTitle(mTitleId);
		builder.setMessage(mMessageId);

		builder.setPositiveButton(R.string.retry, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is told first, then the dialog is dismissed; the Cancel button
				// follows the same order.
				onRetryClicked();
				dismiss();
			}
		});

		builder.setNegativeButton(android.R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCancelClicked();
				dismiss();
			}
		});

		return builder;
	}

	// ================================================================================
	// Listener
	// ================================================================================

	public void setListener(MediaDownloadFailedDialogFragmentListener listener) {
		mRefListener = new WeakReference<MediaDownloadFailedDialogFragmentListener>(listener);
	}

	public void setTitleId(int titleId) {
		mTitleId = titleId;
	}

	public void setMessageId(int messageId) {
		mMessageId = messageId;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

		if (dialog != null) {
			dialog.cancel();
		}

		onCancelClicked();
	}

	private void onCancelClicked() {
		if (mRefListener != null) {
			MediaDownloadFailedDialogFragmentListener listener = mRefListener.get();

			if (listener != null) {
				listener.onMediaDownloadFailAndCancel(this);
			}
		}
	}

	private void onRetryClicked() {
		if (mRefListener != null) {
			MediaDownloadFailedDialogFragmentListener listener = mRefListener.get();

			if (listener != null) {
				listener.onMediaDownloadFailAndRetry(this);
			}
		}
	}

	/**
	 * Callback for listener
	 *
	 */
	public static interface MediaDownloadFailedDialogFragmentListener {

		public void onMediaDownloadFailAndCancel(MediaDownloadFailedDialogFragment fragment);

		public void onMediaDownloadFailAndRetry(MediaDownloadFailedDialogFragment fragment);

	}
}
