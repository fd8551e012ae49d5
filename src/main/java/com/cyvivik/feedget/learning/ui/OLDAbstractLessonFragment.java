/*
 * Base for lesson lists. onCreate reads mode, category and level from the arguments, refreshUI
 * restarts the single lesson loader each time the fragment starts, and onStop destroys it. Any
 * mode other than 2 lists lessons for a category and level. Subclasses handle the loaded cursor
 * and open a lesson through getLessonDetailIntent.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.cyvivik.feedget.learning.loaders.LessonLevelListCursorLoader;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

public abstract class OLDAbstractLessonFragment extends OLDAbstractListingFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = OLDAbstractLessonFragment.class.getSimpleName();

    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";

    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";

    public static final String EXTRA_LESSON_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_LESSON_MODE";

    protected static final int LOADER_LESSON_LIST_ID = 1306141316;

    protected int mCategoryId = 0;
    protected int mLevelId=-1;

    /**
     * Stays -1 without arguments; a bundle that lacks the key gives 1.
     */
    protected int mLessonListMode = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            mLessonListMode = b.getInt(EXTRA_LESSON_LIST_MODE, 1);
            mCategoryId = b.getInt(EXTRA_CATEGORY_ID, 0);
            mLevelId=b.getInt(EXTRA_LEVEL_ID,-1);
        }
    }

    @Override
    protected void refreshUI() {
        Utils.restartLoader(this, LOADER_LESSON_LIST_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> l = null;
        // Only LOADER_LESSON_LIST_ID is known here, and any other id yields null.
        switch (id) {
            case LOADER_LESSON_LIST_ID:
                setActivityRefreshingState(true);
                // Mode 2 lists lessons by level
                l = mLessonListMode == 2 ?
                        new LessonLevelListCursorLoader(getActivity(),mLevelId):
                        new LessonListCursorLoader(getActivity(), mCategoryId, mLevelId);
                break;
        }

        return l;
    }

    @Override
    public void onStop() {
        Utils.destroyLoader(this, LOADER_LESSON_LIST_ID);
        super.onStop();
    }

    /**
     * Pairs the lesson id with the category this list was opened for.
     */
    protected Intent getLessonDetailIntent(Cursor c, int lessonId) {
        return IntentUtils.getLessonIntent(mCategoryId, lessonId);
    }
}
