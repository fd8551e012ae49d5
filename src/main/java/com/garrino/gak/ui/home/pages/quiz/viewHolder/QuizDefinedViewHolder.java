/*
 * Quiz list row for defined quizzes that labels the item by its state and shows its level name. It
 * relies on the base class for state, binding order and premium logic, and its premium default is
 * false.
 */
package com.garrino.gak.ui.home.pages.quiz.viewHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class QuizDefinedViewHolder extends AbstractQuizViewHolder{

    public QuizDefinedViewHolder(ViewGroup parent, Bundle bundle, ViewHolderListener viewHolderListener) {
        super(parent, bundle, viewHolderListener);
        // The description starts visible; updateDescription hides it only when no label resolves.
        tvDescription.setVisibility(View.VISIBLE);
    }

    @Override
    protected void updateDescription(Cursor cursor) {
        String description = null;
        // Ready, InProgress and Done map to the start, continue and restart labels.
        switch (state) {
            case Ready:
                description = context.getString(R.string.startButton);
                break;
            case InProgress:
                description = context.getString(R.string.continueButton);
                break;
            case Done:
                description = context.getString(R.string.restartButton);
                break;
        }

        if (!TextUtils.isEmpty(description)) {
            tvDescription.setText(description);
        } else {
            tvDescription.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateAdditionalText(Cursor cursor) {
        if (LevelConfigUtils.isLevelsEnabled()) {
            // This is the same column 20 the base class reads as a defined quiz's level; a value
            // of 0 or below hides the text.
            int level = cursor.getInt(20);
            if (level > 0) {
                String levelName = LevelConfigUtils.getLevelItemName(level);
                tvAdditionalText.setText(levelName);

                tvAdditionalText.setVisibility(View.VISIBLE);
            } else {
                tvAdditionalText.setVisibility(View.GONE);
            }
        } else {
            tvAdditionalText.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean needPremiumByDefault() {
        // Read only when the quiz is marked as generated and is not level-based.
        return false;
    }
}
