/*
 * Extracts a downloaded zip from the app cache directory into the media engine's asset folder in
 * the background, then deletes the temporary zip. Progress is written as unzipping values in the
 * shared download preferences through DownloadPrefUtils: 0 at the start, each reported progress
 * value during extraction, 100 on success and -2 on failure. A preference-change listener turns
 * those values into UI callbacks.
 */
package com.cyvivik.feedget.learning.downloader.v2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.downloader.v2.listeners.UnzipProgressListener;
import com.cyvivik.feedget.learning.downloader.v2.utils.DownloadPrefUtils;
import com.cyvivik.feedget.learning.downloader.v2.utils.FilesUtils;
import com.cyvivik.feedget.learning.utils.MediaCache;

import java.io.File;

public class UnPackZIPTask extends AsyncTask<Void, Void, Boolean> implements UnzipProgressListener {

	private String fileName;
	private Context context;

	private DownloadPrefUtils dpu;

	public UnPackZIPTask(Context context, String fileName) {
		this.context = context;
		this.fileName = fileName;

		this.dpu = new DownloadPrefUtils(context);
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		extractTempZipFile(context, fileName);
		// The temporary zip is deleted after extraction returns, whatever the extraction's result.
		FilesUtils.deleteTempFile(context, fileName);
		return true;
	}
	
	
	/**
	 * Resolves the name against the app's own cache directory. For example, "a.zip" becomes the
	 * absolute path of that cache directory followed by /a.zip.
	 */
	protected String getTempZipPath(Context context, String filename) {
		File file = new File(context.getCacheDir(), filename);
		return file.getAbsolutePath();
	}
	
	// request a new Unzip
	protected boolean extractTempZipFile(Context context, String fileName) {

		MediaCache mediaCache = new MediaCache(context);
		String tempZipLocalPath = getTempZipPath(context, fileName);
		// The output directory is the media cache's files directory joined with the engine's
		// downloaded-asset base folder path.
		String outputDirectoryPath = FilesUtils.buildPath(mediaCache.getFilesDir().getAbsolutePath(),
				(KTLearningApplication.getInstance().getMediaDownloadEngine()).getDownloadedAssetBaseFolderPath());

		// init a unzipping progress file to 0 to be sure to tracking it asap
		dpu.setUnzippingProgressFile(fileName, 0);
		
		// This task is passed as the UnzipProgressListener, so the unzip can report its progress
		// and completion through the two callbacks below.
		return mediaCache.unzipFile(tempZipLocalPath, outputDirectoryPath, this);
	}
	
	@Override
	protected void onPostExecute(Boolean aBoolean) {
		// -2 is the value the preference listener reads as a failure and maps to
		// onUnzippingFailed.
		if (!aBoolean) {
			dpu.setUnzippingProgressFile(fileName, -2);
		}
		
		cleanUp();
	}

	private void cleanUp() {
		context = null;
	}

	@Override
	public void onUnzipProgress(float newProgress) {
		// update value for progress here
		dpu.setUnzippingProgressFile(fileName, newProgress);
	}

	@Override
	public void onUnzipFinished(boolean isSuccess) {
		if (isSuccess) {
			// The preference listener treats any value at or above 100 as finished and calls
			// onMediaFromDownloadReady. -2 is its failure value.
			dpu.setUnzippingProgressFile(fileName, 100);
		}
		else {
			dpu.setUnzippingProgressFile(fileName, -2);
		}
	}

}
