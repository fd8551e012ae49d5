/*
 * Loads the category addressed by an id, with its id aliased to _id, its name and its parent id,
 * sorted by category position. The two-argument constructor passes no selection.
 */
package com.garrino.genericak.loaders;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

public class CategoryDescriptionCursorLoader extends CursorLoader {

    public CategoryDescriptionCursorLoader(FragmentActivity context, int id) {
        this(context, id, null, null);
    }

    public CategoryDescriptionCursorLoader(FragmentActivity context, int id, String selection, String[] selectionArgs) {
        super(context, LearningContract.CategoryTable.buildCategoryUriWithId(id), PROJ_ITEM.COLS, selection, selectionArgs, "category.position ASC");
    }

    public interface PROJ_ITEM {
        String[] COLS = new String[]{
                "category.id AS _id",
                "category.name",
                "category.parent_id"
        };
        /**
         * Each index is the position of its column in COLS, so reordering one without the other
         * breaks cursor reads.
         */
        int ID = 0;
        int NAME = 1;
        int PARENT_CATEGORY_ID = 2;
    }

}
