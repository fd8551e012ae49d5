/*
 * Holds the lesson listing parameters read from a bundle and drives a single cursor loader with id
 * 1. initData copies the tips flag, category id, category name and level id. onCreateLoader then
 * picks one of three queries: the configured tips root category, the lessons of a level ordered by
 * quiz list, or the lessons of a category. Finished and reset results go into the CursorSwapper it
 * is given, and getLessonIntent reuses categoryId to build the intent for a tapped lesson.
 */
package com.garrino.gak.ui.home.pages.lesson;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.base.BaseDataType;
import com.garrino.genericak.loaders.LessonByLevelOrderByQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

public class LessonDataType extends BaseDataType {

    /**
     * The only id that onCreateLoader, onLoadFinished and onLoaderReset act on; any other id
     * returns null or is ignored.
     */
    protected static final int LOADER_ID_LESSON = 1;

    protected int categoryId;
    protected int lessonLevelId;
    protected String lessonCategoryName;
    protected boolean isTipsLesson;

    @Override
    public void initData(Bundle bundle) {
        // With a null bundle the fields keep Java defaults, so lessonLevelId stays 0 rather than
        // -1 and onCreateLoader takes the by-level branch.
        if (bundle != null) {
            isTipsLesson = bundle.getBoolean("EXTRA_IS_TIPS_LESSON", false);
            categoryId = bundle.getInt("EXTRA_CATEGORY_ID", 0);
            lessonCategoryName = bundle.getString("EXTRA_CATEGORY_NAME");
            // -1 means no level; any other value, including 0, selects the by-level query.
            lessonLevelId = bundle.getInt("EXTRA_LEVEL_ID", -1);
        }
    }

    @Override
    public void startLoader(Fragment fragment, LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks) {
        // No args are passed; the query parameters are read from the fields inside onCreateLoader.
        Utils.restartLoaderInFragment(fragment, LOADER_ID_LESSON, null, loaderCallbacks);
    }

    @Override
    public void stopLoader(Fragment fragment) {
        Utils.destroyLoaderInFragment(fragment, LOADER_ID_LESSON);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args, Fragment fragment) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID_LESSON:
                // A detached fragment gets a null loader.
                if (!fragment.isDetached()) {
                    if (isTipsLesson) {
                        // Tips lessons ignore the bundle's category id and overwrite categoryId
                        // with the configured tips root, which getLessonIntent later reuses.
                        categoryId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigTip().getIdRoot();
                        loader = new LessonListCursorLoader(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), categoryId, -1);
                    } else if (lessonLevelId != -1) {
                        //case by level, ordered by quiz list
                        loader = new LessonByLevelOrderByQuizListCursorLoader(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), categoryId, lessonLevelId);
                    } else {
                        //case by category list
                        loader = new LessonListCursorLoader(GAKConfigurator.GAK_CONFIGURATOR.getAppContext(), categoryId, -1);
                    }
                }
                break;
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader, CursorSwapper cursorSwapper) {
        switch (loader.getId()) {
            case LOADER_ID_LESSON:
                // Clears the list's cursor when this loader's data is reset.
                cursorSwapper.swapCursor(null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor, CursorSwapper cursorSwapper) {
        switch (loader.getId()) {
            case LOADER_ID_LESSON:
                // Hands the new cursor to the swapper, which the fragment reads row data from on
                // clicks.
                cursorSwapper.swapCursor(cursor);
                break;
            default:
                break;
        }
    }

    public Intent getLessonIntent(int lessonId) {
        // For tips lessons categoryId is the tips root assigned in onCreateLoader, not the bundle
        // value.
        return IntentUtils.getLessonIntent(categoryId, lessonId);
    }

    public String getLessonCategoryName() {
        return lessonCategoryName;
    }

    /**
     * Returns -1 when the bundle gave no level.
     */
    public int getLevelLessonId() {
        return lessonLevelId;
    }
}
