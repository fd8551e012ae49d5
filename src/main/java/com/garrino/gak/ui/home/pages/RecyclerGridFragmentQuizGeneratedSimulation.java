/*
 * Runs a generated-quiz listing as a grid: the static builder supplies the fragment arguments, the
 * grid screen adapter is created when the fragment attaches, and each row becomes a
 * QuizGeneratedGridViewHolder. A change in login or subscription status rebuilds the adapter's
 * view holder manager and redraws all rows, and the premium header row is switched off for this
 * screen.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.gak.ui.home.pages.quiz.BaseListingFragmentQuizGenerated;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizRecyclerGridScreenAdapter;
import com.garrino.gak.ui.home.pages.quiz.viewHolder.QuizGeneratedGridViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public class RecyclerGridFragmentQuizGeneratedSimulation extends BaseListingFragmentQuizGenerated<QuizRecyclerGridScreenAdapter>
{
    public static Bundle buildDefaultBundle()
    {
        Bundle b = new Bundle();
        b.putInt("EXTRA_QUIZ_MODE", 1);
        // Stores an ordinal, so the value depends on the declaration order of QuizGenType.
        b.putInt("EXTRA_QUIZ_GENERATED_TYPE", QuizDataType.QuizGenType.MEGA.ordinal());
        b.putInt("EXTRA_CATEGORY_ID", 0);
        b.putBoolean("EXTRA_IS_GENERATED_QUIZ", true);
        return b;
    }

    @Override
    protected QuizRecyclerGridScreenAdapter buildScreenAdapter()
    {
        return new QuizRecyclerGridScreenAdapter();
    }

    @Override
    public void onUserStatusChanged()
    {
        // The view holder manager is initialised again before the redraw, so the redraw runs
        // against a freshly built manager.
        screenAdapter.initViewHolderManager();
        screenAdapter.notifyDataSetChanged();
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent)
    {
        return new QuizGeneratedGridViewHolder(parent, this);
    }

    @Override
    public void onClickViewHolder(int position)
    {
        // Adds nothing to the base behaviour; overriding subclasses can still rely on this super
        // call.
        super.onClickViewHolder(position);
    }

    @Override
    protected boolean hasHeaderList()
    {
        return false;
    }
}
