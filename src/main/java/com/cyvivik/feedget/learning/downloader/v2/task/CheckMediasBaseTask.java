/*
 * Runs one media-availability check off the main thread and reports the result back.
 * doInBackground calls the subclass's areMediasFromZIPAlreadyDownloaded. onPostExecute then passes
 * that boolean, together with the caller's checkNewData flag, to the optional listener. After that
 * the task drops its context.
 */
package com.cyvivik.feedget.learning.downloader.v2.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvivik.feedget.learning.utils.MediaCache;

public abstract class CheckMediasBaseTask extends AsyncTask<Void, Void, Boolean> {

    protected Context context;
    private OnCheckMediasAvailableListener onCheckMediasAvailableListener;
    protected MediaCache mediaCache;
    /**
     * Passed back unchanged to the listener with the result, so the caller can tell which kind of
     * check has finished.
     */
    protected boolean checkNewData;

    public interface OnCheckMediasAvailableListener {
        void onCheckMediasAvailableFinished(boolean mediasAreAvailable, boolean checkNewData);
    }

    public CheckMediasBaseTask(Context context, OnCheckMediasAvailableListener onCheckMediasAvailableListener, boolean checkNewData) {
        this.context = context;
        this.onCheckMediasAvailableListener = onCheckMediasAvailableListener;
        this.mediaCache = new MediaCache(context);
        this.checkNewData = checkNewData;
    }

    @Override
    protected Boolean doInBackground(Void... param) {
        return areMediasFromZIPAlreadyDownloaded();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // The listener is optional. With none set the result is discarded, but cleanup still runs.
        if (onCheckMediasAvailableListener != null) {
            onCheckMediasAvailableListener.onCheckMediasAvailableFinished(aBoolean, checkNewData);
        }

        cleanUp();
    }

    /**
     * Once this runs the context is null, so no subclass code may use it after onPostExecute.
     */
    private void cleanUp() {
        context = null;
    }

    protected abstract boolean areMediasFromZIPAlreadyDownloaded();

}
