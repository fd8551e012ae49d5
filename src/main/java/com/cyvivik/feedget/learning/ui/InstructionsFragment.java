/*
 * Loads the explanation rows of a category through a cursor loader and writes their readable text
 * into one TextView, with a start button that hands control back to the host. The loader lives
 * from onStart to onStop, so the text is read again each time the fragment becomes visible. Both
 * the category id and the start action come from the host by casting to QuizDetailActivity, so any
 * other host fails with a ClassCastException.
 */
package com.cyvivik.feedget.learning.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.utils.Utils;

/**
 * Shows the explanation of the quiz category before the quiz starts. It is hosted by a
 * QuizDetailActivity, which gives the category and is told when the user starts the quiz.
 */
public class InstructionsFragment extends GenericFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    public static final String TAG = InstructionsFragment.class.getSimpleName();

    protected static final int LOADER_INSTRUCTIONS_ID = 1504231610;

    protected TextView mInstructionsText;
    protected View mStartBt;

    /**
     * A public no-argument constructor lets the framework recreate the fragment itself.
     */
    public InstructionsFragment() {
        super();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_instructions;
    }

    @Override
    protected void bindView(View view) {
        mInstructionsText = (TextView) view.findViewById(R.id.instructions_text);
        mStartBt = view.findViewById(R.id.instructions_start_bt);
        // bindView runs from onCreateView, so the button is wired each time the view is rebuilt.
        mStartBt.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with destroyLoader in onStop, so the loader only runs while the fragment is
        // started and its rows are reread on every start.
        Utils.restartLoader(this, LOADER_INSTRUCTIONS_ID, null, this);
    }

    @Override
    public void onStop() {
        Utils.destroyLoader(this, LOADER_INSTRUCTIONS_ID);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The host removes this fragment, clears its instructions flag and loads the quiz.
        if (v == mStartBt) {
            ((QuizDetailActivity) getActivity()).hideInstructions(this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == LOADER_INSTRUCTIONS_ID) {
            // The category id is read straight from the host's field at loader creation time.
            loader = new CategoryIdExplanationCursorLoader(getActivity(), ((QuizDetailActivity) getActivity()).mCategoryId);
        }
        return loader;
    }

    /**
     * Text and HTML rows are shown one after the other, in position order; media rows have no text.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The text view is null until bindView has run; the check keeps a result from being
        // written to a view that does not exist.
        if (loader.getId() == LOADER_INSTRUCTIONS_ID && mInstructionsText != null) {
            SpannableStringBuilder text = new SpannableStringBuilder();
            // A null or empty cursor leaves the builder empty, and setText then clears any earlier
            // text.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String content = cursor.getString(CategoryIdExplanationCursorLoader.PROJ_LIST.CONTENT);
                    Explanation.Type type = Explanation.Type.fromInt(cursor.getInt(CategoryIdExplanationCursorLoader.PROJ_LIST.CONTENT_TYPE));
                    // Rows with empty content or another type are skipped entirely and add no
                    // separator.
                    if (!TextUtils.isEmpty(content) && (type == Explanation.Type.Text || type == Explanation.Type.Html)) {
                        // A blank line goes only between two shown rows: rows "A" and "B" give
                        // "A\n\nB", never a leading gap.
                        if (text.length() > 0) {
                            text.append("\n\n");
                        }
                        // HTML rows are parsed into styled spans; text rows are appended as they
                        // are.
                        text.append(type == Explanation.Type.Html ? Html.fromHtml(content) : content);
                    }
                } while (cursor.moveToNext());
            }
            mInstructionsText.setText(text);
        }
    }

    /**
     * Nothing from the cursor is kept outside onLoadFinished, so nothing needs releasing here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
