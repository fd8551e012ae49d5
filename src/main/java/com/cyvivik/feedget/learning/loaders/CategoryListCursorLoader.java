/*
 * Queries the learning content provider for the categories under a parent id, returning the
 * PROJ_FULL columns sorted by category position. The constructors differ only in how the query URI
 * is built: from the parent id alone, or from the parent id plus a user-state filter and a classes
 * mask. The shorter constructors delegate with parent id 0 and null selection and arguments.
 */
package com.cyvivik.feedget.learning.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Load a {@link android.database.Cursor} pointing on displayable categories.
 * 
 * 
 */
public class CategoryListCursorLoader extends CursorLoader {

    /**
     * Each index constant must match its column's position in COLS. For example, MEDIA_URL is 13
     * and reads "media.url", so inserting a column shifts every later index.
     */
    public interface PROJ_FULL {
        /**
         * Aliasing category.id as _id gives the column name that Android cursor adapters expect.
         */
        String[] COLS = {
                "category.id AS _id",//
                "category.parent_id",//
                "category.name",//
                "category.description",//
                "category.state",//
                "user_category.user_state",//
                "user_category.quiz_progress",//
                "category.nb_child",//
                "category.position",//
                "category.position_label",//
                "media.id",//
                "media.name",//
                "media.type",//
                "media.url",//
                "category.metadata",//
                "media.metadata" };

        int ID = 0;
        int PARENT_ID = 1;
        int NAME = 2;
        int DESCRIPTION = 3;
        int STATE = 4;
        int USER_STATE = 5;
        int QUIZ_PROGRESS = 6;
        int NB_CHILD = 7;
        int POSITION = 8;
        int POSITION_LABEL = 9;
        int MEDIA_ID = 10;
        int MEDIA_NAME = 11;
        int MEDIA_TYPE = 12;
        int MEDIA_URL = 13;
        int METADATA = 14;
        int MEDIA_METADATA = 15;
    }

    public CategoryListCursorLoader(Context context) {
        this(context, 0, null, null);
    }

    public CategoryListCursorLoader(Context context, int categoryId) {
        this(context, categoryId, null, null);
    }

    public CategoryListCursorLoader(Context context, int categoryId, String selection, String[] selectionArgs) {
        super(context, LearningContract.CategoryTable.buildCategoryUriWithParentId(categoryId), PROJ_FULL.COLS, selection,
                selectionArgs, "category.position ASC");
    }
    
    /**
     * The user-state filter and the classes mask go into the URI rather than the selection, so the
     * provider applies them. Selection and arguments stay null here.
     */
    public CategoryListCursorLoader(Context context, int categoryId, int userStateFilter,  int classesMask) {
        this(context, categoryId, userStateFilter, classesMask,null,null);
    }
    
    public CategoryListCursorLoader(Context context, int categoryId, int userStateFilter, int classesMask,String selection,String[] selectionArgs) {
        super(context, LearningContract.CategoryTable.buildCategoryUriWithParentIdLevelAndMode(categoryId, userStateFilter,classesMask), PROJ_FULL.COLS, selection,
                selectionArgs, "category.position ASC");
    }

    /**
     * Protected so subclasses can query another URI, projection or sort order while reusing this
     * loader type.
     */
    protected CategoryListCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs,sortOrder);
    }
 
}
