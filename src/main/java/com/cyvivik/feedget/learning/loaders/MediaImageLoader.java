package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.cyvivik.feedget.learning.utils.ImageSize;

import java.lang.ref.WeakReference;

/**
 * This class is used to load Images in background and shows them in an ImageView If the {@link Bitmap} is found in
 * cache, it is set directly, otherwise defaultResId if set to the ImageView until {@link Bitmap} is loaded in
 * background and set to the ImageView If an error occurred, the image is not set, so the default one is kept
 * 
 * 
 */
public class MediaImageLoader extends MediaLoader<Bitmap> {

    /**
     * Units follow sizeOf, which counts kilobytes, so 5 * 1024 = 5120 KB, about 5 MB.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 5 * 1024; // 5Mb

    /**
     * Guards the lazy creation of the one cache shared by all instances.
     */
    private final static Object sLock = new Object();
    protected final WeakReference<ImageView> mRefImageView;
    protected final int mDefaultResId;

    private static LruCache<String, Bitmap> sMemoryCache;

    public MediaImageLoader(String mediaUrl, ImageView imageView, Context context, int defaultResId) {
        super(mediaUrl, context);
        mRefImageView = new WeakReference<ImageView>(imageView);
        mDefaultResId = defaultResId;
        initMemoryCache();
    }

    public void execute() {

        // A memory hit is set on the calling thread and starts no background work. The default
        // image is shown only on a miss.
        Bitmap bmp = loadMediaFromMemoryCache();
        ImageView imageView = mRefImageView.get();
        // If the view has been collected, nothing is loaded.
        if (imageView != null) {
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                if (mDefaultResId != 0) {
                    imageView.setImageResource(mDefaultResId);
                }
                super.execute();
            }
        }

    }

    /**
     * Create a Cache only once
     */
    private void initMemoryCache() {
        synchronized (sLock) {
            if (sMemoryCache == null) {
                sMemoryCache = new LruCache<String, Bitmap>(DEFAULT_MEM_CACHE_SIZE) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        // The cache size will be measured in kilobytes rather than number of items.
                        return value.getRowBytes() * value.getHeight() / 1024;
                    }
                };
            }
        }
    }

    @Override
    protected Bitmap doInBackground(Void... mPostions) {
        // Checked again here because another loader may have filled the entry meanwhile.
        Bitmap bmp = loadMediaFromMemoryCache();

        if (bmp == null) {
            bmp =  loadMediaFromCache();
            if (bmp != null) {
                putMediaToMemoryCache(bmp);
            }
        }
        return bmp;
    }

    /**
     * Load Bitmap from Memory Cache
     * 
     * @return the Bitmap
     */
    protected Bitmap loadMediaFromMemoryCache() {
        ImageView imageView = mRefImageView.get();
        // Returns null once the view is gone, so no work is done for a discarded view.
        if (imageView == null) {
            return null;
        }
        return sMemoryCache.get(mMediaUrl);
    }

    /**
     * Save the Bitmap in Memory Cache
     * 
     * @param bmp
     *            the Bitmap to be saved
     */
    private void putMediaToMemoryCache(Bitmap bmp) {
        if (bmp != null) {
            sMemoryCache.put(mMediaUrl, bmp);
        }
    }

    /**
     * Load media from disk cache
     */
    @Override
    protected Bitmap loadMediaFromCache() {
        ImageView imageView = mRefImageView.get();
        if (imageView == null) {
            return null;
        }
        // The memory cache key is the url alone, so a bitmap decoded for one view size is reused
        // by any view with that url.
        ImageSize targetImageSize = ImageSize.createImageSizeScaleTo(imageView);
        return mMediaCache.getMediaImage(mMediaUrl, targetImageSize);
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        // A null result leaves the default image in place.
        if (bmp != null) {
            ImageView imageView = mRefImageView.get();
            if (imageView != null ) {
                
                if (imageView.getDrawingCache() == null) {
                    Bitmap defaultBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    defaultBmp.eraseColor(Color.TRANSPARENT);
                    imageView.setImageBitmap(defaultBmp);
                }
                imageView.setImageBitmap(bmp);
            }
        }
    }
}
