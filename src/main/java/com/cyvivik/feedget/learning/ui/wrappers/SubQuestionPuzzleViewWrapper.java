/*
 * Shows a puzzle sub question as place views inside an inflated container, keeping mPieces (the
 * on-screen answer order) in sync with the answers' user inputs. initView must run before
 * fillView, which restores the saved order, creates one place per piece and, when editable, writes
 * the order back. onClick swaps two pieces, rebinds both places, rewrites the inputs and notifies
 * the listener. displayError grades each place against the first answer of that hole index and
 * locks it.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.model.SubQuestionPuzzle;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.views.SubQuestionTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Puzzle sub question: its answers are pieces shown in numbered places, first in answer order. A
 * tap on a piece picks it, a tap on another piece swaps the two. The piece at place i is the user
 * input of the answers of hole index i, so an answer is right when it stands at the place of its
 * hole index.
 */
public class SubQuestionPuzzleViewWrapper implements View.OnClickListener {

    /**
     * Called after each completed swap, with the view of the second place tapped.
     */
    public interface OnSubQuestionPuzzleViewListener {
        void onSubQuestionPuzzleAnswerChanged(SubQuestionPuzzleViewWrapper sender, SubQuestionPuzzle puzzle, View image);
    }

    /**
     * The picked place keeps this alpha until the next tap; it returns to full opacity on a swap,
     * a cancel or grading.
     */
    protected static final float PICKED_PIECE_ALPHA = 0.5f;

    protected final SubQuestion mSubQuestion;
    protected final ViewGroup mParent;
    protected final QuizConfiguration mQuizConfiguration;

    protected OnSubQuestionPuzzleViewListener mListener;

    protected ViewGroup mPuzzleView;

    /**
     * The piece at each place.
     */
    protected final List<Answer> mPieces = new ArrayList<Answer>();
    /**
     * Place views are kept in place order, so a clicked view's index in this list is its place.
     */
    protected final List<View> mPlaceViews = new ArrayList<View>();

    /**
     * Place of the picked piece, -1 when none is picked.
     */
    protected int mPickedPlace = -1;

    public SubQuestionPuzzleViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
        mSubQuestion = subQuestion;
        mParent = parent;
        mQuizConfiguration = quizConfiguration;
    }

    public void setSubQuestionPuzzleViewListener(OnSubQuestionPuzzleViewListener listener) {
        mListener = listener;
    }

    public void initView() {
        // Inflated without attaching, so the caller must add getView() to a parent itself.
        mPuzzleView = (ViewGroup) LayoutInflater.from(mParent.getContext()).inflate(R.layout.view_puzzle, mParent, false);
    }

    /**
     * Puts back the pieces where the user left them, when the inputs saved allow it.
     */
    public void fillView() {
        if (mPuzzleView == null) {
            throw new IllegalStateException("mPuzzleView should be initialized by calling initView() method");
        }
        restorePieces();
        boolean isEditable = isEditable();
        LayoutInflater inflater = LayoutInflater.from(mPuzzleView.getContext());
        for (int place = 0; place < mPieces.size(); place++) {
            View placeView = inflater.inflate(R.layout.view_puzzle_piece, mPuzzleView, false);
            bindPiece(placeView, place);
            if (isEditable) {
                // In read-only mode or after validation the places get no click listener, so
                // nothing can be picked.
                placeView.setOnClickListener(this);
            }
            mPlaceViews.add(placeView);
            mPuzzleView.addView(placeView);
        }
        // The places count from the start, before any move.
        if (isEditable) {
            writePieces();
        }
    }

    public View getView() {
        return mPuzzleView;
    }

    protected boolean isEditable() {
        return !mQuizConfiguration.isReadOnly() && !mSubQuestion.isValidated();
    }

    /**
     * Rebuilds the saved order. For places 0, 1, and so on, it takes the first non-null input
     * among answers of that hole index and matches it to an unused answer with that content. The
     * first place without an input or a match stops the scan, and the plain answer order is used
     * instead. Example: answers A, B, C with place inputs C, A, B restore as C, A, B; if place 1
     * had no input, the order falls back to A, B, C.
     */
    protected void restorePieces() {
        List<Answer> answers = mSubQuestion.getAnswers();
        List<Answer> remaining = new ArrayList<Answer>(answers);
        List<Answer> restored = new ArrayList<Answer>();
        for (int place = 0; place < answers.size(); place++) {
            String input = null;
            for (Answer answer : answers) {
                if (answer.getHoleIndex() == place && answer.getUserInput() != null) {
                    input = answer.getUserInput();
                    break;
                }
            }
            Answer piece = null;
            for (Answer answer : remaining) {
                if (input != null && TextUtils.equals(answer.getContent(), input)) {
                    piece = answer;
                    break;
                }
            }
            if (piece == null) {
                break;
            }
            // Removing the match lets two answers with equal content fill two places instead of
            // one answer being used twice.
            remaining.remove(piece);
            restored.add(piece);
        }
        mPieces.clear();
        mPieces.addAll(restored.size() == answers.size() ? restored : answers);
    }

    protected void bindPiece(View placeView, int place) {
        Answer piece = mPieces.get(place);
        Context ctx = placeView.getContext();
        TextView textView = (TextView) placeView.findViewById(R.id.puzzle_piece_text);
        // The shown place number is 1-based, and a null content shows as an empty string.
        textView.setText(ctx.getString(R.string.puzzle_piece, place + 1,
                piece.getContent() == null ? "" : piece.getContent()));

        ViewGroup mediasView = (ViewGroup) placeView.findViewById(R.id.puzzle_piece_medias);
        // Cleared first because a swap rebinds the same place view, which would otherwise keep the
        // previous piece's medias.
        mediasView.removeAllViews();
        QuizViewEngine quizViewEngine = KTLearningApplication.getInstance().getQuizViewEngine();
        for (Media media : piece.getMedias()) {
            MediaViewWrapper mediaViewWrapper = quizViewEngine.createMediaViewWrapper(media, mediasView, mQuizConfiguration);
            mediaViewWrapper.initView();
            mediaViewWrapper.fillView();
            mediasView.addView(mediaViewWrapper.getView());
        }
    }

    /**
     * Gives each answer the content of the piece standing at the place of its hole index; a choice
     * answer is chosen when that piece is its own content.
     */
    protected void writePieces() {
        SubQuestion.Type type = mSubQuestion.getType();
        for (Answer answer : mSubQuestion.getAnswers()) {
            int place = answer.getHoleIndex();
            // A hole index outside the places gets a null input; for choice types, that leaves the
            // answer unchosen unless its own content is also null.
            String input = (place >= 0 && place < mPieces.size()) ? mPieces.get(place).getContent() : null;
            answer.setUserInput(input);
            // Toggles only when the chosen flag disagrees with the match, so the flag ends equal
            // to whether the piece at its place is this answer's own content.
            if ((type == SubQuestion.Type.ExclusifChoice || type == SubQuestion.Type.MultipleChoice)
                    && answer.isChoosen() != TextUtils.equals(answer.getContent(), input)) {
                answer.toggleIsChoosen();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views not created by fillView give -1 and are ignored, as are clicks once the puzzle is
        // read-only or validated.
        int place = mPlaceViews.indexOf(v);
        if (place == -1 || !isEditable()) {
            return;
        }
        if (mPickedPlace == -1) {
            mPickedPlace = place;
            v.setAlpha(PICKED_PIECE_ALPHA);
        } else {
            int pickedPlace = mPickedPlace;
            mPickedPlace = -1;
            mPlaceViews.get(pickedPlace).setAlpha(1f);
            // Tapping the picked place again only cancels the pick; only two different places
            // swap, rebind and rewrite the inputs.
            if (pickedPlace != place) {
                Answer pickedPiece = mPieces.get(pickedPlace);
                mPieces.set(pickedPlace, mPieces.get(place));
                mPieces.set(place, pickedPiece);
                bindPiece(mPlaceViews.get(pickedPlace), pickedPlace);
                bindPiece(v, place);
                writePieces();
                if (mListener != null) {
                    // The cast relies on this wrapper being built for a SubQuestionPuzzle; v is
                    // the second place tapped.
                    mListener.onSubQuestionPuzzleAnswerChanged(this, (SubQuestionPuzzle) mSubQuestion, v);
                }
            }
        }
    }

    /**
     * Marks each place right when it holds the piece of its hole index, and locks the pieces. When
     * animated, the first wrong place is scrolled to.
     */
    public void displayError(boolean isAnimated, QuestionScrollView container) {
        boolean isFirstWrong = true;
        for (int place = 0; place < mPlaceViews.size(); place++) {
            // The expected content comes from the first answer with this hole index; a place with
            // no such answer expects null, which only a piece with null content matches.
            String expected = null;
            for (Answer answer : mSubQuestion.getAnswers()) {
                if (answer.getHoleIndex() == place) {
                    expected = answer.getContent();
                    break;
                }
            }
            boolean isRight = TextUtils.equals(mPieces.get(place).getContent(), expected);
            View placeView = mPlaceViews.get(place);
            // Removing the listener and resetting the alpha locks the place and undoes any dimmed
            // pick.
            placeView.setOnClickListener(null);
            placeView.setAlpha(1f);
            View textView = placeView.findViewById(R.id.puzzle_piece_text);
            if (textView instanceof SubQuestionTextView) {
                ((SubQuestionTextView) textView).setSubQuestionState(isRight, !isRight);
            }
            // The flag is cleared even when no scroll happens, so a later wrong place never
            // scrolls; a null container skips the scroll.
            if (!isRight && isFirstWrong) {
                isFirstWrong = false;
                if (isAnimated && container != null) {
                    container.scrollTo(placeView);
                }
            }
        }
        mPickedPlace = -1;
    }
}
