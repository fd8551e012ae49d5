/*
 * Shows a question's title and a state icon chosen by comparing its current mark with its best
 * mark. The title uses the item's own text label first, then its numeric position, then the
 * holder's adapter position.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class QuestionViewHolder extends AbstractDataViewHolder<Question> {
    protected TextView mName;
    protected ImageView mState;
    protected Context mContext;

    public QuestionViewHolder(View itemView, ViewHolderListener viewHolderListener, Context context) {
        super(itemView, viewHolderListener);
        mName = (TextView) itemView.findViewById(R.id.row_title_tv);
        mState = (ImageView) itemView.findViewById(R.id.question_summary_state);
        mContext = context;
    }

    @Override
    public void setData(Question item) {
        // A negative item position falls back to the adapter position, e.g. position -1 in adapter
        // slot 3 gives "3".
        String positionIntLabel = item.getPosition() >= 0 ? Integer.toString(item.getPosition()) : Integer.toString(getAdapterPosition());
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the numeric label.
        String positionLabel = !TextUtils.isEmpty(item.getPositionLabel()) ? item.getPositionLabel() : positionIntLabel;
        mName.setText(mContext.getString(R.string.question_default_title, positionLabel));
        float currentMark = item.getCurrentMark();
        float bestMark = item.getBestMark();
        int stateDrawableId;
        // A mark of zero or below is invalid before any comparison, so 0 of best 0 shows invalid,
        // 5 of 5 valid, 3 of 5 partial.
        if (currentMark <= 0)
            stateDrawableId = R.drawable.question_summary_state_invalid;
        else if (currentMark >= bestMark)
            stateDrawableId = R.drawable.question_summary_state_valid;
        else
            stateDrawableId = R.drawable.question_summary_state_partially_valid;

        mState.setImageResource(stateDrawableId);

    }
}
