/*
 * A CursorAdapter that shows each quiz row as a generic item whose title is read from the cursor.
 * newView inflates the layout and tags it with a holder, and bindView fills the title from that
 * holder. The generated flag and list mode are kept for choosing the name column.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;

public class OLDQuizListCursorAdapter extends CursorAdapter {

    /***  CONST  ***/

    private static final String TAG = OLDQuizListCursorAdapter.class.getSimpleName();

    /***  CONSTRUCTORS  ***/

    public OLDQuizListCursorAdapter(final Context context, final boolean isGeneratedQuiz, int quizListMode) {
        // The adapter starts with no cursor and stays empty until one is supplied.
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
        mIsGeneratedQuiz = isGeneratedQuiz;
        mQuizListMode    = quizListMode;
    }

    /**
     * Inflate new view.
     * @return The view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.item_generic, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mName = (TextView) v.findViewById(R.id.row_title_tv);
        // Storing the holder as the tag lets bindView reach the title view without looking it up
        // again.
        v.setTag(viewHolder);
        return v;
    }

    /**
     * Populate {@link View}.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        
        // Populate views
        int dbUserQuizNameIndex = (mQuizListMode == 2) ? 1 :
                ( (mIsGeneratedQuiz) ? 1 : 1 );
        viewHolder.mName.setText(cursor.getString(dbUserQuizNameIndex));
    }

    /***  VIEWHOLDER  ***/

    protected class ViewHolder {
        TextView mName;
    }

    /***  FIELDS  ***/
    protected final LayoutInflater mInflater;
    /**
     * Set once in the constructor and read only when choosing the name column.
     */
    protected final boolean mIsGeneratedQuiz;
    protected final int mQuizListMode;



}
