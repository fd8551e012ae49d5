/*
 * Shows a single generated quiz card with a header image, a title, a description and one access
 * button. onCreate builds a quiz access delegate, onViewCreated binds and fills the views, and
 * onStart restarts a cursor loader that onStop destroys, so the data is queried again each time
 * the page becomes visible. When the loaded cursor has a first row, the button appears and reads
 * "continue" or "start" depending on whether the delegate reports that quiz as pending. A click
 * asks QuizAccessor for access before the delegate opens the quiz.
 */
package com.garrino.gak.ui.home.pages;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrino.gak.configuration.others.QuizAccessor;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.access.GAKGeneratedQuizAccess;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.utils.Utils;

public class OneGeneratedQuizFragment extends PageFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The same id is passed to both restart and destroy, so both act on the one loader whose
     * callbacks are this fragment.
     */
    protected static final int LOADER_ID_QUIZ = 1;

    private QuizListAccessDelegate quizListAccessDelegate;

    private Button quizAccessButton;

    private ImageView header;
    private TextView title;
    private TextView description;

    /* Lifecycle */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the delegate's own onCreate so it can read the saved state; later loader
        // callbacks and clicks rely on this field being set.
        quizListAccessDelegate = buildQuizDelegate();

        quizListAccessDelegate.onCreate(savedInstanceState);
    }

    /**
     * Subclasses can override this to supply another delegate; the default passes the CATEGORY
     * mode and the MEGA generation type as ordinals, the same type that onQuizItemClicked checks
     * access for.
     */
    protected QuizListAccessDelegate buildQuizDelegate() {
        return new GAKGeneratedQuizAccess(this, true, 0, QuizDataType.QuizMode.CATEGORY.ordinal(), false, -1, QuizDataType.QuizGenType.MEGA.ordinal());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one_quiz, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding here, before onStart starts the loader, ensures quizAccessButton is set by the
        // time onLoadFinished runs.
        bindView(view);
    }

    @Override
    public void onStart() {
        super.onStart();

        startLoader();
    }

    @Override
    public void onStop() {
        super.onStop();

        stopLoader();
    }

    public void startLoader() {
        // Restarting rather than initialising discards any earlier result, so each start loads
        // fresh data.
        Utils.restartLoaderInFragment(this, LOADER_ID_QUIZ, null, this);
    }

    public void stopLoader() {
        Utils.destroyLoaderInFragment(this, LOADER_ID_QUIZ);
    }

    public void bindView(View view) {
        header = (ImageView) view.findViewById(R.id.oneQuizHeaderImage);
        title = (TextView) view.findViewById(R.id.oneQuizTitle);
        description = (TextView) view.findViewById(R.id.oneQuizDescription);

        quizAccessButton = (Button) view.findViewById(R.id.oneQuizAccess);

        initHeader();
        initText();
    }

    protected void initHeader() {
        header.setImageResource(R.drawable.simulation_head_image);
    }

    private void initText() {
        title.setText(R.string.one_simulation_title);
        description.setText(R.string.one_simulation_description);
    }

    /* Loader */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new GeneratedQuizListCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // A null or empty cursor leaves the button as the layout defined it, and this method sets
        // no listener.
        if (cursor != null && cursor.moveToFirst()) {
            quizAccessButton.setVisibility(View.VISIBLE);
            quizAccessButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click can come long after loading, and the delegate works on the same
                    // cursor, so the row is positioned again before column 0 is read as the quiz
                    // id.
                    if (cursor.moveToFirst()) {
                        int quizId = cursor.getInt(0);
                        onQuizItemClicked(cursor, quizId);
                    }
                }
            });

            if (quizListAccessDelegate.isQuizPending(cursor)) {
                quizAccessButton.setText(R.string.continueButton);
            } else {
                quizAccessButton.setText(R.string.startButton);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the listener releases the captured cursor, so a click after the reset cannot
        // read a cursor the loader has let go of.
        quizAccessButton.setOnClickListener(null);
    }

    protected void onQuizItemClicked(final Cursor cursor, final int quizId) {
        // Access is checked for the MEGA type using the current pending flag; only when the
        // listener's onAccessQuiz fires does the delegate prepare the restart-or-continue intent
        // and then handle the click, in that order.
        QuizAccessor.checkAccessForQuiz(getActivity(), QuizDataType.QuizGenType.MEGA.ordinal(), quizListAccessDelegate.isQuizPending(cursor), true, new QuizAccessor.QuizAccessorListener() {
            @Override
            public void onAccessQuiz() {
                quizListAccessDelegate.prepareIntentRestartOrContinue(cursor, quizId);

                quizListAccessDelegate.accessItemClick();
            }
        });
    }

}
