/*
 * Lesson listing screen: it builds its LessonDataType and LessonRecyclerScreenAdapter, creates a
 * LessonViewHolder for each row and opens the lesson that is tapped. When the data type holds a
 * non-empty category name, that name becomes the title, the adapter's subtitle view is shown and
 * hasCustomAppBar reports true. On a row click it reads the id and title from the cursor currently
 * held by the adapter's cursor swapper. It logs an analytics view when both the subtitle and the
 * title are non-empty, then starts the intent built by the data type.
 */
package com.garrino.gak.ui.home.pages.lesson;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.ui.home.pages.base.BaseListingFragment;
import com.garrino.gak.ui.home.pages.lesson.viewHolder.LessonViewHolder;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public abstract class BaseRecyclerFragmentLesson extends BaseListingFragment<LessonDataType, LessonRecyclerScreenAdapter> implements GAKFragmentDelegate.TitlePublisher {

    /**
     * Set only in onViewCreated, and stays false when the category name is null or empty.
     */
    private boolean hasCustomAppBar;

    @Override
    protected LessonDataType buildDataType() {
        return new LessonDataType();
    }

    @Override
    protected LessonRecyclerScreenAdapter buildScreenAdapter() {
        return new LessonRecyclerScreenAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getTitle returns dataType's category name, so an empty or missing name leaves the
        // subtitle visibility and this flag unchanged.
        if (!TextUtils.isEmpty(getTitle())) {
            screenAdapter.showSubTitleTv();
            hasCustomAppBar = true;
        }
    }

    @Override
    public boolean hasCustomAppBar() {
        return hasCustomAppBar;
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // The fragment itself is the ViewHolderListener handed to every row.
        return new LessonViewHolder(parent, this);
    }

    @Override
    public void onClickViewHolder(int position) {
        Cursor cursor = screenAdapter.getCursorSwapper().getCursor();
        // moveToPosition returns false for a position outside the cursor's rows, and then the
        // click does nothing.
        if ((cursor != null) && (cursor.moveToPosition(position))) {
            // Column 0 is the id passed to getLessonIntent and column 1 the title, the same column
            // LessonViewHolder shows as the row title.
            int lessonParentItemId = cursor.getInt(0);
            String title = cursor.getString(1);

            //GA Tracking
            CharSequence lessonSubject = screenAdapter.getTextSubTitleTv();
            if (!TextUtils.isEmpty(lessonSubject) && !TextUtils.isEmpty(title)) {
                // The view label is formatted from the current contest node name, the subtitle
                // text and the lesson title.
                ContestNode node = PrefUtils.Global.getCurrentContestNode();
                GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewLessonsSubjectTitle,
                        node.getName(),
                        lessonSubject,
                        title));
            }

            Intent intent = dataType.getLessonIntent(lessonParentItemId);
            startActivity(intent);
        }
    }

    @Override
    public CharSequence getTitle() {
        return dataType.getLessonCategoryName();
    }

    @Override
    public void onUserStatusChanged() {
        // Rebuilt before the refresh below, so the rebinding uses the new manager.
        screenAdapter.initViewHolderManager();
        // force a refresh so the view holders reflect the new user status
        screenAdapter.notifyDataSetChanged();
    }
}
