package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Shows one lesson (data uri lesson/#, category in EXTRA_CATEGORY_ID) in a LessonDetailFragment.
 * A subclass may show the lesson its own way and add no fragment.
 */
public class LessonDetailActivity extends GenericActivity {

    protected static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";

    protected int mCategoryId = -1;
    protected int mLessonId = -1;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_lesson_detail);
        initArgsWithStartIntent();
        getAndAddFragment();
    }

    protected void initArgsWithStartIntent() {
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Uri lessonUri = launchIntent.getData();
            if (lessonUri == null) {
                throw new IllegalArgumentException("Uri missing");
            }
            try {
                mLessonId = Integer.valueOf(LearningContract.LessonTable.getLessonId(lessonUri));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Lesson Id can't be extract from uri");
            }
            mCategoryId = launchIntent.getIntExtra(EXTRA_CATEGORY_ID, -1);
        }
    }

    /**
     * A fragment already restored by the fragment manager is reused.
     *
     * @return the lesson fragment, or null when the screen shows the lesson without it
     */
    protected LessonDetailFragment getAndAddFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(LessonDetailFragment.TAG);
        if (fragment == null) {
            fragment = LessonDetailFragment.newInstance(mCategoryId, mLessonId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment, LessonDetailFragment.TAG)
                    .commit();
        }
        return (LessonDetailFragment) fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            if (mIsHomeAsUpEnabled) {
                navigateUp();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The parent is the lesson list of the category, as LessonListActivity reads it.
     */
    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        parentIntent.setData(LearningContract.LessonTable.buildLessonListUriWithCategoryId(mCategoryId));
        parentIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE", LessonListActivity.MODE_CATEGORY);
        return parentIntent;
    }
}
