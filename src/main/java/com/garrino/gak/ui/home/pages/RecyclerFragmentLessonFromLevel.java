/*
 * Lesson list for a category and level. Its arguments carry both ids with the tips flag off, and a
 * row click reports the view, then opens the lesson through an intent built by the data type with
 * the level id added.
 */
package com.garrino.gak.ui.home.pages;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.ui.home.pages.lesson.BaseRecyclerFragmentLesson;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;

public class RecyclerFragmentLessonFromLevel extends BaseRecyclerFragmentLesson {

    public static Bundle buildBundle(int categoryId, int levelId) {
        Bundle bundle = new Bundle();

        bundle.putBoolean("EXTRA_IS_TIPS_LESSON", false);

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putInt("EXTRA_LEVEL_ID", levelId);

        return bundle;
    }

    @Override
    public void onClickViewHolder(int position) {
        Cursor cursor = screenAdapter.getCursorSwapper().getCursor();

        if (cursor != null && cursor.moveToPosition(position)) {
            int itemId = cursor.getInt(0);
            String lessonTitle = cursor.getString(1);

            CharSequence lessonSubtitle = screenAdapter.getTextSubTitleTv();
            // The view is reported only when both the adapter's subtitle and the row's title are
            // non-empty; the lesson still opens otherwise.
            if(!TextUtils.isEmpty(lessonSubtitle) && !TextUtils.isEmpty(lessonTitle)) {
                ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();
                GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewLessonsSubjectTitle, contestNode.getName(), lessonSubtitle, lessonTitle));
            }

            Intent intent = dataType.getLessonIntent(itemId);
            // This extra uses a fully qualified key, unlike the short bundle keys, and takes its
            // value from dataType rather than from the row.
            intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LEVEL_ID", dataType.getLevelLessonId());
            startActivity(intent);
        }
    }
}
