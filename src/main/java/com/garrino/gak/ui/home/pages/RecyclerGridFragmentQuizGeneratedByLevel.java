/*
 * Builds the arguments and row views for a generated-quiz grid screen grouped by level, reusing
 * all grid, loader and click behaviour from RecyclerGridFragmentQuizGeneratedSimulation.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.viewHolder.QuizGeneratedByLevelGridViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public final class RecyclerGridFragmentQuizGeneratedByLevel extends RecyclerGridFragmentQuizGeneratedSimulation
{
    /**
     * Hides the parent's static builder of the same name, so callers must call it through this
     * class to get the LEVEL variant.
     */
    public static Bundle buildDefaultBundle()
    {
        Bundle b = new Bundle();
        b.putInt("EXTRA_QUIZ_MODE", 1);
        // This is the only argument that differs from the parent's bundle, which stores the MEGA
        // ordinal here instead.
        b.putInt("EXTRA_QUIZ_GENERATED_TYPE", QuizDataType.QuizGenType.LEVEL.ordinal());
        b.putInt("EXTRA_CATEGORY_ID", 0);
        b.putBoolean("EXTRA_IS_GENERATED_QUIZ", true);
        return b;
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent)
    {
        // Swaps in the level-specific grid row while keeping the parent's adapter, header and
        // refresh behaviour.
        return new QuizGeneratedByLevelGridViewHolder(parent, this);
    }
}
