/*
 * BroadcastReceiver that passes past-paper PDF download events on to in-process listeners. A
 * sender broadcasts the state action with extras for the paper id, the state and, for progress
 * updates, a float progress value. onReceive maps each state to the matching listener callback.
 * Register an instance with getIntentFilter() so that it only sees this action.
 */
package com.garrino.bts.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public class PdfDownloadReceiver extends BroadcastReceiver
{
	/**
	 * The action, extra keys and state values are the broadcast contract. A sender must use
	 * exactly these keys, although the action and state values are compared without regard to
	 * case.
	 */
	public static final String ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE = "com.garrino.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE";

	public static final String EXTRA_PAST_PAPER_ID = "com.garrino.EXTRA_PAST_PAPER_ID";
	public static final String EXTRA_STATE = "com.garrino.EXTRA_STATE";
	public static final String EXTRA_PROGRESS = "com.garrino.EXTRA_PROGRESS";

	public static final String STATE_DOWNLOAD_START = "com.garrino.STATE_DOWNLOAD_START";
	public static final String STATE_DOWNLOAD_PROGRESS = "com.garrino.STATE_DOWNLOAD_PROGRESS";
	public static final String STATE_DOWNLOAD_COMPLETE = "com.garrino.STATE_DOWNLOAD_COMPLETE";
	public static final String STATE_DOWNLOAD_FAIL = "com.garrino.STATE_DOWNLOAD_FAIL";

	private static final String TAG = PdfDownloadReceiver.class.getSimpleName();

	/**
	 * Because this is a HashSet, registering the same listener twice keeps one entry. The order of
	 * callbacks is unspecified. A listener that registers or unregisters from inside a callback
	 * changes the set during iteration, which makes the loop throw
	 * ConcurrentModificationException.
	 */
	protected Set<PastPaperPdfDownloadListener> pastPapersListeners = new HashSet<>();

	public interface PastPaperPdfDownloadListener {

		void onPdfDownloadStarted(int pastPaperId);

		void onPdfDownloadProgressed(int pastPaperId, float progress);

		void onPdfDownloadCompleted(int pastPaperId);

		void onPdfDownloadFailed(int pastPaperId);
	}

	public void registerListener(PastPaperPdfDownloadListener pastPaperListener) {
		if (!pastPapersListeners.contains(pastPaperListener))
			pastPapersListeners.add(pastPaperListener);
	}

	public void unregisterListener(PastPaperPdfDownloadListener pastPaperListener) {
		pastPapersListeners.remove(pastPaperListener);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			String state = intent.getStringExtra(PdfDownloadReceiver.EXTRA_STATE);
			// Progress is read for every state but is only passed on for the progress state. It
			// defaults to -1.0 when the extra is missing.
			float progress = intent.getFloatExtra(PdfDownloadReceiver.EXTRA_PROGRESS, -1.0f);

			// equalsIgnoreCase returns false for a null action, so intents without an action are
			// ignored.
			if (PdfDownloadReceiver.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE.equalsIgnoreCase(action))
			{
				// A missing paper id reaches listeners as -1.
				int pastPaperId = intent.getIntExtra(PdfDownloadReceiver.EXTRA_PAST_PAPER_ID, -1);

				// A null or unrecognised state matches none of the branches, so no listener is
				// called.
				if (PdfDownloadReceiver.STATE_DOWNLOAD_START.equalsIgnoreCase(state))
				{
					for (PastPaperPdfDownloadListener pastPaperPdfDownloadListener :
							pastPapersListeners)
						if (pastPaperPdfDownloadListener != null)
							pastPaperPdfDownloadListener.onPdfDownloadStarted(pastPaperId);
				}
				else if (PdfDownloadReceiver.STATE_DOWNLOAD_PROGRESS.equalsIgnoreCase(state))
				{
					for (PastPaperPdfDownloadListener pastPaperPdfDownloadListener :
							pastPapersListeners)
						if (pastPaperPdfDownloadListener != null)
							pastPaperPdfDownloadListener.onPdfDownloadProgressed(pastPaperId, progress);
				}
				else if (PdfDownloadReceiver.STATE_DOWNLOAD_COMPLETE.equalsIgnoreCase(state))
				{
					for (PastPaperPdfDownloadListener pastPaperPdfDownloadListener :
							pastPapersListeners)
						if (pastPaperPdfDownloadListener != null)
							pastPaperPdfDownloadListener.onPdfDownloadCompleted(pastPaperId);
				}
				else if (PdfDownloadReceiver.STATE_DOWNLOAD_FAIL.equalsIgnoreCase(state))
				{
					for (PastPaperPdfDownloadListener pastPaperPdfDownloadListener :
							pastPapersListeners)
						if (pastPaperPdfDownloadListener != null)
							pastPaperPdfDownloadListener.onPdfDownloadFailed(pastPaperId);
				}
			}
		}
	}

	/**
	 * The filter matches only the download-state action, which keeps onReceive's action check
	 * consistent with what the receiver is registered for.
	 */
	public static IntentFilter getIntentFilter()
	{
		return (new IntentFilter(PdfDownloadReceiver.ACTION_DOWNLOAD_PAST_PAPER_PDF_STATE));
	}
}
