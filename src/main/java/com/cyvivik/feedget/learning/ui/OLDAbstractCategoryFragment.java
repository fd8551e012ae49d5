/*
 * Base for category lists that reads category, mode and level from the arguments and loads rows
 * through a CategoryListCursorLoader. onCreate turns those values into one loader id. refreshUI,
 * called from onStart by the parent class, restarts the loader under that id, and onStop destroys
 * both ids. onCreateLoader tells the plain list from the level-filtered list by comparing the id
 * it gets against each stored id. Subclasses take the loaded cursors themselves and route clicks
 * with isChildCategory and getQuizListOrLessonListIntent.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.math.BigInteger;

import com.cyvivik.feedget.learning.loaders.CategoryListCursorLoader;
import com.cyvivik.feedget.learning.ui.CategoryListActivity.Mode;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.Utils;

public abstract class OLDAbstractCategoryFragment extends OLDAbstractListingFragment
        implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = OLDAbstractCategoryFragment.class.getSimpleName();

    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";
    public static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_MODE = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_MODE";

    protected static final int DEFAULT_CATEGORY_ID = 0;

    /**
     * Digit prefixes of the two loader ids that onCreate builds.
     */
    private static final int LOADER_CATEGORY_LIST_ID = 130614;
    private static final int LOADER_CATEGORY_LIST_ID_AND_QUIZ_LEVEL = 140410;

    protected int mCategoryId = DEFAULT_CATEGORY_ID;
    protected int mLevelId =-1;
    protected Mode mMode = Mode.QUIZ;

    /**
     * With no arguments both ids stay 0, so refreshUI restarts loader 0 and onCreateLoader takes
     * its first branch, the plain list.
     */
    protected int mLoaderCategoryListId;
    protected int mLoaderCategoryListIdAndLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();

        if (b != null) {
            // A missing category falls back to getDefaultCategoryId, and a missing mode falls back
            // to QUIZ.
            mCategoryId = b.getInt(EXTRA_CATEGORY_ID, getDefaultCategoryId());
            final int mode=b.getInt(EXTRA_CATEGORY_MODE, Mode.QUIZ.value());
            mMode= Mode.fromInt(mode);

            mLevelId=b.getInt(EXTRA_LEVEL_ID,mLevelId);

            // Loader ids are built by joining the digits as text and parsing the result. For
            // example, category 5, mode value 1 and level 3 give "140410" + "5" + "1" + "3" =
            // 140410513. Only one of the two ids is set, and the other stays 0. A result above
            // 2147483647 keeps only its low 32 bits, and a negative level that puts "-"
            // mid-string throws NumberFormatException.
            if(mMode==Mode.QUIZ_LEVEL||mMode==Mode.LESSON_LEVEL)
                mLoaderCategoryListIdAndLevel = new BigInteger(LOADER_CATEGORY_LIST_ID_AND_QUIZ_LEVEL + "" + mCategoryId + "" + mMode.value() + mLevelId).intValue();
            else
                mLoaderCategoryListId = new BigInteger(LOADER_CATEGORY_LIST_ID + "" + mCategoryId + "" + mMode.value()).intValue();

        }
    }

    /**
     * Subclasses override this to change the category used when the argument is absent.
     */
    protected int getDefaultCategoryId() {
        return DEFAULT_CATEGORY_ID;
    }

    @Override
    protected void refreshUI() {
        // Must choose by the same mode test as onCreate, since only that id was built.
        if(mMode==Mode.QUIZ_LEVEL||mMode==Mode.LESSON_LEVEL)
            Utils.restartLoader(this, getLoaderCategoryListIdAndLevel(), null, this);
        else
            Utils.restartLoader(this, getLoaderCategoryListId(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> l = null;

        // Returns null when the id matches neither stored id, or when the fragment has no activity
        // or is detached.
        if (id == getLoaderCategoryListId() && getActivity() != null && !isDetached()) {
            setActivityRefreshingState(true);
            l = new CategoryListCursorLoader(getActivity(), mCategoryId);
        }
        else if (id == getLoaderCategoryListIdAndLevel() && getActivity() != null && !isDetached()) {
            setActivityRefreshingState(true);
            // The loader receives the mode's ordinal, not the value() used for the argument and
            // the id.
            l = new CategoryListCursorLoader(getActivity(), mCategoryId, mLevelId,mMode.ordinal());
        }
        return l;
    }

    @Override
    public void onStop() {
        // Both ids are destroyed because either one could be active; the unused one is 0.
        Utils.destroyLoader(this, getLoaderCategoryListId());
        Utils.destroyLoader(this, getLoaderCategoryListIdAndLevel());
        super.onStop();
    }

    protected abstract boolean isChildCategory(int clickedPosition);

    protected Intent getQuizListOrLessonListIntent(int categoryId) {
        Intent intent;
        // QUIZ and QUIZ_LEVEL open the quiz list; every other mode opens the lesson list.
        if (mMode == Mode.QUIZ  || mMode == Mode.QUIZ_LEVEL) {
            intent = IntentUtils.getQuizListIntentWithCategoryId(categoryId);
        } else {
            intent = IntentUtils.getLessonListIntentWithCategoryId(categoryId);
        }
        return intent;
    }

    protected int getLoaderCategoryListId() {
        return mLoaderCategoryListId;
    }

    protected int getLoaderCategoryListIdAndLevel() {
        return mLoaderCategoryListIdAndLevel;
    }
}
