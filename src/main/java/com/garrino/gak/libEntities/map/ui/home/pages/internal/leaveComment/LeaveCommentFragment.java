/*
 * Lets the user rate a point of interest on three range bars, write a comment, and send both to
 * the web service. onCreateView binds the views and wires the listeners, and onViewCreated reads
 * the point of interest id and recovers the sending dialog. The send button then hands the text
 * and converted marks to PointOfInterestCommenter, with this fragment as the callback. While the
 * post runs, a dialog is shown and the button is disabled; onPosted and onError dismiss it, and a
 * success leaves the screen at once or on the next onResume. The bars' pin indices also feed a
 * displayed global mark, averaged and rounded to halves.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.leaveComment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appyvet.rangebar.RangeBar;
import com.garrino.api.whatsAround.ws.model.responses.Comment;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.BottomSheetFragmentUtils;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PoiHelper;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;

/**
 * screen used to leave a comment.
 */
public class LeaveCommentFragment extends Fragment implements LeaveCommentCallback {
    /**
     * Bundle key written by buildBundle and read back in onViewCreated; both must use this same
     * constant.
     */
    private static final String POINT_OF_INTEREST_ID = "POINT_OF_INTEREST_ID";
    /**
     * Tag under which the sending dialog is added to the child fragment manager, so onViewCreated
     * can find it again after the view is rebuilt.
     */
    private static final String TAG_SENDING_DIALOG = "TAG_SENDING_DIALOG";

    private Toolbar toolbar;
    private View view;
    private RangeBar seekBarReception;
    private RangeBar seekBarQualityPriceRatio;
    private RangeBar seekBarInstructors;
    private TextView tvGlobalMark;
    private RatingBar ratingBar;
    private EditText editComment;
    private FloatingActionButton fabSend;
    private int pointOfInterestId;
    /**
     * Sending dialog shown while a post is in flight; null until one is shown or found by tag, and
     * dismissed by onPosted or onError.
     */
    private DialogFragment dialogFragment;
    /**
     * Set by onPosted when the post succeeds while this fragment is not resumed; onResume consumes
     * it to leave the screen at that point.
     */
    private boolean leaveOnResume;

    /**
     * Builds a bundle to send to the LeaveCommentFragment.
     *
     * @param pointOfInterestId the point of interest id to comment.
     * @return the bundle to send to the LeaveCommentFragment.
     */
    public static Bundle buildBundle(int pointOfInterestId) {
        // Callers pass the result to setArguments; onViewCreated reads the id back under
        // POINT_OF_INTEREST_ID.
        Bundle args = new Bundle();
        args.putInt(POINT_OF_INTEREST_ID, pointOfInterestId);

        return args;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_leave_comment, container, false);

        // bindViews must run first, because every later step reads the view fields it sets.
        bindViews(view);
        initListener();
        setRangeBarListeners();
        initGlobalMarkRatingBarColors();
        // Shows the global mark for the bars' starting positions before any change fires the range
        // bar listener.
        updateRatingGlobalMark();

        // Composed of a toolbar / a FAB.
        BottomSheetFragmentUtils.initActionBar(getActivity(), toolbar, R.string.leave_comment_title);

        return view;
    }

    /**
     * Sends a new comment, sends data to the web service
     */
    private void initSendClick() {
        // The click listener only calls this for a comment of non-zero length.
        String contentComment = editComment.getText().toString();

        // Mark calculated with the progress of Seekbar
        int receptionMark = PoiHelper.calculateReverseRating(seekBarReception.getRightIndex());
        int instructorsMark = PoiHelper.calculateReverseRating(seekBarInstructors.getRightIndex());
        int qualityPriceRatioMark = PoiHelper.calculateReverseRating(seekBarQualityPriceRatio.getRightIndex());

        // Passing this fragment as the callback means onPosted or onError reaches it on the main
        // thread; a new call drops any earlier pending post.
        PointOfInterestCommenter.postNewComment(this, pointOfInterestId, contentComment, receptionMark, instructorsMark,
                qualityPriceRatioMark);

        BottomSheetFragmentUtils.hideKeyboard(getActivity());

        // Shown after the post is started; the tag lets onViewCreated recover it after a
        // configuration change.
        dialogFragment = new LeaveCommentDialogFragment();
        dialogFragment.show(getChildFragmentManager(), TAG_SENDING_DIALOG);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bundle.getInt returns 0 when the key is absent, so the arguments must come from
        // buildBundle.
        pointOfInterestId = getArguments().getInt(POINT_OF_INTEREST_ID);
        setHasOptionsMenu(true);

        // The instance survives configuration changes, so the callback that posting holds keeps
        // pointing at live state. The sending dialog comes back as a new instance, looked up here.
        setRetainInstance(true);
        // Stays null when no post was in progress, since then no dialog was added under this tag.
        dialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag(TAG_SENDING_DIALOG);
        // Attaches the text watcher and editor listener to the freshly bound EditText each time
        // the view is created.
        showMenuItemonEdit();
    }

    //<editor-fold desc="Helpers">
    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        seekBarReception = (RangeBar) view.findViewById(R.id.seek_bar_reception);
        seekBarQualityPriceRatio = (RangeBar) view.findViewById(R.id.seek_bar_quality_price_ratio);
        seekBarInstructors = (RangeBar) view.findViewById(R.id.seek_bar_instructors);
        tvGlobalMark = (TextView) view.findViewById(R.id.tv_global_mark);
        ratingBar = (RatingBar) view.findViewById(R.id.global_mark_rating_bar);
        editComment = (EditText) view.findViewById(R.id.edit_comment);
        fabSend = (FloatingActionButton) view.findViewById(R.id.send_button);

    }

    private void initListener() {
        //Listener to perform the click of fabSend

        View.OnClickListener onFabToSendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only zero-length text is rejected; text made only of spaces passes and is sent.
                if (editComment.getText().length() == 0 || editComment.getText().toString().isEmpty()) {
                    Snackbar.make(view, getString(R.string.enter_comment), Snackbar.LENGTH_LONG).show();
                } else {
                    initSendClick();
                    // Disabling the button blocks a second post while this one runs; onError
                    // re-enables it.
                    fabSend.setClickable(false);
                }
            }
        };
        // Set a listener to the fabSend.
        fabSend.setOnClickListener(onFabToSendListener);
    }

    private void setRangeBarListeners() {
        // Trigger the listener when a seekBar value is updated.
        RangeBar.OnRangeBarChangeListener onRangeBarChangeListener = buildRangeBarChangeListener();

        // One shared listener serves all three bars, since any change recomputes the same global
        // mark.
        seekBarReception.setOnRangeBarChangeListener(onRangeBarChangeListener);
        seekBarQualityPriceRatio.setOnRangeBarChangeListener(onRangeBarChangeListener);
        seekBarInstructors.setOnRangeBarChangeListener(onRangeBarChangeListener);
    }

    @NonNull
    private RangeBar.OnRangeBarChangeListener buildRangeBarChangeListener() {
        return new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Update the Global Mark rating and value when one of the 3 seekBars have changed.
                updateRatingGlobalMark();
            }
        };
    }

    private float computeGlobalMark() {
        // Uses the raw right pin indices, not the converted marks sent by initSendClick. Example:
        // indices 3, 4 and 4 give 11 / 3 ≈ 3.67, which doubled is 7.33, rounds to 7 and halves to
        // 3.5.
        float globalMark = (seekBarReception.getRightIndex()
                + seekBarInstructors.getRightIndex()
                + seekBarQualityPriceRatio.getRightIndex()) / 3.0F;
        // Round at 0.5.
        return (float) Math.round(globalMark * 2) / 2;
    }

    private void updateRatingGlobalMark() {
        float globalMark = computeGlobalMark();

        ratingBar.setRating(globalMark);
        // Concatenation prints the float, so whole marks show as "4.0" and halves as "3.5".
        tvGlobalMark.setText(globalMark + "");
    }

    // Shows the send button only while the comment is not empty.
    private void showMenuItemonEdit() {
        // Returning true consumes every editor action, so keyboard action keys do nothing further
        // in this field.
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        };

        editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE hides the button but keeps its space in the layout.
                fabSend.setVisibility(!editComment.getText().toString().isEmpty() ? View.VISIBLE : View.INVISIBLE);
            }
        });

        editComment.setOnEditorActionListener(editorListener);
    }

    /**
     * Set the primary color as the fill color for the global mark rating bar.
     */
    private void initGlobalMarkRatingBarColors() {
        // Filled stars follow the configured theme's primary colour, and empty stars use a fixed
        // colour resource.
        int fullColor = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary();
        int emptyColor = ContextCompat.getColor(getContext(), R.color.rating_bar_empty);
        TintUtils.tintRatingBar(ratingBar, fullColor, emptyColor);
    }

    @Override
    public void onPosted(Comment comment) {
        // Runs on the main thread, because PointOfInterestCommenter observes results there.
        Toast.makeText(getContext(), R.string.comment_sent, Toast.LENGTH_LONG).show();
        // Allowing state loss lets the dialog close even when the result arrives after the
        // fragment's state was saved.
        dialogFragment.dismissAllowingStateLoss();
        // Leaves this screen once the comment is sent, or once it is back if it was stopped.
        if (isResumed()) {
            getActivity().onBackPressed();
        } else {
            leaveOnResume = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (leaveOnResume) {
            // Cleared before posting the back press, so a later resume does not leave the screen
            // again.
            leaveOnResume = false;
            // Posted, as the fragments are still being resumed here.
            view.post(new Runnable() {
                @Override
                public void run() {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public void onError() {
        // Same dismissal as in onPosted, but the screen stays open so the user can retry.
        dialogFragment.dismissAllowingStateLoss();
        // Re-enables the button that the click listener disabled, allowing another attempt.
        fabSend.setClickable(true);
        Snackbar.make(view, getString(R.string.sending_form_failed), Snackbar.LENGTH_LONG).show();
    }
}
