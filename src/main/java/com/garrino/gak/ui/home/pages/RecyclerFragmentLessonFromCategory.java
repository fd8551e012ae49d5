/*
 * Lesson list for one category; its arguments mark the lessons as not tips and carry the category
 * id and name, with the one-argument builder passing a null name.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.lesson.BaseRecyclerFragmentLesson;

public class RecyclerFragmentLessonFromCategory extends BaseRecyclerFragmentLesson {

    public static Bundle buildBundle(int categoryId) {
        return buildBundle(categoryId, null);
    }

    public static Bundle buildBundle(int categoryId, String categoryName) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("EXTRA_IS_TIPS_LESSON", false);

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putString("EXTRA_CATEGORY_NAME", categoryName);

        return bundle;
    }

}
