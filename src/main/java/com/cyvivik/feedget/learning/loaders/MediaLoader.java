package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvivik.feedget.learning.utils.MediaCache;

/**
 * Loads a media from the local media cache in the background. Subclasses say what is read and
 * what is done with the result on the main thread.
 */
public abstract class MediaLoader<T> extends AsyncTask<Void, Void, T> {

    protected final String mMediaUrl;
    protected final MediaCache mMediaCache;

    public MediaLoader(String mediaUrl, Context context) {
        mMediaUrl = mediaUrl;
        mMediaCache = new MediaCache(context.getApplicationContext());
    }

    @Override
    protected T doInBackground(Void... params) {
        return loadMediaFromCache();
    }

    /**
     * Runs in the background.
     */
    protected abstract T loadMediaFromCache();
}
