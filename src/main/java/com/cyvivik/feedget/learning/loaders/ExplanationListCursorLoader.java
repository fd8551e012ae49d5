package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.ObjectListCursor;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.List;

/**
 * Loads explanations with their medias, and builds them in the background. The result is an
 * {@link ObjectListCursor} carrying the explanations (null for an empty cursor), left on its first
 * row. Like {@link ObjectCursorLoader}, it does not reload on content changes.
 */
public class ExplanationListCursorLoader extends ModelCursorLoader<ObjectListCursor<Explanation>> {

    /**
     * One row per explanation and media. Each index must equal the position of its column in COLS;
     * Explanation reads them by index.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "explanation.id AS _id",
                "explanation.sub_question_fk_id",
                "explanation.position",
                "explanation.position_label",
                "explanation_media.position",
                "explanation_media.position_label",
                "explanation.content",
                "explanation.content_type",
                "media.id",
                "media.name",
                "media.url",
                "media.type"};

        int ID = 0;
        int SUB_QUESTION_ID = 1;
        int POSITION = 2;
        int POSITION_LABEL = 3;
        int MEDIA_POSITION = 4;
        int MEDIA_POSITION_LABEL = 5;
        int CONTENT = 6;
        int CONTENT_TYPE = 7;
        int MEDIA_ID = 8;
        int MEDIA_NAME = 9;
        int MEDIA_URL = 10;
        int MEDIA_TYPE = 11;
    }


    /**
     * Loads the explanations of every sub question of a question.
     */
    public static ExplanationListCursorLoader makeFromQuestionId(Context context, int questionId) {
        return new ExplanationListCursorLoader(context,
                LearningContract.ExplanationTable.buildExplanationListUriWithQuestionId(questionId), PROJ_LIST.COLS,
                null, null, "explanation.position ASC");
    }

    protected ExplanationListCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                          String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected ObjectListCursor<Explanation> wrap(Cursor cursor) {
        List<Explanation> models = null;
        if (cursor.moveToFirst()) {
            models = Explanation.FACTORY_LIST.createListFromCursor(cursor);
            cursor.moveToFirst();
        }
        return new ObjectListCursor<Explanation>(cursor, models);
    }
}
