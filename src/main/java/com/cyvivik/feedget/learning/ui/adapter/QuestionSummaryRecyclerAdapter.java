package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.IPositionRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.QuestionViewHolder;

import java.util.List;

public class QuestionSummaryRecyclerAdapter extends RecyclerView.Adapter<QuestionViewHolder> implements IPositionRecyclerAdapter {
    
    protected static final String TAG = QuestionSummaryRecyclerAdapter.class.getSimpleName();
    
    protected final LayoutInflater mInflater;
    protected ViewHolderListener mClickListener = null;
    protected List<Question> mQuestions;
    protected final Context mContext;
    
    /**
     * Constructor.
     * @param context The {@link Context} instance.
     */
    public QuestionSummaryRecyclerAdapter(final Context context, ViewHolderListener clickListener ){
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mClickListener = clickListener;
    }
    
    /*** PUBLIC UTILS ***/

    @Override
    public Question getItem(int position) {
        // A null list yields null. Otherwise the position must be within the list.
        return (mQuestions == null) ? null : mQuestions.get(position);
    }

    /**
     * Inflate new view.
     *
     * @param parent   Inflated view's parent.
     * @param viewType View type identifier.
     * @return New {@link QuestionViewHolder} instance.
     */
    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = mInflater.inflate(R.layout.item_question_summary, parent, false);
        return new QuestionViewHolder(itemView, mClickListener, mContext);
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder questionViewHolder, int position) {
        questionViewHolder.bindPosition(position);
        questionViewHolder.setData(getItem(position));
    }

    /**
     * Return item ID.
     * @param position Position whose item ID is requested.
     * @return item ID.
     */
    @Override
    public long getItemId(int position) {
        // Returns 0 when no list is set.
        return (mQuestions == null) ? 0 : mQuestions.get(position).getId();
    }

    /**
     * Returns the total number of items in the data set hold by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return (mQuestions == null) ? 0 : mQuestions.size();
    }

    public void setQuestion(List<Question> questions) {
        // Passing the same list instance again does nothing, so in-place changes to it are not
        // shown by this call.
        if(questions != mQuestions) {
            mQuestions = questions;
            notifyDataSetChanged();
        }
    }
}
