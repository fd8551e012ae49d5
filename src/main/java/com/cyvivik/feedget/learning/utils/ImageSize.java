package com.cyvivik.feedget.learning.utils;

import android.util.DisplayMetrics;
import android.view.View;

/**
 * Target size, in pixels, of a decoded image.
 */
public class ImageSize {

    protected final int mWidth;
    protected final int mHeight;

    public ImageSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The view's current size. A side not measured yet (0) is replaced by the screen's.
     */
    public static ImageSize createImageSizeScaleTo(View view) {
        DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }
        return new ImageSize(width, height);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
