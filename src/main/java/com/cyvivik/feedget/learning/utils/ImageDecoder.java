package com.cyvivik.feedget.learning.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes images sampled down to about the size they are shown at.
 */
public class ImageDecoder {

    /**
     * The image is read twice: once for its bounds, once to decode it with the largest power of two
     * sample size that keeps both sides at least as large as the target. For example, a 2000x1500
     * image for a 480x320 target is decoded at 500x375 (sample size 4).
     *
     * @return null if the data cannot be decoded
     */
    public static Bitmap decodeFile(URL imageUrl, ImageSize targetSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = imageUrl.openStream();
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }

        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, targetSize);
        options.inJustDecodeBounds = false;
        input = imageUrl.openStream();
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    protected static int computeSampleSize(int imageWidth, int imageHeight, ImageSize targetSize) {
        int sampleSize = 1;
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        while ((imageWidth / (sampleSize * 2)) >= targetWidth && (imageHeight / (sampleSize * 2)) >= targetHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
