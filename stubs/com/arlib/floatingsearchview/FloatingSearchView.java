// Stand-in for arlib FloatingSearchView (not served here): a plain search bar (text field + progress spinner) reporting query changes and search actions.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * A single-line search field on a white bar. Each text change reports the previous and new query
 * (never null) to the {@link OnQueryChangeListener}; the keyboard search or enter key reports the
 * current query to the {@link OnSearchListener}. No suggestions are shown.
 */
public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        /**
         * This stub never calls onSuggestionClicked because it shows no suggestion list, unlike
         * the arlib view, which calls it when a suggestion in its list is tapped.
         */
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    private EditText mQueryInput;
    private ProgressBar mProgress;
    private String mOldQuery = "";
    private OnQueryChangeListener mQueryChangeListener;
    private OnSearchListener mSearchListener;

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(padding, 0, padding, 0);
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(padding / 2f);
        }

        mQueryInput = new EditText(context);
        mQueryInput.setSingleLine(true);
        mQueryInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mQueryInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQueryInput.setHint(android.R.string.search_go);
        mQueryInput.setBackgroundColor(Color.TRANSPARENT);
        mQueryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (!newQuery.equals(mOldQuery)) {
                    String oldQuery = mOldQuery;
                    mOldQuery = newQuery;
                    if (mQueryChangeListener != null) {
                        mQueryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                    }
                }
            }
        });
        mQueryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enterKey) {
                    return false;
                }
                if (enterKey && event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                hideKeyboard();
                if (mSearchListener != null) {
                    mSearchListener.onSearchAction(mQueryInput.getText().toString());
                }
                return true;
            }
        });
        addView(mQueryInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(View.GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mQueryInput.getWindowToken(), 0);
        }
        mQueryInput.clearFocus();
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        mQueryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mSearchListener = listener;
    }

    /** Shows the spinner at the end of the bar. */
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }
}
