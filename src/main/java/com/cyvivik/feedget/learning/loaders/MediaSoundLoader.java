package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.view.View;

import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;

import java.lang.ref.WeakReference;

/**
 * For sounds loaded from the internet: checks in the background that the sound file has been
 * downloaded, then takes the sound view out of its LOADING state, to PLAY when the file is there
 * and to NO_MEDIA otherwise.
 */
public class MediaSoundLoader extends MediaLoader<Boolean> {

    protected final WeakReference<MediaViewWrapper> mRefMediaViewWrapper;

    public MediaSoundLoader(Media media, MediaViewWrapper mediaViewWrapper, Context context) {
        super(media.getUrl(), context);
        mRefMediaViewWrapper = new WeakReference<MediaViewWrapper>(mediaViewWrapper);
    }

    @Override
    protected Boolean loadMediaFromCache() {
        return mMediaCache.isMediaFileAvailableLocally(mMediaUrl);
    }

    @Override
    protected void onPostExecute(Boolean isAvailable) {
        MediaViewWrapper mediaViewWrapper = mRefMediaViewWrapper.get();
        if (mediaViewWrapper != null) {
            View view = mediaViewWrapper.getView();
            if (view instanceof MediaSoundView) {
                ((MediaSoundView) view).setState(isAvailable ? MediaDisplayState.PLAY : MediaDisplayState.NO_MEDIA);
            }
        }
    }
}
