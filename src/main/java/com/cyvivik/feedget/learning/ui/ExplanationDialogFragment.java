/*
 * Builds an alert dialog listing explanations, each turned into a view by the application's quiz
 * view engine under a given quiz configuration. showDialog or newInstance store the list and the
 * configuration as parcelable arguments, onCreate restores them, and onCreateDialog inflates the
 * layout and either fills the list or reveals the empty view. The only button is OK, which just
 * closes the dialog.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.wrappers.ExplanationViewWrapper;

import java.util.ArrayList;

/**
 * Shows the explanations of a question, or of one of its sub questions, one view wrapper each, in
 * their list order.
 */
public class ExplanationDialogFragment extends DialogFragment {

    /**
     * Fragment tag that showDialog checks so that only one explanation dialog is present at a
     * time.
     */
    public static final String TAG = ExplanationDialogFragment.class.getSimpleName();

    protected static final String EXTRA_EXPLANATIONS = "com.cyvivik.feedget.learning.EXTRA_EXPLANATIONS";
    protected static final String EXTRA_QUIZ_CONFIGURATION = "com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION";

    /**
     * Both stay null when the fragment has no arguments; a null list then shows the empty view.
     */
    protected ArrayList<Explanation> mExplanations;
    protected QuizConfiguration mQuizConfiguration;

    /**
     * @param subQuestionId -1 when the explanations are those of the whole question
     * @param explanations may be null or empty: the dialog then says there is no explanation
     * @return the dialog shown, or null when the source is detached or an explanation dialog is
     *         already shown
     */
    public static ExplanationDialogFragment showDialog(Fragment source, int questionId, int subQuestionId,
                                                       ArrayList<Explanation> explanations,
                                                       QuizConfiguration quizConfiguration) {
        // Same guard chain as other dialogs: null on a detached source, a finishing activity or an
        // existing TAG fragment. The dialog is added to the activity's fragment manager.
        ExplanationDialogFragment dialog = null;
        if (source != null && !source.isDetached()) {
            FragmentActivity activity = source.getActivity();
            if (activity != null && !activity.isFinishing()) {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.findFragmentByTag(TAG) == null) {
                    dialog = newInstance(explanations, quizConfiguration);
                    dialog.show(fm, TAG);
                }
            }
        }
        return dialog;
    }

    public static ExplanationDialogFragment newInstance(ArrayList<Explanation> explanations,
                                                        QuizConfiguration quizConfiguration) {
        ExplanationDialogFragment dialog = new ExplanationDialogFragment();
        Bundle args = new Bundle();
        // Stored as parcelables so the list and configuration come back after recreation; a null
        // list is stored as null and later shows the empty view.
        args.putParcelableArrayList(EXTRA_EXPLANATIONS, explanations);
        args.putParcelable(EXTRA_QUIZ_CONFIGURATION, quizConfiguration);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mExplanations = args.getParcelableArrayList(EXTRA_EXPLANATIONS);
            mQuizConfiguration = args.getParcelable(EXTRA_QUIZ_CONFIGURATION);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, since the AlertDialog gives the view its container. The layout
        // must provide explanation_list as a ViewGroup and explanation_empty.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_explanation, null);
        ViewGroup explanationList = (ViewGroup) view.findViewById(R.id.explanation_list);
        View emptyView = view.findViewById(R.id.explanation_empty);

        // The empty view is set explicitly in both branches, so the layout's own default
        // visibility does not matter.
        if (mExplanations == null || mExplanations.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            // The engine is fetched once per dialog build. Each wrapper is created against
            // explanationList as parent, gets initView and then fillView, and only then is
            // appended, so list order is screen order.
            QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
            for (Explanation explanation : mExplanations) {
                ExplanationViewWrapper wrapper = quizViewEngine.createExplanationViewWrapper(explanation,
                        explanationList, mQuizConfiguration);
                wrapper.initView();
                wrapper.fillView();
                explanationList.addView(wrapper.getView());
            }
        }

        // A null listener on OK means the press only dismisses the dialog; nothing is reported
        // back.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_explanation_title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
