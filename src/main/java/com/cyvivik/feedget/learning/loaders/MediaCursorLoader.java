package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads one media by id.
 */
public class MediaCursorLoader extends CursorLoader {

    /**
     * Each index must equal the position of its column in COLS.
     */
    public interface PROJ_ITEM {
        String[] COLS = {
                "media.id AS _id",
                "media.name",
                "media.type",
                "media.url"};

        int ID = 0;
        int NAME = 1;
        int TYPE = 2;
        int URL = 3;
    }

    public MediaCursorLoader(Context context, int mediaId) {
        super(context, LearningContract.MediaTable.buildMediaUriWithId(mediaId), PROJ_ITEM.COLS, null, null, null);
    }
}
