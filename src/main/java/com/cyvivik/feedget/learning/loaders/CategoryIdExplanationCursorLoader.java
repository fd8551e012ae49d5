package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Loads the explanations of a category, shown before its quizzes. Any row means the category has
 * one.
 */
public class CategoryIdExplanationCursorLoader extends CursorLoader {

    /**
     * Each index must equal the position of its column in COLS.
     */
    public interface PROJ_LIST {
        String[] COLS = {
                "category_explanation.id AS _id",
                "category_explanation.category_fk_id",
                "category_explanation.position",
                "category_explanation.position_label",
                "category_explanation.content",
                "category_explanation.content_type"};

        int ID = 0;
        int CATEGORY_ID = 1;
        int POSITION = 2;
        int POSITION_LABEL = 3;
        int CONTENT = 4;
        int CONTENT_TYPE = 5;
    }

    public CategoryIdExplanationCursorLoader(Context context, int categoryId) {
        super(context, LearningContract.CategoryTable.buildCategoryExplanationUriWithId(categoryId), PROJ_LIST.COLS,
                null, null, "category_explanation.position ASC");
    }
}
