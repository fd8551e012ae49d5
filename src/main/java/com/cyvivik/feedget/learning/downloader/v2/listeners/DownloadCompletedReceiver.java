package com.cyvivik.feedget.learning.downloader.v2.listeners;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.downloader.v2.utils.DownloadPrefUtils;
import com.cyvivik.feedget.learning.downloader.v2.utils.FilesUtils;
import com.cyvivik.feedget.learning.utils.MediaCache;

import java.io.File;

/**
 * Reacts to the download-complete broadcast and moves the result into the shared-pref state that
 * FilesDownloadPrefChangeListener watches for the same file name.
 */
public class DownloadCompletedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		String action = intent.getAction();
		
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				 
				int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int status = c.getInt(columnIndex);
				
				DownloadPrefUtils downloadPrefUtil = new DownloadPrefUtils(context);
				
				if (DownloadManager.STATUS_SUCCESSFUL == status) {
					// here the download is successful
					
					// we move the downloaded file out of the download location
					int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					// The file is moved before the prefs change, so when the unzipping state
					// appears the zip is already in the cache.
					Uri localUri = Uri.parse(c.getString(uriIndex));
					// save the zip file to the cache
					moveFileToInternalCache(context, localUri);
					
					// deleting from the shared Pref this file is downloaded
					String filename = localUri.getLastPathSegment();
					
					downloadPrefUtil.removeDownloadingFile(filename);
					
					// now we set the zip to unzipping
					downloadPrefUtil.setUnzippingProgressFile(filename, 0f);
				}
				else if (DownloadManager.STATUS_FAILED == status) {
					// here the download has failed
					int uriIndex = c.getColumnIndex(DownloadManager.COLUMN_URI);
					
					int reasonIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);
					
					int errorCode = c.getInt(reasonIndex);
					
					// On failure the key comes from the remote URI's last segment. The listener
					// only reacts if this matches its file name.
					Uri zipUri = Uri.parse(c.getString(uriIndex));
					String filename = zipUri.getLastPathSegment();
					
					
					// set the error in the shared Pref for this file
					downloadPrefUtil.setDownloadingFileError(filename, errorCode);
					
				}
			}
			else {
				// No row for this id in the manager, so the id is removed from it.
				downloadManager.remove(downloadId);
			}
			c.close();
		}
	}
	
	
	/**
	 * Moves the downloaded file into MediaCache's cache dir. UnPackZIPTask later looks it up by
	 * name under context.getCacheDir().
	 */
	private void moveFileToInternalCache(Context context, Uri localUri) {

		MediaCache mc = new MediaCache(context);
		
		File src = new File(localUri.getPath());
		File dst = mc.getCacheDir();
		FilesUtils.moveFile(src, dst);
	}
	
}
