/*
 * Loads a bitmap for a URL into a SubsamplingScaleImageView, trying an in-memory LRU cache shared
 * by every instance before anything else. On a memory hit, execute shows the bitmap at once. On a
 * miss it shows an optional placeholder and calls the parent's execute; the doInBackground and
 * onPostExecute overrides below serve that call. doInBackground checks memory again, then asks the
 * media cache for a bitmap sized to the view, and stores any hit in memory. onPostExecute fades
 * the view out, swaps in the bitmap and fades it back in; because the view is held weakly, each
 * step first checks that it still exists.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.cyvivik.feedget.learning.utils.ImageSize;

import java.lang.ref.WeakReference;

public class MediaImageSubSamplingLoader extends MediaLoader<Bitmap>
{
    /**
     * Guards lazy creation of sMemoryCache, so concurrent constructors still end up sharing one
     * cache.
     */
    private static final Object sLock = new Object();
    /**
     * Keyed by media URL alone, so the same URL shown in views of different sizes shares whichever
     * bitmap was stored first.
     */
    private static LruCache<String, Bitmap> sMemoryCache;
    /**
     * Kilobytes, not entries, because sizeOf reports kilobytes: the cap is 5120 KB, about 5 MB.
     */
    private static final int DEFAULT_MEM_CACHE_SIZE = 5120;

    /**
     * A weak reference lets a discarded view be collected while a load is pending; every use must
     * handle get() returning null.
     */
    protected final WeakReference<SubsamplingScaleImageView> mRefImageView;
    /**
     * A value of 0 means no placeholder is shown while loading.
     */
    protected final int mDefaultResId;

    public MediaImageSubSamplingLoader(String mediaUrl, SubsamplingScaleImageView imageView, Context context,
                                       int defaultResId)
    {
        super(mediaUrl, context);
        mRefImageView = new WeakReference<SubsamplingScaleImageView>(imageView);
        mDefaultResId = defaultResId;
        // Runs on every construction, but only the first call creates the cache.
        initMemoryCache();
    }

    public void execute()
    {
        // Returns null when the view is already gone, and then nothing below runs and no load
        // starts.
        Bitmap bmp = loadMediaFromMemoryCache();
        SubsamplingScaleImageView imageView = mRefImageView.get();

        if (imageView != null)
        {
            if (bmp != null)
            {
                // Synchronous hit: no background work and no fade animation.
                imageView.setImage(ImageSource.cachedBitmap(bmp));
            } else
            {
                // default bitmap before the async load
                if (mDefaultResId != 0)
                {
                    imageView.setImage(ImageSource.resource(mDefaultResId));
                }
                // The placeholder is set before the load starts, so it stays visible until
                // onPostExecute replaces it.
                super.execute();
            }
        }
    }


    private void initMemoryCache()
    {
        // The null check and the creation happen under the same lock, so two threads cannot both
        // create a cache.
        synchronized (sLock)
        {
            if (sMemoryCache == null)
            {
                sMemoryCache = new LruCache<String, Bitmap>(
                        DEFAULT_MEM_CACHE_SIZE)
                {

                    @Override
                    protected int sizeOf(String key, Bitmap value)
                    {
                        // The cache size will be measured in kilobytes rather
                        // than
                        // number of items.
                        @SuppressWarnings("deprecation")
                        final int bytes = value.getRowBytes() * value.getHeight();

                        // Integer division rounds down. A 1000x1000 ARGB_8888 bitmap is 4000 x
                        // 1000 = 4,000,000 bytes, or 3906 KB, so a second bitmap of that size
                        // evicts the first under the 5120 KB cap.
                        return bytes / 1024;
                    }

                };
            }
        }

    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        // Checked again because another loader for the same URL may have filled the cache in the
        // meantime.
        Bitmap bmp = loadMediaFromMemoryCache();

        if (bmp == null)
        {
            bmp = loadMediaFromCache();
            if (bmp != null)
            {
                // Only hits are stored; a null result is not cached, so the next load for this URL
                // tries again.
                putMediaToMemoryCache(bmp);
            }
        }

        return bmp;
    }

    protected Bitmap loadMediaFromMemoryCache()
    {
        SubsamplingScaleImageView imageView = mRefImageView.get();
        if (imageView == null)
        {
            return null;
        }
        return sMemoryCache.get(mMediaUrl);
    }

    private void putMediaToMemoryCache(Bitmap bmp)
    {
        if (bmp != null)
        {
            sMemoryCache.put(mMediaUrl, bmp);
        }
    }

    @Override
    protected Bitmap loadMediaFromCache()
    {
        Bitmap bitmap = null;
        SubsamplingScaleImageView imageView = mRefImageView.get();
        if (imageView == null)
        {
            bitmap = null;
        } else
        {
            // The target size is computed from the current view, so the media cache is asked for a
            // bitmap that fits this view.
            ImageSize targetImageSize = ImageSize.createImageSizeScaleTo(imageView);
            bitmap = mMediaCache.getMediaImage(mMediaUrl, targetImageSize);
        }

        return bitmap;

    }

    @Override
    protected void onPostExecute(final Bitmap bmp)
    {
        // On a null result the placeholder set in execute stays in place.
        if (bmp != null)
        {
            // assign the loaded bitmap to the imageView
            final SubsamplingScaleImageView imageView = mRefImageView.get();
            if (imageView != null)
            {


                // When getDrawingCache returns null, the view's image becomes a single transparent
                // pixel, so the fade-out below animates a blank image.
                if(imageView.getDrawingCache() == null) {
                    Bitmap defaultBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    defaultBmp.eraseColor(Color.TRANSPARENT);
                    imageView.setImage(ImageSource.cachedBitmap(defaultBmp));

                }
                // fade out animation to clear the image view
                Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
                // A 150 ms fade-out followed by a 150 ms fade-in makes the swap take about 300 ms.
                fadeOutAnimation.setDuration(150);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // fade in animation to show the media
                        Animation fadeInAnimation = new AlphaAnimation(0f, 1f);
                        fadeInAnimation.setDuration(0);

                        // assign the loaded bitmap to the imageView
                        SubsamplingScaleImageView imageView = mRefImageView.get();
                        // The view is fetched again because it may have been collected during the
                        // fade-out.
                        if (imageView != null)
                        {
                            // The bitmap is swapped in while the view is fully faded out, which
                            // hides the change.
                            imageView.setImage(ImageSource.cachedBitmap(bmp));

                            // The fade-in only gets its real duration and starts when the view
                            // still exists.
                            fadeInAnimation.setDuration(150);

                            imageView.startAnimation(fadeInAnimation);
                        }
                    }
                });
                imageView.startAnimation(fadeOutAnimation);

            }
        }
    }

}
