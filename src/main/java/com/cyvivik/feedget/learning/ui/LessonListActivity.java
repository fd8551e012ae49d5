/*
 * Hosts the lesson list fragment, configured either by a category id parsed from the launch
 * Intent's data URI or by a level id extra, with a mode extra choosing between the two. The
 * fragment is added only when none with its tag exists yet, so after recreation the restored
 * fragment is reused rather than duplicated.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class LessonListActivity extends GenericActivity {

	private static final String TAG = LessonListActivity.class.getSimpleName();

	public static final int MODE_CATEGORY = 1;
	public static final int MODE_LEVEL = 2;

	protected int mCategoryId = 0;
	/**
	 * -1 means no level; it is set only in MODE_LEVEL.
	 */
	protected int mLevelId = -1;
	/**
	 * Category mode is used when the Intent has no mode extra.
	 */
	protected int mLessonListMode = MODE_CATEGORY;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(getContentLayoutId());
		// Must run before the fragment is created, because newInstance takes the parsed ids and
		// mode.
		initArgsWithStartIntent();
		if (getSupportFragmentManager().findFragmentByTag(OLDLessonRecyclerFragment.TAG) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer,
					OLDLessonRecyclerFragment.newInstance(mCategoryId, mLevelId, mLessonListMode), OLDLessonRecyclerFragment.TAG).commit();
		}
	}

	protected int getContentLayoutId() {
		return R.layout.activity_lesson_list;
	}

	protected void initArgsWithStartIntent() {
		Intent launchIntent = getIntent();

		if (launchIntent != null) {

			mLessonListMode = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_MODE", MODE_CATEGORY);

			Uri launchUri = launchIntent.getData();

			// A data URI is required in both modes, even though level mode never reads it.
			if (launchUri == null) {
				throw new IllegalArgumentException("Uri missing");
			}

			if (mLessonListMode == MODE_LEVEL) {
				mLevelId = launchIntent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", -1);
			} else {
				String categoryIdStr = LearningContract.LessonTable.getCategoryId(launchUri);

				try {
					// For example "12" becomes 12; a non-numeric or null string throws
					// NumberFormatException, which is rethrown as IllegalArgumentException.
					mCategoryId = Integer.valueOf(categoryIdStr);
				} catch(NumberFormatException e) {
					throw new IllegalArgumentException("Category Id can't be extract from uri");
				}
			}

		}
	}
}
