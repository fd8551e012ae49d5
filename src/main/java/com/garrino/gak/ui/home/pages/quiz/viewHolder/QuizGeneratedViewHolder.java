/*
 * A quiz row holder that hides the description view as soon as it is built, leaves the base
 * holder's description and additional-text hooks empty, and reports that premium access is needed
 * by default.
 */
package com.garrino.gak.ui.home.pages.quiz.viewHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class QuizGeneratedViewHolder extends AbstractQuizViewHolder {

    public QuizGeneratedViewHolder(ViewGroup parent, Bundle params, ViewHolderListener viewHolderListener) {
        super(parent, params, viewHolderListener);

        // Hidden here because updateDescription below never fills it.
        tvDescription.setVisibility(View.GONE);
    }

    @Override
    protected void updateDescription(Cursor item) {
        //This method should not update any description
    }

    @Override
    protected void updateAdditionalText(Cursor item) {
        //This method should not update any additional text
    }

    @Override
    protected boolean needPremiumByDefault() {
        return true;
    }
}
