package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPartHoleInfo;
import com.cyvivik.feedget.learning.model.SubQuestionQcmHole;
import com.cyvivik.feedget.learning.ui.SubQuestionQcmHoleDialogFragment;
import com.cyvivik.feedget.learning.ui.views.SubQuestionEditText;
import com.cyvivik.feedget.learning.ui.views.SubQuestionTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the title of a Holes, QCMHoles or Puzzle sub question, cut at each hole key of the quiz view
 * engine, into the parent view: the text parts, and between them a field to type (Holes), a field
 * to pick an answer in (QCMHoles, through SubQuestionQcmHoleDialogFragment) or the number of the
 * puzzle place (Puzzle). Holes are numbered from 0 in title order; a hole is filled by the answers
 * of the same hole index, which get the text of the hole as user input. Other display types show
 * their title elsewhere, and nothing is added for them.
 */
public class SubQuestionHoleViewWrapper implements SubQuestionQcmHoleDialogFragment.SubQuestionQcmHoleDialogFragmentListener {

    public interface OnSubQuestionHoleViewListener {
        void onAfterSubQuestionHoleTextChanged(SubQuestionHoleViewWrapper sender, SubQuestion subQuestion);

        void onSubQuestionHoleItemSelected(SubQuestionHoleViewWrapper sender, SubQuestion subQuestion, int selectedIndex);

        void onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper sender, SubQuestionQcmHole subQuestion, SubQuestionPartHoleInfo infoHole);
    }

    protected final SubQuestion mSubQuestion;
    protected final ViewGroup mParent;
    protected final QuizConfiguration mQuizConfiguration;

    protected OnSubQuestionHoleViewListener mListener;

    /**
     * The hole views, by hole index.
     */
    protected final List<TextView> mHoleViews = new ArrayList<TextView>();

    public SubQuestionHoleViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
        mSubQuestion = subQuestion;
        mParent = parent;
        mQuizConfiguration = quizConfiguration;
    }

    public void setSubQuestionHoleListener(OnSubQuestionHoleViewListener listener) {
        mListener = listener;
    }

    /**
     * Adds the title parts and the holes, each hole showing the input already given for it.
     */
    public void fillView() {
        SubQuestion.DisplayType displayType = mSubQuestion.getDisplayType();
        if (displayType != SubQuestion.DisplayType.Holes && displayType != SubQuestion.DisplayType.QCMHoles
                && displayType != SubQuestion.DisplayType.Puzzle) {
            return;
        }
        mParent.setVisibility(View.VISIBLE);
        Context ctx = mParent.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);
        String title = mSubQuestion.getTitle();
        String holeKeyExpression = KTLearningApplication.getInstance().getQuizViewEngine()
                .getSubQuestionFieldKeyLowerCaseRegularExpression(displayType);
        Matcher matcher = Pattern.compile(holeKeyExpression, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(title);

        int textStart = 0;
        while (matcher.find()) {
            addTextPart(inflater, title.substring(textStart, matcher.start()));
            addHole(inflater, mHoleViews.size());
            textStart = matcher.end();
        }
        addTextPart(inflater, title.substring(textStart));
    }

    protected void addTextPart(LayoutInflater inflater, String text) {
        if (!TextUtils.isEmpty(text.trim())) {
            TextView textView = (TextView) inflater.inflate(R.layout.view_hole_text, mParent, false);
            textView.setText(text.trim());
            mParent.addView(textView);
        }
    }

    protected void addHole(LayoutInflater inflater, final int holeIndex) {
        SubQuestion.DisplayType displayType = mSubQuestion.getDisplayType();
        boolean isEditable = !mQuizConfiguration.isReadOnly() && !mSubQuestion.isValidated();
        TextView holeView;
        if (displayType == SubQuestion.DisplayType.Holes) {
            holeView = (TextView) inflater.inflate(R.layout.view_hole_input, mParent, false);
            holeView.setText(getHoleInput(holeIndex));
            if (isEditable) {
                holeView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        setHoleInput(holeIndex, s.toString());
                        if (mListener != null) {
                            mListener.onAfterSubQuestionHoleTextChanged(SubQuestionHoleViewWrapper.this, mSubQuestion);
                        }
                    }
                });
            }
        } else if (displayType == SubQuestion.DisplayType.QCMHoles) {
            holeView = (TextView) inflater.inflate(R.layout.view_hole_choice, mParent, false);
            holeView.setText(getHoleInput(holeIndex));
            if (isEditable && mSubQuestion instanceof SubQuestionQcmHole) {
                holeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null && !mSubQuestion.isValidated()) {
                            mListener.onSubQuestionQCMHoleClick(SubQuestionHoleViewWrapper.this,
                                    (SubQuestionQcmHole) mSubQuestion, new SubQuestionPartHoleInfo(holeIndex));
                        }
                    }
                });
            }
        } else {
            // Puzzle: the pieces are placed by SubQuestionPuzzleViewWrapper, whose places have the
            // same numbers.
            holeView = (TextView) inflater.inflate(R.layout.view_hole_choice, mParent, false);
            holeView.setText(String.valueOf(holeIndex + 1));
        }
        holeView.setEnabled(isEditable);
        mHoleViews.add(holeView);
        mParent.addView(holeView);
    }

    /**
     * @return the input of the first answer of the hole that has one, else null
     */
    protected String getHoleInput(int holeIndex) {
        for (Answer answer : mSubQuestion.getAnswers()) {
            if (answer.getHoleIndex() == holeIndex && answer.getUserInput() != null) {
                return answer.getUserInput();
            }
        }
        return null;
    }

    /**
     * Gives the text to every answer of the hole; a choice answer is chosen when its content is
     * that text.
     */
    protected void setHoleInput(int holeIndex, String input) {
        for (Answer answer : mSubQuestion.getAnswers()) {
            if (answer.getHoleIndex() == holeIndex) {
                answer.setUserInput(input);
                SubQuestion.Type type = mSubQuestion.getType();
                if ((type == SubQuestion.Type.ExclusifChoice || type == SubQuestion.Type.MultipleChoice)
                        && answer.isChoosen() != TextUtils.equals(answer.getContent(), input)) {
                    answer.toggleIsChoosen();
                }
            }
        }
    }

    /**
     * Writes the typed holes into the model before the sub question is validated; picked holes
     * are written as soon as they are picked.
     */
    public void validateSubQuestion() {
        if (mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Holes) {
            for (int holeIndex = 0; holeIndex < mHoleViews.size(); holeIndex++) {
                setHoleInput(holeIndex, mHoleViews.get(holeIndex).getText().toString());
            }
        }
    }

    /**
     * Marks each hole right or wrong and locks it. A hole is right when one of its valid answers
     * matches its input and none of its wrong answers does.
     */
    public void displayError() {
        if (mSubQuestion.getDisplayType() == SubQuestion.DisplayType.Puzzle) {
            return;
        }
        for (int holeIndex = 0; holeIndex < mHoleViews.size(); holeIndex++) {
            boolean hasValidAnswer = false;
            boolean hasWrongAnswer = false;
            for (Answer answer : mSubQuestion.getAnswers()) {
                if (answer.getHoleIndex() == holeIndex && answer.isSelected()) {
                    if (answer.isValidAnswer()) {
                        hasValidAnswer = true;
                    } else {
                        hasWrongAnswer = true;
                    }
                }
            }
            boolean isRight = hasValidAnswer && !hasWrongAnswer;
            TextView holeView = mHoleViews.get(holeIndex);
            holeView.setEnabled(false);
            holeView.setOnClickListener(null);
            if (holeView instanceof SubQuestionEditText) {
                ((SubQuestionEditText) holeView).setSubQuestionState(isRight, !isRight);
            } else if (holeView instanceof SubQuestionTextView) {
                ((SubQuestionTextView) holeView).setSubQuestionState(isRight, !isRight);
            }
        }
    }

    /**
     * The answer picked in the dialog fills its hole.
     */
    @Override
    public void onItemSelected(SubQuestionPartHoleInfo hole, String selectedText) {
        int holeIndex = hole.getIndexHole();
        if (holeIndex >= 0 && holeIndex < mHoleViews.size() && !mSubQuestion.isValidated()) {
            mHoleViews.get(holeIndex).setText(selectedText);
            setHoleInput(holeIndex, selectedText);
            if (mListener != null) {
                mListener.onSubQuestionHoleItemSelected(this, mSubQuestion, holeIndex);
            }
        }
    }
}
