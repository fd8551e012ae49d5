/*
 * Shows quiz summary rows, each titled with the question's number and marked with an icon for a
 * wrong, partial or right answer. Only the creation and binding of view holders change here; the
 * list itself and the click listener stay with QuestionSummaryRecyclerAdapter.
 */
package com.garrino.genericak.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.ui.adapter.QuestionSummaryRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.QuestionViewHolder;

public class GenericAKQuestionSummaryRecyclerAdapter extends QuestionSummaryRecyclerAdapter {

    public GenericAKQuestionSummaryRecyclerAdapter(Context context, ViewHolderListener mClickListener) {
        super(context, mClickListener);
    }


    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View headerView = mInflater.inflate(R.layout.item_question_summary, parent, false);

        return new GAKQuestionViewHolder(headerView, mClickListener, mContext);
    }

    private class GAKQuestionViewHolder extends QuestionViewHolder {


        public GAKQuestionViewHolder(View itemView, ViewHolderListener mClickListener, Context context) {
            super(itemView, mClickListener, context);
        }

        @Override
        public void setData(Question question) {
            String questionPos;
            // A question with a negative position is numbered by its row's adapter position
            // instead.
            if (question.getPosition() >= 0) {
                questionPos = Integer.toString(question.getPosition());
            } else {
                questionPos = Integer.toString(getAdapterPosition());
            }

            mName.setText(mContext.getString(R.string.question_default_title, questionPos));
            float userMark = question.getCurrentMark();
            float maxMark = question.getBestMark();
            Drawable stateDrawable;

            // The zero check comes first, so a question whose current and best marks are both 0
            // counts as wrong, not right.
            if (userMark <= 0f) {
                stateDrawable = ContextCompat.getDrawable(mContext, R.drawable.quiz_wrong_answer);
            } else if (userMark < maxMark) {
                stateDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.drawable.quiz_wrong_answer));
            } else {
                // A current mark equal to or above the best mark gets the right-answer icon.
                stateDrawable = ContextCompat.getDrawable(mContext, R.drawable.quiz_right_answer);
            }

            mState.setImageDrawable(stateDrawable);
        }
    }
}
