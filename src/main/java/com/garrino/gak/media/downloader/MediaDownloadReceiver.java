/*
 * Relays media-download broadcasts to a single listener. Senders use one of the four ACTION
 * constants, which getIntentFilter matches, and put a STATE constant in EXTRA_STATE and, for
 * progress, a float in EXTRA_PROGRESS. onReceive maps the state to the matching listener callback
 * whatever the action was. The receiver must be registered with that filter and given a listener,
 * and unregisterDownloadListener drops it.
 */
package com.garrino.gak.media.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class MediaDownloadReceiver extends BroadcastReceiver {
    public static final String ACTION_DOWNLOAD_MEDIAS_ALL = "ACTION_DOWNLOAD_MEDIAS_ALL";
    public static final String ACTION_DOWNLOAD_MEDIAS_QUIZZES = "ACTION_DOWNLOAD_MEDIAS_QUIZZES";
    public static final String STATE_DOWNLOAD_START = "STATE_DOWNLOAD_START";
    public static final String STATE_DOWNLOAD_PROGRESS = "STATE_DOWNLOAD_PROGRESS";
    public static final String STATE_DOWNLOAD_COMPLETE = "STATE_DOWNLOAD_COMPLETE";
    public static final String STATE_DOWNLOAD_FAIL = "STATE_DOWNLOAD_FAIL";
    public static final String ACTION_DOWNLOAD_MEDIAS_CATEGORIES = "ACTION_DOWNLOAD_MEDIAS_CATEGORIES";
    public static final String ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ = "ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ";
    public static final String EXTRA_STATE = "EXTRA_STATE";
    public static final String EXTRA_PROGRESS = "EXTRA_PROGRESS";
    public static final String EXTRA_QUIZ_ID = "EXTRA_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "EXTRA_IS_GENERATED_QUIZ";

    /**
     * Holds at most one listener; registering again replaces the previous one.
     */
    private MediaDownloadListener downloadListener;

    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(ACTION_DOWNLOAD_MEDIAS_ALL);
        intentFilter.addAction(ACTION_DOWNLOAD_MEDIAS_QUIZZES);
        intentFilter.addAction(ACTION_DOWNLOAD_MEDIAS_CATEGORIES);
        intentFilter.addAction(ACTION_DOWNLOAD_MEDIAS_SINGLE_QUIZ);
        return intentFilter;
    }

    public void registerDownloadListener(MediaDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void unregisterDownloadListener() {
        this.downloadListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String state = intent.getStringExtra(EXTRA_STATE);
            // The value -1 stands for an absent progress extra. It reaches the listener only with
            // the progress state.
            float progress = intent.getFloatExtra(EXTRA_PROGRESS, -1);

            // While no listener is set, broadcasts are dropped rather than queued.
            if (downloadListener != null) {
                // Each state maps to one callback; a missing or unknown state matches none and is
                // ignored.
                if (STATE_DOWNLOAD_START.equals(state)) {
                    downloadListener.onMediaDownloadStarted();
                } else if (STATE_DOWNLOAD_PROGRESS.equals(state)) {
                    downloadListener.onMediaDownloadProgressed(progress);
                } else if (STATE_DOWNLOAD_COMPLETE.equals(state)) {
                    downloadListener.onMediaDownloadCompleted();
                } else if (STATE_DOWNLOAD_FAIL.equals(state)) {
                    downloadListener.onMediaDownloadFailed();
                }
            }
        }
    }

    /**
     * Callbacks are invoked directly from onReceive, which by default runs on the main thread.
     */
    public interface MediaDownloadListener {
        void onMediaDownloadStarted();

        void onMediaDownloadProgressed(float progress);

        void onMediaDownloadCompleted();

        void onMediaDownloadFailed();
    }
}
