package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Category list screen: the children of the category of the data uri (category?parentId=#), shown
 * by an OLDCategoryRecyclerFragment. Its Mode tells the category fragments which lists a category
 * leads to.
 */
public class CategoryListActivity extends GenericActivity {

    protected int mCategoryId = 0;
    protected int mLevelId = -1;
    protected Mode mMode = Mode.QUIZ;

    /**
     * Stored in extras and arguments as value(). The quiz modes lead to quiz lists, the lesson
     * modes to lesson lists; the level modes also filter by level.
     */
    public enum Mode {
        QUIZ(1),
        LESSON(2),
        QUIZ_LEVEL(3),
        LESSON_LEVEL(4);

        private final int mValue;

        Mode(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        /**
         * An unknown value gives QUIZ, the default mode.
         */
        public static Mode fromInt(int value) {
            for (Mode mode : values()) {
                if (mode.mValue == value) {
                    return mode;
                }
            }
            return QUIZ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_category_list);
        initArgsWithStartIntent();
        addListFragment();
    }

    protected void initArgsWithStartIntent() {
        Intent launchIntent = getIntent();
        if (launchIntent.getData() == null) {
            throw new IllegalArgumentException("Uri missing");
        }
        try {
            mCategoryId = Integer.valueOf(LearningContract.CategoryTable.getParentId(launchIntent.getData()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Category Id can't be extract from uri");
        }
        mMode = Mode.fromInt(launchIntent.getIntExtra(OLDAbstractCategoryFragment.EXTRA_CATEGORY_MODE, Mode.QUIZ.value()));
        mLevelId = launchIntent.getIntExtra(OLDAbstractCategoryFragment.EXTRA_LEVEL_ID, -1);
    }

    /**
     * A fragment already restored by the fragment manager is kept.
     */
    protected void addListFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(OLDCategoryRecyclerFragment.TAG);
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, OLDCategoryRecyclerFragment.newInstance(mCategoryId, mLevelId, mMode),
                            OLDCategoryRecyclerFragment.TAG)
                    .commit();
        }
    }
}
