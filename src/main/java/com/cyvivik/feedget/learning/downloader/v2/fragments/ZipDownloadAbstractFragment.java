/*
 * Drives a zip download through the system DownloadManager, then unpacks the zip and checks the
 * resulting media, reporting each stage to abstract hooks that subclasses implement. On each start
 * it requires storage permission. It then either resumes an existing download or unzip recorded in
 * DownloadPrefUtils under the zip's file name, or runs a subclass-built media check whose result
 * decides whether to enqueue the zip. A background thread polls DownloadManager by the stored id
 * and posts status to the UI thread. Download and unzip callbacks reach this fragment through the
 * listener registered in onStart and removed in onStop.
 */
package com.cyvivik.feedget.learning.downloader.v2.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.os.AsyncTaskCompat;
import android.text.TextUtils;
import android.view.View;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.downloader.v2.listeners.FilesDownloadPrefChangeListener;
import com.cyvivik.feedget.learning.downloader.v2.task.CheckMediasBaseTask;
import com.cyvivik.feedget.learning.downloader.v2.task.UnPackZIPTask;
import com.cyvivik.feedget.learning.downloader.v2.utils.DownloadPrefUtils;
import com.cyvivik.feedget.learning.downloader.v2.utils.PermissionsUtils;

public abstract class ZipDownloadAbstractFragment extends Fragment implements CheckMediasBaseTask.OnCheckMediasAvailableListener, FilesDownloadPrefChangeListener.MediaDownloadListener {

    /**
     * Only permission results carrying this code are handled here; any other code goes to the
     * superclass.
     */
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 10;

    /**
     * Set by startDownloadIfNeeded so that only one watcher is started per download. It is cleared
     * when the download succeeds or when the poller finds no row for the id.
     */
    private boolean isDownloading;
    /**
     * Stops onDownloadSuccess from starting a second UnPackZIPTask while one is still running.
     */
    private boolean isUnzipTaskRunning = false;

    /**
     * Highest unzip percentage forwarded so far, reset to 0 whenever a new unzip starts.
     */
    private int currentUnzipProgress;

    /**
     * Last path segment of the zip URL; a path ending in a/b.zip gives b.zip. It is the key for
     * all DownloadPrefUtils state and also the destination file name.
     */
    private String fileName;
    private Uri zipURI;
    private FilesDownloadPrefChangeListener filesDownloadPrefListener;
    private DownloadManager downloadManager;
    private Thread progressWatcher;
    private Runnable progressCheckerRunnable;
    private DownloadPrefUtils downloadPrefUtils;
    protected Context context;
    /**
     * Non-null once the post-unzip check has been launched for the current unzip.
     */
    private CheckMediasBaseTask finalCheckMediaTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the flags, the watcher thread and the task references
        // across configuration changes.
        setRetainInstance(true);


        // Get Context and utils
        context = getContext();
        // getZipUrl is called here, so a subclass must be able to return the URL before any view
        // exists.
        zipURI = Uri.parse(getZipUrl());
        fileName = zipURI.getLastPathSegment();
        downloadPrefUtils = new DownloadPrefUtils(context);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

    }

    @Override
    public void onStart() {
        super.onStart();
        startDownload();
        // The listener is rebuilt on every start because onStop unregisters it.
        initListener();
    }

    /*************************
     * PERMISSIONS
     ************************/

    public boolean isStoragePermissionGranted() {

        // When this returns false, startDownload does nothing; work only resumes through
        // onRequestPermissionsResult after the user grants access.
        return PermissionsUtils.requestStoragePermissions(this, R.string.storage_permission_explanation);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_STORAGE:
                // An empty result array, as from a cancelled request, is treated as a refusal. The
                // refusal shows an indefinite Snackbar whose action opens the app's settings
                // screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload();
                } else {
                    Snackbar.make(getView(), R.string.storage_permission_refused, Snackbar.LENGTH_INDEFINITE).setAction(R.string.permission_access, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PermissionsUtils.startInstalledAppDetailsActivity(context);
                        }
                    }).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*************************
     * LISTENERS
     ************************/

    /**
     * Launch the process of checking local data then check zip url
     */

    private void startDownload() {
        startDownload(false);
    }

    /**
     * Passing true forces a fresh media check even when DownloadPrefUtils reports a download or
     * unzip in progress.
     */
    protected void startDownload(boolean skipFragmentCheck) {
        if (!isStoragePermissionGranted()) {
            return;
        }
        // These locals read state kept by DownloadPrefUtils for fileName and shadow the field
        // isDownloading, which is left untouched here.
        boolean isDownloading = isFileAlReadyDownloading();
        boolean isUnzipping = isFileUnzipping();

        // A recorded download restarts the watcher. A recorded unzip alone goes to
        // onDownloadSuccess, which starts a new UnPackZIPTask unless this instance already runs
        // one.
        if (!skipFragmentCheck && (isDownloading || isUnzipping)) {
            if (isDownloading) {
                runWatcherOnProgressDownload();
            } else {
                onDownloadSuccess();
            }
        } else {
            onMediaCheckStart();
            // The first check runs without length testing. Its result arrives in
            // onCheckMediasAvailableFinished.
            CheckMediasBaseTask checkMediasBaseTask = buildCheckMediaTask(false);
            AsyncTaskCompat.executeParallel(checkMediasBaseTask);
        }
    }

    /**
     * Init listener to get download status => update UI
     */
    private void initListener() {
        filesDownloadPrefListener = new FilesDownloadPrefChangeListener();

        filesDownloadPrefListener.setFileName(fileName);
        filesDownloadPrefListener.setContext(context);
        filesDownloadPrefListener.setDownloadManagerListener(this);
        downloadPrefUtils.registerListener(filesDownloadPrefListener);
    }

    protected boolean isFileAlReadyDownloading() {
        return downloadPrefUtils.isDownloadingFile(fileName);
    }

    public boolean isFileUnzipping() {
        return downloadPrefUtils.isUnzippingFile(fileName);
    }


    /*************************
     * CALL BACKS : DOWNLOAD/CHECK-MEDIA/UNZIP
     ************************/


    /**
     * Callback called when the media check finishes.
     */
    @Override
    public void onCheckMediasAvailableFinished(boolean areMediasAvailable, boolean areNewData) {

        // Unavailable media with no new data and a file name enqueues the zip. Unavailable media
        // with new data fails with ERROR_FILE_ERROR. Every other combination, including
        // unavailable media with an empty fileName, is reported as ready.
        if (!areMediasAvailable && !areNewData && !TextUtils.isEmpty(fileName)) {
            downloadZip();
        } else if (!areMediasAvailable && areNewData) {
            onMediaDownloadFailed(DownloadManager.ERROR_FILE_ERROR);
        } else {
            onMediaReady();
        }
    }

    /**
     * Launch watcher to update ui or download status when download running
     */
    private void runWatcherOnProgressDownload() {
        // The runnable is built once and reused. Any live watcher is interrupted before a new one
        // starts, so this method leaves at most one poller running.
        if (progressCheckerRunnable == null) {
            progressCheckerRunnable = buildRunnableProgressChecker();
        }
        if (progressWatcher != null && progressWatcher.isAlive()) {
            progressWatcher.interrupt();
            progressWatcher = null;
        }
        progressWatcher = new Thread(progressCheckerRunnable);
        progressWatcher.start();
    }

    @NonNull
    private Runnable buildRunnableProgressChecker() {
        return new Runnable() {
            @Override
            public void run() {
                boolean isInProgress = true;
                // Polling ends on success, failure, a missing row, or an interrupt such as the one
                // sent from onStop.
                while (isInProgress && !Thread.currentThread().isInterrupted()) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    // The id is re-read from DownloadPrefUtils on each pass rather than cached.
                    long downLoadID = downloadPrefUtils.getDownloadingEnqueue(fileName);
                    q.setFilterById(downLoadID);
                    Cursor cursor = downloadManager.query(q);
                    if (cursor != null && cursor.moveToFirst()) {
                        int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        final int progressDownload;
                        // The byte counts are multiplied in long arithmetic, so large files cannot
                        // overflow an int. For example, 2,500,000 of 10,000,000 bytes gives 25. A
                        // total of zero or less yields 0.
                        if (bytes_total > 0) {
                            progressDownload = (int) ((bytes_downloaded * 100L) / bytes_total);
                        } else {
                            progressDownload = 0;
                        }

                        final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        final int reasonCode = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));

                        // Success only stops polling; no hook is called from this branch.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            isInProgress = false;
                        } else if (status == DownloadManager.STATUS_PAUSED) {
                            // Status updates are posted only while an activity is attached;
                            // otherwise that pass's update is dropped.
                            if (getActivity() != null && !isDetached()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMediaDownloadPaused(progressDownload, reasonCode);
                                    }
                                });
                            }
                        } else if (status == DownloadManager.STATUS_RUNNING) {
                            if (getActivity() != null && !isDetached()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMediaDownloadProgress(progressDownload);
                                    }
                                });
                            }
                        } else if (status == DownloadManager.STATUS_PENDING) {
                            if (getActivity() != null && !isDetached()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMediaDownloadPending();
                                    }
                                });
                            }

                        } else if (status == DownloadManager.STATUS_FAILED) {
                            isInProgress = false;
                            // The value -2L is recorded for fileName before the failure hook runs
                            // on the UI thread.
                            downloadPrefUtils.setDownloadingFile(fileName, -2L);

                            if (getActivity() != null && !isDetached()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onMediaDownloadFailed(reasonCode);
                                    }
                                });
                            }
                        }
                        cursor.close();
                    } else {
                        // No row for the stored id ends polling and is reported as a cancellation.
                        if (cursor != null) {
                            cursor.close();
                        }
                        isInProgress = false;
                        // Clearing the field lets a later startDownloadIfNeeded start a new
                        // watcher.
                        isDownloading = false;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onMediaDownloadCanceled();
                                }
                            });
                        }
                    }
                }
            }
        };
    }

    private void downloadZip() {
        DownloadManager.Request request = createDownloadManagerRequest();


        // The returned id is stored under fileName, and the watcher queries DownloadManager by
        // that id.
        long downloadId = downloadManager.enqueue(request);

        downloadPrefUtils.setDownloadingFile(fileName, downloadId);

        onMediaDownloadStart();
    }

    @NonNull
    private DownloadManager.Request createDownloadManagerRequest() {
        DownloadManager.Request request = new DownloadManager.Request(zipURI);
        try{
            // Saves into the app-specific external directory. If that throws, the download falls
            // back to the public external directory.
            request.setDestinationInExternalFilesDir(context, null, fileName);
        }
        catch (NullPointerException|IllegalStateException e){
            request.setDestinationInExternalPublicDir(null, fileName);
        }
        request.setTitle(getDownloadLabel());
        // Keeps the download out of the system Downloads UI.
        request.setVisibleInDownloadsUi(false);
        return request;
    }

    protected String getDownloadLabel() {

        // getString needs an attached fragment, so the title is null when detached.
        return (isDetached() || getActivity() == null) ? null : getString(R.string.download_title_notif);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops callbacks and polling while stopped; onStart re-registers the listener and calls
        // startDownload again.
        downloadPrefUtils.unregisterListener(filesDownloadPrefListener);
        if (progressWatcher != null && progressWatcher.isAlive()) {
            progressWatcher.interrupt();
            progressWatcher = null;
        }
    }


    //DOWNLOAD
    @Override
    public void onDownloadFailed(int downloadManagerReason) {
        onMediaDownloadFailed(downloadManagerReason);
    }

    @Override
    public void onDownloadSuccess() { // When download successfully finished
        // A repeated success while an unzip runs is ignored. Resetting the progress and clearing
        // finalCheckMediaTask gives the new unzip fresh progress reporting and exactly one final
        // check.
        if (!isUnzipTaskRunning) {
            UnPackZIPTask unzip = new UnPackZIPTask(context, fileName);
            AsyncTaskCompat.executeParallel(unzip);
            isDownloading = false;
            isUnzipTaskRunning = true;
            currentUnzipProgress = 0;
            finalCheckMediaTask = null;
        }
    }

    @Override
    public void startDownloadIfNeeded() {
        // Only the first call starts a watcher until isDownloading is cleared again.
        if (!isDownloading) {
            isDownloading = true;
            runWatcherOnProgressDownload();
        }
    }

    //UNZIP
    @Override
    public void onUnzippingProgress(int progress) {

        // Only increases are forwarded. currentUnzipProgress is reset when a new unzip starts.
        if (progress > currentUnzipProgress) {
            // For reports of 10, 30, 20 and 40, the hook receives 10, 30 and 40.
            currentUnzipProgress = progress;
            onMediaUnzipProgress(currentUnzipProgress);
        }
    }

    @Override
    public void onMediaFromDownloadReady() { // Call when unzip finished ==> Media are available for the moment
        isUnzipTaskRunning = false;
        // finalCheckMediaTask is cleared when a new unzip starts, so the final check runs at most
        // once per unzip.
        if (finalCheckMediaTask == null) {
            // The final check enables length testing, unlike the check made before downloading.
            finalCheckMediaTask = buildCheckMediaTask(true);
            AsyncTaskCompat.executeParallel(finalCheckMediaTask);
        }
    }

    @Override
    public void onUnzippingFailed() {
        isUnzipTaskRunning = false;
        onMediaUnzipFailed();
    }


    /*************************
     * Abstract methods
     ************************/

    protected abstract void onMediaCheckStart();

    /**
     * Called with false before any download and with true after an unzip finishes.
     */
    protected abstract CheckMediasBaseTask buildCheckMediaTask(boolean testMediaLength);

    protected abstract void onMediaReady();

    /**
     * Receives DownloadManager reason codes, or ERROR_FILE_ERROR when the check finds new data but
     * no usable media.
     */
    protected abstract void onMediaDownloadFailed(int downloadManagerError);

    /**
     * Receives a whole percentage from 0 to 100, posted on the UI thread.
     */
    protected abstract void onMediaDownloadProgress(int progressDownloadPercent);

    protected abstract void onMediaDownloadStart();

    protected abstract void onMediaDownloadPending();

    /**
     * Read once in onCreate and parsed with Uri.parse; its last path segment becomes fileName.
     */
    protected abstract String getZipUrl();

    /**
     * Receives only values higher than the last one forwarded for the current unzip.
     */
    protected abstract void onMediaUnzipProgress(int currentUnzipProgress);

    /**
     * Receives the current percentage and the DownloadManager reason column for the paused
     * download.
     */
    protected abstract void onMediaDownloadPaused(int progressDownload, int reasonCode);

    protected abstract void onMediaUnzipFailed();

    /**
     * Called when DownloadManager no longer has a row for the stored download id.
     */
    protected abstract void onMediaDownloadCanceled();
}
