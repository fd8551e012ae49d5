package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.feedget.rating.R;

import java.lang.ref.WeakReference;

/**
 * {@link android.support.v4.app.DialogFragment} used to display the result of a comment
 */
public class CommentResultDialogFragment extends DialogFragment implements
        View.OnClickListener {

    /**
     * Tag for logs
     */
    public static final String TAG = CommentResultDialogFragment.class
            .getSimpleName();

    /**
     * INTENT EXTRA that stores whether to the dialog can be dismissed on touch
     * outside
     */
    public static final String EXTRA_CANCEL_DISABLED = "com.cyvivik.feedget.rating.EXTRA_CANCEL_DISABLED";


    /**
     * Int key holding the string resource id of the error. When absent, -1 selects the success
     * layout.
     */
    public static final String EXTRA_ERROR_RES_ID = "com.cyvivik.feedget.rating.EXTRA_ERROR_RES_ID";


    /**
     * Stores whether the user can dismiss the
     * {@link CommentResultDialogFragment} if he touches outside its bounds
     */
    protected boolean mAllowCancelOnTouchOutside = false;

    /**
     * String res id of the error message, -1 on success
     */
    protected int mErrorResId = -1;

    /**
     * Title image representing the result
     */
    private ImageView mTitleImage;

    /**
     * Title text of the dialog
     */
    private TextView mTitleText;

    /**
     * Message text of the dialog
     */
    private TextView mMessageText;


    /**
     * Close button
     */
    private Button mClose;

    /**
     * Valid button
     */
    private Button mValid;


    /**
     * Weak reference to the listener to avoid a memory leak
     */
    private WeakReference<CommentDialogFragmentListener> mListener;

    /**
     * @param listener {@link com.cyvivik.feedget.rating.ui.CommentResultDialogFragment.CommentDialogFragmentListener}
     *                 to be called when a button is pressed
     */
    public void setListener(CommentDialogFragmentListener listener) {
        mListener = new WeakReference<CommentDialogFragmentListener>(listener);
    }

    /**
     * @param args that contain arguments for the dialog
     * @return new instance of a CommentResultDialogFragment
     */
    public static CommentResultDialogFragment newInstance(Bundle args) {
        CommentResultDialogFragment fragmentCommentDialog = new CommentResultDialogFragment();
        fragmentCommentDialog.setArguments(args);
        return fragmentCommentDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, which is why onDestroyView clears the dismiss
        // message.
        setRetainInstance(true);
        final Bundle infoBundle = getArguments();
        if (infoBundle != null) {
            mAllowCancelOnTouchOutside = infoBundle
                    .getBoolean(EXTRA_CANCEL_DISABLED); // cancel touch outside
            // disabled
            mErrorResId = infoBundle.getInt(EXTRA_ERROR_RES_ID, -1);
        }

        // A saved state overrides the arguments. Missing keys keep the values read from the
        // arguments.
        if (savedInstanceState != null) {
            mAllowCancelOnTouchOutside = savedInstanceState
                    .getBoolean(EXTRA_CANCEL_DISABLED, mAllowCancelOnTouchOutside);
            mErrorResId = savedInstanceState.getInt(EXTRA_ERROR_RES_ID, mErrorResId);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_dialog_comment_result,
                container, false);
        if (v != null) {
            getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

            // Horizontal layout
            final View viewTitle = v.findViewById(R.id.dialog_title_layout);
            if (viewTitle != null) {
                viewTitle.getBackground().setColorFilter(
                        getResources().getColor(R.color.bkg_dialog_title),
                        PorterDuff.Mode.SRC_ATOP);
            }

            // Set content views
            mTitleImage = (ImageView) v.findViewById(R.id.dialog_title_iv);
            mTitleText = (TextView) v.findViewById(R.id.dialog_title_tv);
            mMessageText = (TextView) v.findViewById(R.id.dialog_message_tv);

            mClose = (Button) v.findViewById(R.id.dialog_btn_negative);
            mValid = (Button) v.findViewById(R.id.dialog_btn_positive);

            if (mValid != null) {
                mValid.setOnClickListener(this);
            }

            if (mClose != null) {
                mClose.setOnClickListener(this);
            }
            // Must run after the views are bound, because it writes into them. Views that are
            // absent are skipped.
            refreshUi();

        }
        return v;
    }

    private void refreshUi() {
        // -1 is the only value that means success. Any other value is used as a string resource
        // id, so it must exist or getString throws Resources.NotFoundException.
        if (mErrorResId == -1) {
            if (mTitleImage != null)
                mTitleImage.setImageResource(R.drawable.picto_smiley_happy);
            if (mTitleText != null)
                mTitleText.setText(R.string.dialog_comment_reuslt_success_title);
            if (mMessageText != null)
                mMessageText.setText(R.string.dialog_comment_reuslt_success_message);
        } else {

            if (mTitleImage != null)
                mTitleImage.setImageResource(R.drawable.picto_smiley_not_happy);
            if (mTitleText != null)
                mTitleText.setText(R.string.dialog_comment_reuslt_failed_title);
            if (mMessageText != null)
                mMessageText.setText(getString(R.string.dialog_comment_reuslt_failed_message,getString(mErrorResId)));

        }
    }

    /**
     * Unlike CommentDialogFragment, cancelling here always takes the negative path and ignores
     * EXTRA_CANCEL_DISABLED.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        onNegativeClick();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.dialog_btn_negative) {
            onNegativeClick();
        } else if (id == R.id.dialog_btn_positive) {
            onPositiveClick();
        }
    }

    /**
     * The listener is only called when attached, but the dialog is always dismissed.
     */
    private void onNegativeClick() {
        if (getActivity() != null && !isDetached()) {
            if (mListener != null && mListener.get() != null) {
                mListener.get().onCloseClick(getTag());
            }
        }
        dismiss();
    }

    /**
     * Unlike CommentDialogFragment's positive button, this one always dismisses after notifying.
     */
    private void onPositiveClick() {
        if (getActivity() != null && !isDetached()) {

            if (mListener != null && mListener.get() != null) {
                mListener.get().onValidClick(getTag());
            }
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Clear the dismiss message so the retained dialog is not dismissed
        // along with its view
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Interface used to notify the Activity which hosts the Dialog when a
     * button is pressed
     */
    public interface CommentDialogFragmentListener {
        /**
         * This interface is separate from CommentDialogFragment.CommentDialogFragmentListener
         * despite the same name and methods. A host must implement each one to get both dialogs'
         * events.
         */
        void onCloseClick(String dialogTag);

        void onValidClick(String dialogTag);
    }
}
