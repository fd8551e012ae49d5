package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.R;
import com.cyvivik.feedget.rating.services.CommentService;

import java.lang.ref.WeakReference;

/**
 * {@link android.support.v4.app.DialogFragment} used to display a comment dialog
 */
public class CommentDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Tag for logs
     */
    public static final String TAG = CommentDialogFragment.class.getSimpleName();

    /**
     * INTENT EXTRA that stores whether to the dialog can be dismissed on touch outside
     */
    public static final String EXTRA_CANCEL_DISABLED = "com.cyvivik.feedget.rating.EXTRA_CANCEL_DISABLED";


    /**
     * Stores whether the user can dismiss the {@link CommentDialogFragment} if he touches outside its bounds
     */
    protected boolean mAllowCancelOnTouchOutside = false;

    /**
     * Close button
     */
    private Button mClose;

    /**
     * Valid button
     */
    private Button mValid;

    /**
     * Comment EditText
     */
    private EditText mComment;
    /**
     * Mail EditText
     */
    private EditText mMail;

    /**
     * Loader View
     */
    private ProgressBar mLoader;

    /**
     * Weak reference to the listener to avoid a memory leak
     */
    private WeakReference<CommentDialogFragmentListener> mListener;

    /**
     * @param listener {@link com.cyvivik.feedget.rating.ui.CommentDialogFragment.CommentDialogFragmentListener} to be called when a button is pressed
     */
    public void setListener(CommentDialogFragmentListener listener) {
        // Only a weak reference is kept. The caller must hold its own strong reference, or the
        // callbacks silently stop once the listener is collected.
        mListener = new WeakReference<CommentDialogFragmentListener>(listener);
    }

    /**
     * @param args that contain arguments for the dialog
     * @return new instance of a CommentDialogFragment
     */
    public static CommentDialogFragment newInstance(Bundle args) {
        CommentDialogFragment fragmentCommentDialog = new CommentDialogFragment();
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
        // The instance survives configuration changes. onDestroyView clears the dismiss message so
        // the dialog is not closed when its view is torn down.
        setRetainInstance(true);
        final Bundle infoBundle = getArguments();
        if (infoBundle != null) {
            // Despite its name, this flag sets whether touching outside cancels the dialog. The
            // same key also decides, in onCancel, whether cancelling runs the close path.
            mAllowCancelOnTouchOutside = infoBundle.getBoolean(EXTRA_CANCEL_DISABLED); // cancel touch outside disabled
        }

        if (savedInstanceState != null) {
            // A saved state overrides the arguments. The argument value is kept when the key is
            // absent from it.
            mAllowCancelOnTouchOutside = savedInstanceState.getBoolean(EXTRA_CANCEL_DISABLED, mAllowCancelOnTouchOutside);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View v = inflater.inflate(R.layout.fragment_dialog_comment, container, false);
        if (v != null) {
            // Safe to call here because DialogFragment creates the dialog before it asks for the
            // content view.
            getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

            // Horizontal layout
            final View viewTitle = v.findViewById(R.id.dialog_title_layout);
            if (viewTitle != null) {
                // SRC_ATOP tints the background with bkg_dialog_title while keeping the drawable's
                // shape and transparency.
                viewTitle.getBackground().setColorFilter(getResources().getColor(R.color.bkg_dialog_title), PorterDuff.Mode.SRC_ATOP);
            }

            // Set content views
            mClose = (Button) v.findViewById(R.id.dialog_btn_neutral);
            mValid = (Button) v.findViewById(R.id.dialog_btn_positive);
            mComment = (EditText) v.findViewById(R.id.dialog_message_et);
            mMail = (EditText) v.findViewById(R.id.dialog_mail_et);
            mLoader = (ProgressBar) v.findViewById(R.id.dialog_loader);


            if (mValid != null) {
                mValid.setOnClickListener(this);
            }

            if (mClose != null) {
                mClose.setOnClickListener(this);
            }
        }
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // With arguments, cancelling runs the close path (listener plus saved user action) only
        // when EXTRA_CANCEL_DISABLED is false. Without arguments, it only dismisses.
        if (getArguments() != null) {
            final boolean cancelDisabled = getArguments().getBoolean(EXTRA_CANCEL_DISABLED);
            if (!cancelDisabled) {
                onNeutralClick();
            }
        } else {
            dismiss();
        }
    }


    @Override
    public void onDestroyView() {
        // Clear the dismiss message so the retained dialog is not dismissed along with its view
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }


    /**
     * Hands the comment and the mail to CommentService. The mail may be an empty string. Sends
     * nothing and returns false when there is no activity or the fragment is detached.
     */
    private boolean sendComment() {

        if (getActivity() != null && !isDetached()) {
            final Intent commentIntent = new Intent(getActivity(), CommentService.class);
            commentIntent.putExtra("com.cyvivik.esg.bachelor.EXTRA_ID_API", 1212191140);
            commentIntent.putExtra("com.cyvivik.feedget.rating.EXTRA_COMMENTS", getStringFromEt(mComment));
            commentIntent.putExtra("com.cyvivik.feedget.rating.EXTRA_MAIL", getStringFromEt(mMail));
            getActivity().startService(commentIntent);

            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.dialog_btn_neutral) {
            onNeutralClick();
        } else if (id == R.id.dialog_btn_positive) {
            onPositiveClick();
        }
    }


    private void onNeutralClick() {
        // The listener and the saved user action need an attached fragment, but dismiss() always
        // runs.
        if (getActivity() != null && !isDetached()) {
            if (mListener != null && mListener.get() != null) {
                mListener.get().onCloseClick(getTag());
            }
            // Same user-action code the renderer records for "not now".
            KTRating.saveUserAction(getActivity(), KTRating.LAST_ACTION_NOT_NOW);
        }
        dismiss();
    }

    /**
     * Never dismisses by itself. onValidClick fires even when checkComment fails, leaving the next
     * step to the listener.
     */
    private void onPositiveClick() {
        if (getActivity() != null && !isDetached()) {
            if (checkComment()) {
                sendComment();
            }

            if (mListener != null && mListener.get() != null) {
                mListener.get().onValidClick(getTag());
            }
        }
    }

    /**
     * Both checks always run, so errors can show on the comment and the mail at once.
     */
    private boolean checkComment() {
        boolean isCheck = true;
        final String comment = getStringFromEt(mComment);
        final String mail = getStringFromEt(mMail);
        if (!TextUtils.isEmpty(comment)) {
            int minChar = getResources().getInteger(R.integer.min_character_to_rate);
            // With a minimum of 10, a 9-character comment fails and gets an error. An empty
            // comment fails without any error message.
            if (comment.length() < minChar) {
                isCheck = false;
                mComment.setError(getString(R.string.dialog_comment_message_error_min, minChar));
            }
        } else {
            isCheck = false;
        }

        // An empty mail is accepted. A non-empty one must match Patterns.EMAIL_ADDRESS.
        if (!TextUtils.isEmpty(mail)) {
            if (!checkEmail(mail)) {
                isCheck = false;
                mMail.setError(getString(R.string.dialog_comment_mail_error));
            }
        }

        return isCheck;
    }

    /**
     * Only makes the loader visible. This class never hides it again.
     */
    public void showLoading() {

        if (mLoader != null) {
            mLoader.setVisibility(View.VISIBLE);
        }

    }


    /**
     * @param editText {@link android.widget.EditText} to get the text from
     * @return the {@link android.widget.EditText} content or an empty String
     */
    private String getStringFromEt(EditText editText) {
        // Never returns null. A missing view or empty text both give "".
        String text = "";
        if (editText != null) {
            final Editable edt = editText.getText();
            if (!TextUtils.isEmpty(edt)) {
                text = edt.toString();
            }
        }
        return text;
    }

    /**
     * @param editText {@link android.widget.EditText} to set the text
     * @param text     the {@link android.widget.EditText} text to set
     */
    private void setStringFromEt(EditText editText, String text) {
        // Null or empty text leaves the current content unchanged. A null view is ignored.
        if (editText != null) {
            if (!TextUtils.isEmpty(text)) {
                editText.setText(text);
            }
        }
    }

    /**
     * @param email String to check whether it is an email
     * @return true if the String is a valid email
     */
    private boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Interface used to notify the Activity which hosts the Dialog when a button is pressed
     */
    public interface CommentDialogFragmentListener {
        /**
         * dialogTag is the fragment's tag from getTag(), so it is null if the dialog was shown
         * without one.
         */
        void onCloseClick(String dialogTag);

        void onValidClick(String dialogTag);
    }
}
