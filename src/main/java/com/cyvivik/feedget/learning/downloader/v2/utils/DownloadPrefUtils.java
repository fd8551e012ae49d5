package com.cyvivik.feedget.learning.downloader.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

/**
 * Use this utils class to check the state (downloading, unziping, ...) of a file
 * 
 */
public class DownloadPrefUtils {

	/**
	 * Error codes share the downloading prefs file under the key ERROR_CODE + file name, e.g.
	 * "ERROR_CODEa.zip". removeDownloadingFile removes only the plain file-name key, so a stored
	 * error code stays.
	 */
	public static final String ERROR_CODE_PREFIX_KEY = "ERROR_CODE";
	private static final String DOWNLOADING_PREFS = "DOWNLOADING_PREFS";
	private static final String UNZIPPING_PROGRESS_PREFS = "UNZIPPING_PROGRESS_PREFS";
	private SharedPreferences downloadingPrefs;
	private SharedPreferences unzipingProgressPrefs; 

	/**
	 * -1 is the default returned for missing keys. -2 is stored in place of a download id to mark
	 * a failed download, so real ids can't take either value.
	 */
	public static final int NOT_FOUND = -1;
	public static final int ERROR_OCCURED = -2;
	public static final float FULL_DOWNLOAD = 100f;
	 
	/**
	 * Register listener on prefs change
	 * @param listener
	 */
	public void registerListener(OnSharedPreferenceChangeListener listener) {
		// The same listener watches both files. Use isDownloadingSharedPref or
		// isUnzippingSharedPref to tell which one fired.
		downloadingPrefs.registerOnSharedPreferenceChangeListener(listener);
		unzipingProgressPrefs.registerOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Unregister listener on prefs changed
	 * @param listener
	 */
	public void unregisterListener(OnSharedPreferenceChangeListener listener) {
		downloadingPrefs.unregisterOnSharedPreferenceChangeListener(listener);
		unzipingProgressPrefs.unregisterOnSharedPreferenceChangeListener(listener);
	}
	
	/**
	 * Check if preference changed is downloading key
	 * @param sharedPreferences prefs instance
	 */
	public boolean isDownloadingSharedPref(SharedPreferences sharedPreferences) {
		// Context hands out one SharedPreferences instance per name in a process, so this matches
		// the instance passed to the listener.
		return sharedPreferences.equals(downloadingPrefs);
	}
	
	/**
	 * Check if preference changed is unzipping key
	 * @param sharedPreferences prefs instance
	 */
	public boolean isUnzippingSharedPref(SharedPreferences sharedPreferences) {
		return sharedPreferences.equals(unzipingProgressPrefs);
	}
	
	public DownloadPrefUtils(Context c) {
		downloadingPrefs = c.getSharedPreferences(DOWNLOADING_PREFS, Context.MODE_PRIVATE);
		unzipingProgressPrefs = c.getSharedPreferences(UNZIPPING_PROGRESS_PREFS, Context.MODE_PRIVATE);
	}
	
	public void setDownloadingFile(String fileNameWithCompleteExtension,long enqueue) {
		Editor editor = downloadingPrefs.edit();
		editor.putLong(fileNameWithCompleteExtension, enqueue);
		// apply() writes to disk later, but the getters see the new value at once.
		editor.apply();
	}
	
	public void setErrorCodeFile(String fileNameWithCompleteExtension, int errorCode) {
		Editor editor = downloadingPrefs.edit();
		editor.putInt(ERROR_CODE_PREFIX_KEY+fileNameWithCompleteExtension, errorCode);
		editor.apply();
	}
	
	public void removeDownloadingFile(String fileNameWithCompleteExtension) {
		removeSharedPrefForFile(fileNameWithCompleteExtension, downloadingPrefs);
	}
	
	/**
	 * 
	 * @param fileNameWithCompleteExtension
	 * @return NOT_FOUND if is NOT downloading ; otherwise ID for download files
	 */
	public long getDownloadingEnqueue(String fileNameWithCompleteExtension){
		return downloadingPrefs.getLong(fileNameWithCompleteExtension, NOT_FOUND);
	}

	
	/**
	 * 
	 * @param fileNameWithCompleteExtension
	 * @return NOT_FOUND if no error code for this file
	 * otherwise error code
	 */
	public long getErrorCodeFile(String fileNameWithCompleteExtension){
		// The int is widened to long. A stored error code of -1 reads the same as no error.
		return downloadingPrefs.getInt(ERROR_CODE_PREFIX_KEY+fileNameWithCompleteExtension, NOT_FOUND);
	}
	
	
	/**
	 * Return true if file is currently dowloading.
	 * @param fileNameWithCompleteExtension
	 * @return true if file is dowloading, false otherwise
	 */
	public boolean isDownloadingFile(String fileNameWithCompleteExtension) {
		long dowloadEnqueue = getDownloadingEnqueue(fileNameWithCompleteExtension);
		// Any stored id other than -1 and -2 counts as downloading.
		return dowloadEnqueue != NOT_FOUND && dowloadEnqueue != ERROR_OCCURED;
	}
	
	/**
	 * Set zip unziping progress for a file
	 * @param fileNameWithCompleteExtension
	 * @param unzippingProgress
	 */
	public void setUnzippingProgressFile(String fileNameWithCompleteExtension, float unzippingProgress) {
		Editor editor = unzipingProgressPrefs.edit();
		editor.putFloat(fileNameWithCompleteExtension, unzippingProgress);
		editor.apply();
	}
	
	/**
	 * Remove unzipping file data
	 * @param fileNameWithCompleteExtension
	 */
	public void removeUnzippingFile(String fileNameWithCompleteExtension) {
		removeSharedPrefForFile(fileNameWithCompleteExtension, unzipingProgressPrefs);
	}
	
	/**
	 * return current unziping progress for this file 
	 * @param fileNameWithCompleteExtension
	 * @return NOT_FOUND if unzip is not in go
	 */
	public float getUnzippingProgress(String fileNameWithCompleteExtension) {
		return unzipingProgressPrefs.getFloat(fileNameWithCompleteExtension, NOT_FOUND);
	}
	
	/**
	 * @param fileNameWithCompleteExtension
	 * @return true if an unzip progress below FULL_DOWNLOAD is stored for this file
	 */
	public boolean isUnzippingFile(String fileNameWithCompleteExtension) {
		float currentProgress = getUnzippingProgress(fileNameWithCompleteExtension);
		// Only progress in [0, 100) counts. NOT_FOUND (-1) and 100 or more read as not unzipping.
		return currentProgress >=0 && currentProgress< FULL_DOWNLOAD;
	}
	
	private void removeSharedPrefForFile(String fileNameWithCompleteExtension, SharedPreferences sharedPreferences) {
		Editor editor = sharedPreferences.edit();
		editor.remove(fileNameWithCompleteExtension);
		editor.apply();
	}

	public void setDownloadingFileError(String downloadingFileError, int errorCode) {
		// The code is written before the id is set to -2, so listeners reacting to -2 can read it.
		setErrorCodeFile(downloadingFileError, errorCode);
		setDownloadingFile(downloadingFileError, ERROR_OCCURED);
	}
}
