package com.cyvivik.feedget.learning.downloader.v2.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.utils.MediaCache;

public class LearningMediaCursorUtils {

    @SuppressWarnings("unused")
    private static final String TAG = LearningMediaCursorUtils.class.getSimpleName();

    public static final String[] MEDIA_PROJECTION = { 
        "media.id",
        "media.name",
        "media.url",
        "media.type" 
    };
    
    /**
     * Return cursor with all media names/urls/types for linked medias to categories
     * @param context context for contentResolver to get data
     * @return Cursor object containing all media linked to categories on feedget online
     */
    public static final Cursor buildCategoriesMediasCursor(Context context) {

        // query to database
        ContentResolver cr = context.getContentResolver();
        Uri uri = LearningContract.MediaTable.buildCategoriesMediasListUri();
        // Null when the provider returns none. The caller owns the cursor and must close it.
        Cursor categoriesMediasCursor = cr.query(uri, MEDIA_PROJECTION,  null, null, null);

        if (categoriesMediasCursor == null) {
            return null;
        }
        
        return categoriesMediasCursor;
    }

    /**
     * Return cursor with all media names/urls/types
     * @param context context for contentResolver to get data
     * @return Cursor object containing all medias
     */
    public static Cursor buildAllMediasCursor(Context context) {

        // query to database
        ContentResolver cr = context.getContentResolver();
        Uri uri = LearningContract.MediaTable.buildMediasListUri();
        Cursor allMediasCursor = cr.query(uri, MEDIA_PROJECTION,  null, null, null);

        if (allMediasCursor == null) {
            return null;
        }
        
        return allMediasCursor;
    }

    /**
     * Return cursor with all media names/urls/types for linked medias to lessons
     * @param context context for contentResolver to get data
     * @return Cursor object containing all media linked to lessons on feedget online
     */
    public static Cursor buildLessonsMediasCursor(Context context) {

        // query to database
        ContentResolver cr = context.getContentResolver();
        Uri uri = LearningContract.MediaTable.buildLessonsMediasListUri();
        Cursor lessonsMediasCursor = cr.query(uri, MEDIA_PROJECTION,  null, null, null);

        if (lessonsMediasCursor == null) {
            return null;
        }
        
        return lessonsMediasCursor;
    }
    /**
     * Return cursor with all media names/urls/types for linked medias to quizes
     * @param context context for contentResolver to get data
     * @return Cursor object containing all media linked to quizes on feedget online, or null if there is none
     */
    public static Cursor buildQuizMediasCursor(Context context) {

        // query to database
        ContentResolver cr = context.getContentResolver();
        Uri uri = LearningContract.MediaTable.buildAllQuizMediasListUri();
        Cursor allQuizMediasCursor = cr.query(uri, MEDIA_PROJECTION,  null, null, null);

        // Unlike the other builders, an empty result is closed and returned as null. A returned
        // cursor is already on its first row.
        if (allQuizMediasCursor == null || !allQuizMediasCursor.moveToFirst()) {
            if (allQuizMediasCursor != null) {
                allQuizMediasCursor.close();
            }
            return null;
        }
        
        return allQuizMediasCursor;
    }

    /**
     * Checks all items from a media cursor against the local cache. The cursor is closed afterwards.
     * @param c the media cursor to check against the local cache
     * @return true if all medias from the cursor are already in the local cache
     */
    public static boolean areAllMediasAvailableLocallyForCursor(Context context, Cursor c) {
        // Starts true, so an empty cursor reports all medias available. Only a null cursor gives
        // false.
        boolean mediasAvailable = true;
        MediaCache mediaCache = new MediaCache(context);
        
        // go through all the medias in the cursor
        if (c == null) {
            mediasAvailable = false;
        } else {
            // moveToFirst rewinds cursors that are already positioned, such as the quiz cursor.
            if (c.moveToFirst()) {
                do {
                    String mediaUrl = c.getString(c.getColumnIndex("url"));

                    // okulus links are looked up by their last path segment only
                    if (mediaUrl.contains("okulus")) {
                        // For example ".../files/abc.mp4" becomes "abc.mp4".
                        mediaUrl = mediaUrl.substring(mediaUrl.lastIndexOf('/') + 1);
                    }
                    
                    boolean isMediaMarkedLocal = mediaCache.isMediaFileAvailableLocally(mediaUrl);
                    
                    if (!isMediaMarkedLocal) {
                        mediasAvailable = false;
                    }
                } while (mediasAvailable && c.moveToNext());
            }
            // Every non-null cursor is closed here, so callers must not reuse it.
            c.close();
        }
        return mediasAvailable;
    }
}
