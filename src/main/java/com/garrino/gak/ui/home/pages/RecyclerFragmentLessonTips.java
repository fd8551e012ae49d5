/*
 * Lesson list whose default arguments only set the tips flag to true, with no category or level
 * id.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.lesson.BaseRecyclerFragmentLesson;

public class RecyclerFragmentLessonTips extends BaseRecyclerFragmentLesson {

    public static Bundle buildDefaultBundle() {
        Bundle bundle = new Bundle();

        bundle.putBoolean("EXTRA_IS_TIPS_LESSON", true);

        return bundle;
    }

}
