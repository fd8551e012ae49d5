package com.cyvivik.feedget.learning.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ListView;

import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.ui.adapter.SubQuestionQcmHoleAdapter;

import java.util.ArrayList;

/**
 * Dialog fragment to choose an answer for a hole of a question
 * 
 */
public class SubQuestionQcmHoleDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
	

	/**
	 * Fragment listener
	 */
	public interface SubQuestionQcmHoleDialogFragmentListener {

		/**
		 * Call when the user tap on an item
		 * 
		 * @param hole
		 *            The hole clicked
		 * @param selectedText
		 *            The selected answer
		 */
		void onItemSelected(SubQuestionPartHoleInfo hole, String selectedText);

	}
	/**
	 * Also the FragmentManager tag, so at most one instance is found and reused per activity.
	 */
	public static final String TAG = SubQuestionQcmHoleDialogFragment.class.getSimpleName();
	/**
	 * Key used in arguments to store hole info
	 */
	protected static final String EXTRA_INDEX_HOLE = "com.cyvivik.feedget.learning.EXTRA_INDEX_HOLE";

	/**
	 * key used to store the answers in the saved state
	 */
	protected static final String STATE_ANSWER = "com.cyvivik.feedget.learning.STATE_ANSWER";

	protected ArrayList<String> mAnswers;
	protected SubQuestionQcmHoleAdapter mAdapter;
	protected ListView mListView;

	/**
	 * hole information
	 */
	protected SubQuestionPartHoleInfo mHoleInfo;

	/**
	 * dialog listener
	 */
	protected SubQuestionQcmHoleDialogFragmentListener mListener;

	/**
	 * Shows a new Dialog from the activity of the given fragment
	 * 
	 * @param source
	 *            The source fragment
	 * @param hole
	 *            the hole information. can't be null.
	 * @param answers
	 *            the list of answers to display.
	 * @return The newly created dialogFragment, null if it could not be shown
	 */
	public static SubQuestionQcmHoleDialogFragment showDialog(Fragment source,
			SubQuestionPartHoleInfo hole, ArrayList<Answer> answers) {

		SubQuestionQcmHoleDialogFragment fragment = null;

		if (source != null && !source.isDetached()) {
			FragmentActivity activity = source.getActivity();
			if (activity != null) {
				fragment = showDialog(activity, hole, answers);
			}
		}

		return fragment;

	}

	/**
	 * Shows a new Dialog
	 * 
	 * @param source
	 *            The source activity
	 * @param hole
	 *            the hole information. can't be null.
	 * @param answers
	 *            the list of available answers to display
	 * 
	 * @return The newly created dialogFragment, null if it could not be shown
	 */
	public static SubQuestionQcmHoleDialogFragment showDialog(FragmentActivity source,
			SubQuestionPartHoleInfo hole, ArrayList<Answer> answers) {

		SubQuestionQcmHoleDialogFragment dialogFragment = null;
		if (source == null) {
			return dialogFragment;
		}

		FragmentManager fm = source.getSupportFragmentManager();

		// An existing dialog is reused. If it is already added, the method returns null and the
		// new answers are not applied.
		dialogFragment = (SubQuestionQcmHoleDialogFragment) fm.findFragmentByTag(TAG);

		if (dialogFragment == null) {
			// Only the hole goes into the arguments. Answers live in the field, and survive
			// recreation only through onSaveInstanceState.
			dialogFragment = SubQuestionQcmHoleDialogFragment.newInstance(hole);
		}
		
		if (!source.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()) {
			// Answers must be set before show, because onStart hands mAnswers to the adapter.
			dialogFragment.fillAnswers(answers, hole);
			dialogFragment.show(fm, TAG);
		} else {
			dialogFragment = null;
		}

		return dialogFragment;
	}

	/**
	 * Create a new fragment
	 * 
	 * @param hole
	 *            information about the hole linked to this dialog
	 * 
	 * @return the newly created fragment
	 */
	public static SubQuestionQcmHoleDialogFragment newInstance(SubQuestionPartHoleInfo hole) {
		SubQuestionQcmHoleDialogFragment fragment = new SubQuestionQcmHoleDialogFragment();

		Bundle args = new Bundle();

		/* the hole linked to this dialog */
		args.putParcelable(EXTRA_INDEX_HOLE, hole);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The adapter is created here, after onCreate and before onStart calls fillList.
		mAdapter = new SubQuestionQcmHoleAdapter(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setAdapter(mAdapter, this);
		return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		init(args);
	}

	/**
	 * init the component, using the hole linked to this dialog sent in the arguments
	 * 
	 * @param args
	 *            the arguments
	 */
	protected void init(Bundle args) {
		if (args != null) {
			mHoleInfo = args.getParcelable(EXTRA_INDEX_HOLE);

			// Missing arguments skip this check and leave mHoleInfo null. Present arguments
			// without a hole throw.
			if (mHoleInfo == null) {
				throw new IllegalArgumentException(
						"The index hole must be given throw the newInstance method");
			}
		}
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation fillAnswers is not called again, so the saved list is the only source
		// of answers.
		if(savedInstanceState != null){
			ArrayList<String> answers = savedInstanceState.getStringArrayList(STATE_ANSWER);
			setAnswers(answers);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		fillList();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// mAnswers may be null here if no answers were ever set.
		state.putStringArrayList(STATE_ANSWER,mAnswers);
	}

	/**
	 * Fill the List with all data
	 */
	protected void fillList() {
		mAdapter.swapAdapter(mAnswers);
	}

	/**
	 * Fill the answer list from all answers given.
	 * 
	 * @param answers
	 *            all the answers
	 * @param holeInfo
	 *            the hole linked to this dialog
	 */
	public void fillAnswers(ArrayList<Answer> answers, SubQuestionPartHoleInfo holeInfo) {

		// holeInfo and answers must both be non-null.
		int indexHole = holeInfo.getIndexHole();
		String value;
		ArrayList<String> answerString = new ArrayList<String>();

		for (Answer answer : answers) {

			//check the content
			value = answer.getContent();
			// Answers with null or empty content are dropped.
			if (!TextUtils.isEmpty(answer.getContent())) {
				//check the valid hole index
				if (indexHole == answer.getHoleIndex()) {
					answerString.add(value);
				}
			}
		}

		setAnswers(answerString);
	}

	/**
	 * set the answers
	 * 
	 * @param answers
	 *            the answers
	 */
	protected void setAnswers(ArrayList<String> answers) {
		// Compares references only, so an equal but distinct list still replaces the old one.
		if (mAnswers != answers) {
			mAnswers = answers;
		}
	}

	/**
	 * set the listener
	 * 
	 * @param listener
	 *            the listener. SubQuestionQcmHoleDialogFragmentListener
	 */
	public void setSubQuestionQcmHoleDialogFragmentListener(SubQuestionQcmHoleDialogFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mAdapter != null) {
			// which is the tapped position in the adapter.
			String selectedAnswer = mAdapter.getItem(which);
			
			if (selectedAnswer != null) {
				if (mListener != null) {
					mListener.onItemSelected(mHoleInfo, selectedAnswer);
				}
			}

			// The dialog closes on any tap while the adapter exists, even without a listener or a
			// selection.
			dismiss();
		}
	}

}
