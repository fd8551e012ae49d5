/*
 * Shows one image full screen with pan and zoom, picked either by a media id or by a URL from the
 * fragment arguments. onCreate reads the URL, and requiredArgument rejects the case where neither
 * id nor URL is usable. loadMedia then picks the source: an id goes through a cursor loader, a
 * cached file goes through MediaImageSubSamplingLoader, and anything else is fetched as a bitmap
 * with Glide. loadMedia, displayMedia and displayMediaByUrl all use mImageView, so they depend on
 * bindView having set it. The host's action bar is hidden from onStart to onStop, and a tap on the
 * image acts as Back.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.MediaImageSubSamplingLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.cyvivik.feedget.learning.utils.Utils;

import java.io.File;

public class MediaImageFullscreenFragment extends MediaFullscreenFragment {
    public static final String TAG = MediaImageFullscreenFragment.class.getSimpleName();


    /**
     * Prefix for files inside the app's assets; loadMedia puts it in front of URLs that have no
     * "http" in them.
     */
    protected static final String PATH_ASSET = "file:///android_asset/";

    /**
     * Argument key for the media URL; the media id key is written out as a literal in newInstance
     * and loadMedia.
     */
    protected static final String EXTRA_MEDIA_URL = "com.cyvivik.feedget.learning.EXTRA_MEDIA_URL";

    private SubsamplingScaleImageView mImageView;
    private String mMediaUrl;


    /**
     * Builds the fragment for a URL, which onCreate later reads back into mMediaUrl.
     */
    public static MediaImageFullscreenFragment newInstance(String mediaUrl) {
        MediaImageFullscreenFragment f = new MediaImageFullscreenFragment();

        Bundle args = new Bundle();
        args.putString(EXTRA_MEDIA_URL, mediaUrl);
        f.setArguments(args);

        return f;
    }

    /**
     * Builds the fragment for a media id; this class never reads the key back itself, and mMediaId
     * is inherited from MediaFullscreenFragment.
     */
    public static MediaImageFullscreenFragment newInstance(int mediaId) {
        MediaImageFullscreenFragment f = new MediaImageFullscreenFragment();

        Bundle args = new Bundle();
        args.putInt("com.cyvivik.feedget.learning.EXTRA_MEDIA_ID", mediaId);
        f.setArguments(args);

        return f;
    }

    public MediaImageFullscreenFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The URL is read before super.onCreate, so any superclass step run during onCreate
        // already sees it.
        Bundle args = getArguments();
        if (args != null) {
            mMediaUrl = args.getString(EXTRA_MEDIA_URL);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void requiredArgument() {
        // Throws only when both sources are unusable. An id of -1 with a null or empty URL throws,
        // while an id of 0 with no URL, or an id of -1 with any non-empty URL, passes.
        if ((mMediaId < 0) && (TextUtils.isEmpty(mMediaUrl))) {
            throw new IllegalArgumentException("This fragment needs a Media Id provided by an extra named com.cyvivik.feedget.learning.EXTRA_MEDIA_ID" + "Media Id provided by an extra named " + EXTRA_MEDIA_URL);
        }
    }

    @Override
    protected void loadMedia() {
        // Nothing is loaded once the fragment has no activity or is detached.
        if (getActivity() != null && !isDetached()) {
            // Only ids above zero use the loader, whose result comes back through the callbacks
            // passed as this.
            if (mMediaId > 0) {
                Bundle args = new Bundle();
                args.putInt("com.cyvivik.feedget.learning.EXTRA_MEDIA_ID", mMediaId);
                Utils.restartLoader(this, LOADER_ID_MEDIA, args, this);
            } else {
                MediaCache mediaCache = new MediaCache(mImageView.getContext());
                // A URL already held in the internal media cache is decoded from that file by the
                // subsampling loader.
                File internalMediaFile = mediaCache.getInternalFile(mMediaUrl);
                if (internalMediaFile.isFile() && internalMediaFile.exists()) {
                    displayMediaByUrl(mMediaUrl);
                } else {
                    // Any URL containing "http" anywhere is used unchanged. Other URLs become
                    // asset paths, so "a.png" becomes PATH_ASSET, then the download engine base
                    // URL, then "a.png", and the rewritten value is stored back in mMediaUrl.
                    if(!mMediaUrl.contains("http"))
                        mMediaUrl= PATH_ASSET+KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl()+mMediaUrl;

                    // Glide decodes the whole image into one Bitmap, which is handed to the view
                    // as is rather than tiled from a file.
                    Glide.with(getContext()).load(mMediaUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mImageView.setImage(ImageSource.bitmap(resource));
                        }
                    });

                }
            }
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_media_image_fullscreen;
    }

    @Override
    protected void bindView(View view) {
        mImageView = (SubsamplingScaleImageView) view.findViewById(R.id.image_fullscreen);
        // Limits zooming in so the image is never shown below 100 dpi.
        mImageView.setMinimumDpi(100);
        // Tapping anywhere on the image closes it, as the Back key would.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void displayMedia(Media media) {
        // A null media is ignored; otherwise its URL goes to the same subsampling loader that
        // displayMediaByUrl uses.
        if (media != null) {
            (new MediaImageSubSamplingLoader(media.getUrl(), mImageView, mImageView.getContext(), 0)).execute();
        }
    }

    protected void displayMediaByUrl(String url) {
        (new MediaImageSubSamplingLoader(url, mImageView, mImageView.getContext(), 0)).execute();
    }


    @Override
    public void onStart() {
        // The action bar stays hidden while the fragment is started, and onStop shows it again.
        super.onStart();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private ActionBar getSupportActionBar() {
        // The host must be an AppCompatActivity or the cast throws ClassCastException; with no
        // activity this returns null.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        return appCompatActivity != null ? appCompatActivity.getSupportActionBar() : null;
    }

}
