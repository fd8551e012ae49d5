/*
 * Callback pair through which an unzip reports its progress values and whether it ended in
 * success.
 */
package com.cyvivik.feedget.learning.downloader.v2.listeners;

public interface UnzipProgressListener {

	public void onUnzipProgress(float newProgress);
	public void onUnzipFinished(boolean isSuccess);
	
}
