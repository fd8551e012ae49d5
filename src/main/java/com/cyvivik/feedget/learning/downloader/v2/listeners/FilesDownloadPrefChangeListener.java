package com.cyvivik.feedget.learning.downloader.v2.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cyvivik.feedget.learning.downloader.v2.utils.DownloadPrefUtils;

import java.lang.ref.WeakReference;

/**
 * Turns pref changes for one file name into MediaDownloadListener callbacks. Changes to any other
 * key are ignored.
 */
public class FilesDownloadPrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	public interface MediaDownloadListener {
		void onDownloadFailed(int errorCode);
		void onDownloadSuccess();
		void onUnzippingFailed();
		void onUnzippingProgress(int progress);
		void onMediaFromDownloadReady();
		void startDownloadIfNeeded();
	}

	
	private String fileName;
	/**
	 * Held weakly so this listener does not keep the engine alive. Once it is collected, every
	 * event is dropped.
	 */
	private WeakReference<MediaDownloadListener> downloadManagerListener;
	private Context context;
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		// The listener and context must be set before a matching change arrives, or the event is
		// lost.
		if(downloadManagerListener != null && downloadManagerListener.get() != null){

			if(TextUtils.equals(key, fileName)) {
				DownloadPrefUtils dpu = new DownloadPrefUtils(context);
				
				// handling the downloading state
				if(dpu.isDownloadingSharedPref(sharedPreferences)) {
					handleEventForDownloading(sharedPreferences, key);
				}
				
				// handling the unzipping state
				if(dpu.isUnzippingSharedPref(sharedPreferences)) {
					// This is not an else, so one change can run both handlers.
					handleEventForUnzipping(sharedPreferences, key);
				}
			}
		}
	}
	
	private void handleEventForUnzipping(SharedPreferences sharedPreferences, String key) {
		
		// first we check if we have unzipping for this file
		if(sharedPreferences.contains(key)) {
			
			// we have unzipping for this file, so get the current progress
			// if the value is -1 don't do anything
			// if it's a positive value it means we are unzipping
			// if the value is -2 it means failed : so notify the failure
			float currentUnzipProgress = sharedPreferences.getFloat(key, -1);
			
			// -2 marks a failed unzip, written by UnPackZIPTask. The return keeps progress and
			// ready callbacks from following.
			if(currentUnzipProgress == -2) {
				downloadManagerListener.get().onUnzippingFailed();
				return;
				
			}
			if(currentUnzipProgress != -1) {
				// we are unzipping here
				downloadManagerListener.get().onUnzippingProgress((int)currentUnzipProgress);
				
			}

			// At 100 or more, onUnzippingProgress fires first and then onMediaFromDownloadReady.
			if(currentUnzipProgress >= 100){
				// we finished unzipping
				downloadManagerListener.get().onMediaFromDownloadReady();
			}
		}
	}

	private void handleEventForDownloading(SharedPreferences sharedPreferences, String key) {
		boolean startDownload = true;
		// first we check if we have download for this file
		if(sharedPreferences.contains(key)) {
			// we have downloads for this file, so get the current download id
			long currentDownloadId = sharedPreferences.getLong(key, -1);
			
			// -1 means do nothing. -2 means failed, with the reason stored under "ERROR_CODE" +
			// key. Any other id asks the engine to start a download if needed.
			if(currentDownloadId == -1) {
				// don't do anything
				startDownload = false;
			}
			else if(currentDownloadId == -2) {
				// we had an error during the download
				// get the error code to send it to the listener
				startDownload = false;
				int errorCode = sharedPreferences.getInt("ERROR_CODE"+key, -1);
				downloadManagerListener.get().onDownloadFailed(errorCode);
			}
		}
		else {
			// we do not have a downloading for this file, we finished downloading
			startDownload = false;
			// A missing key counts as success, because DownloadCompletedReceiver removes it when
			// the download completes.
			downloadManagerListener.get().onDownloadSuccess();
		}

		if(startDownload){
				downloadManagerListener.get().startDownloadIfNeeded();
		}
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setDownloadManagerListener(MediaDownloadListener downloadManagerEngine) {
		this.downloadManagerListener = new WeakReference<MediaDownloadListener>(downloadManagerEngine);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	

}
