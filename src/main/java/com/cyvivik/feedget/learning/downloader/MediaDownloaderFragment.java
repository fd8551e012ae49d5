package com.cyvivik.feedget.learning.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.garrino.gak.media.downloader.MediaDownloadReceiver;

/**
 * Fragment responsible for loading media, and communicating
 * with its Activity to track the loading process.
 * To start listening and loading IO, you need to attach it to an Activity
 * implementing MediaDownloaderFragment.MediaDownloaderListener to get
 * messages from MediaDownloaderFragment, then start loading data using
 * MediaDownloaderFragment.startLoadingMedia(Context context).
 */
public class MediaDownloaderFragment extends Fragment {

    private static final String TAG = MediaDownloaderFragment.class.getSimpleName();
    protected MediaDownloaderListener mListener;
    protected MediaDownloadReceiver mMediaDownloadReceiver = new MediaDownloadReceiver();
    /**
     * -1 means not loading: it is the value before startLoadingMedia and after stop; loadMedia
     * sets it to 0.
     */
    protected float mProgress = -1f;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }

    protected void attachListener(Activity activity) {
        if (activity instanceof MediaDownloaderListener) {
            mListener = (MediaDownloaderListener) activity;
        } else {
            // Fails at attach time when the activity does not implement MediaDownloaderListener,
            // so callbacks never meet a wrong container.
            throw new ClassCastException("The container activity "
                    + activity.getClass().getCanonicalName()
                    + " does not implement this fragment's contract "
                    + MediaDownloaderListener.class.getCanonicalName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
        // Because the instance is retained, onCreate does not run again when the activity is
        // recreated, so loading starts once per fragment, not once per activity.
        dispatchStartLoadingMediaOnCreate();
    }

    /**
     *  Method called to start downloading data on fragment create.
     */
    protected void dispatchStartLoadingMediaOnCreate() {
        // onCreate runs after onAttach, so getActivity() is the attached activity here.
        startLoadingMedia(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retained fragment outlives its activity; clearing the listener keeps it from holding
        // or calling a destroyed activity.
        mListener = null;
    }

    /**
     * Public method used by the listener to get current loading
     * progression.
     * @return float representing current loading progression
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * Main method of this class that needs to be called to start the process
     * of background download.
     * @param context a context to get the LocalBroadcastManager singleton
     */
    public void startLoadingMedia(Context context) {
        // The receiver is registered before loadMedia so broadcasts sent while loading starts are
        // not missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMediaDownloadReceiver,
                MediaDownloadReceiver.getIntentFilter());
        loadMedia(context);
    }

    /**
     * Even if a context is not needed in the basic implementation,
     * subclasses may need one to load the media.
     * @param context a context to create the requests
     */
    protected void loadMedia(Context context) {
        mProgress = 0f;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop(getActivity());
    }

    /**
     * Method to stop the download if an error is thrown or if the fragment is dismissed.
     */
    public void stop(Context context) {
        // With a null context nothing is unregistered and mProgress keeps its value.
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mMediaDownloadReceiver);
            mProgress = -1f;
        }
    }

    /**
     * Interface to communicate with the parent's Activity Listener.
     */
    public interface MediaDownloaderListener {

        /**
         * Callback called when the progress changes.
         * @param fragment the source fragment fetching the data
         * @param progress the current progress
         */
        void onMediaLoadProgress(MediaDownloaderFragment fragment, float progress);

        /**
         * Callback called when all data is downloaded.
         * @param fragment the source fragment fetching the data
         */
        void onMediaLoaded(MediaDownloaderFragment fragment);

        /**
         * Callback called when data can't be downloaded.
         * @param fragment the source fragment fetching the data
         */
        void onMediaLoadFailed(MediaDownloaderFragment fragment);
    }
}
