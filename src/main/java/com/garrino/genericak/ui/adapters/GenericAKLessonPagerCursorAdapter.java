/*
 * Feeds a fragment pager with one lesson detail fragment per cursor row. Each fragment gets the
 * row's first column as its lesson id, plus the category id set by setCategoryId.
 */
package com.garrino.genericak.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrino.genericak.ui.fragments.GenericAKLessonDetailFragment;

public class GenericAKLessonPagerCursorAdapter extends FragmentStatePagerCursorAdapter {

	protected int mCategoryId = -2;
	
	public GenericAKLessonPagerCursorAdapter(FragmentManager fm) {
		super(null, fm, null);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment item;
		int count = mCursor.getCount();
		boolean movePositionRet = mCursor.moveToPosition(position);

		if (mCursor != null && position >= 0
				&& position < count && movePositionRet) {
			int itemId = mCursor.getInt(0);

			item = GenericAKLessonDetailFragment.newInstance(mCategoryId,
					itemId, position);
		} else {
			// A position the cursor can't reach still gets a page, built with lesson id -1.
			item = GenericAKLessonDetailFragment.newInstance(mCategoryId,
					-1, position);
		}

		return item;
	}

	public int getItemId(int position) {
		if (mCursor != null && position >= 0 && position < mCursor.getCount()
				&& mCursor.moveToPosition(position)) {

			return mCursor.getInt(0);
		}

		return -1;
	}
	
	/**
	 * Only fragments built after this call receive the new id.
	 */
	public void setCategoryId(int categoryId) {
		mCategoryId = categoryId;
	}
}
