/*
 * Shows a three-button rating prompt (never, not now, rate) in a dialog styled with
 * R.style.CustomDialog, and hands each button press to a listener that the host sets through the
 * three setters. The boolean argument under EXTRA_CANCEL_DISABLED is read in onCreate to decide
 * whether a touch outside cancels the dialog. It is read again in onCancel to decide whether a
 * cancel counts as a "not now" press. The instance is retained across configuration changes, so
 * the listeners and the flag stay while onCreateView rebuilds the view and buttons.
 */
package com.cyvivik.feedget.rating.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.rating.R;

public class RatingDialogFragment extends DialogFragment {

    public static final String EXTRA_CANCEL_DISABLED = "com.cyvivik.feedget.rating.EXTRA_CANCEL_DISABLED";

    public static final String  TAG                        = RatingDialogFragment.class.getSimpleName();

    protected View              mNeverBt;
    protected View              mNotNowBt;
    protected View              mRateBt;

    protected View.OnClickListener  mNeverBtListener;
    protected View.OnClickListener  mNotNowBtListener;
    protected View.OnClickListener  mRateBtListener;


    protected boolean           mAllowCancelOnTouchOutside = false;

    /**
     * The Bundle is expected to carry EXTRA_CANCEL_DISABLED; without arguments, touch-outside
     * cancel stays off and a cancel just dismisses.
     */
    public static RatingDialogFragment newInstance(Bundle agrs) {
        RatingDialogFragment f = new RatingDialogFragment();
        f.setArguments(agrs);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the listener fields, which are never written to a Bundle, alive across
        // rotation; onDestroyView relies on this flag too.
        setRetainInstance(true);
        Bundle b = getArguments();
        if (b != null) {
            mAllowCancelOnTouchOutside = b.getBoolean(EXTRA_CANCEL_DISABLED);
        }
        if (savedInstanceState != null) {
            // The argument value is the default, so a saved state without the key keeps what the
            // arguments gave.
            mAllowCancelOnTouchOutside = savedInstanceState.getBoolean(EXTRA_CANCEL_DISABLED, mAllowCancelOnTouchOutside);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialog_rating, container, false);
        // getDialog() is usable here because DialogFragment builds the dialog through
        // onCreateDialog before it inflates the content view.
        getDialog().setCanceledOnTouchOutside(mAllowCancelOnTouchOutside);

        //Change color of dialog title bar
        View viewTitle = v.findViewById(R.id.dialog_title_layout);
        if (viewTitle != null) {
            // SRC_ATOP tints the existing background drawable with the title color while keeping
            // its shape and transparency.
            viewTitle.getBackground().setColorFilter(getResources().getColor(R.color.bkg_dialog_title), PorterDuff.Mode.SRC_ATOP);
        }

        //Init btns
        mNeverBt = v.findViewById(R.id.dialog_btn_negative);
        // Each button goes through the public on*Click method, so a subclass override or a direct
        // call behaves the same as a tap.
        mNeverBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeverClick(v);
            }
        });

        mNotNowBt = v.findViewById(R.id.dialog_btn_neutral);
        mNotNowBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNotNowClick(v);
            }
        });

        mRateBt = v.findViewById(R.id.dialog_btn_positive);
        mRateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateClick(v);
            }
        });

        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // With arguments {EXTRA_CANCEL_DISABLED: false}, a back press reaches onNotNowClick(null);
        // with true, only the base cancel runs; with no arguments, the dialog is dismissed.
        if (getArguments() != null) {
            boolean cancelDisabled = getArguments().getBoolean(EXTRA_CANCEL_DISABLED);
            if (!cancelDisabled) {
                //Treat cancelling as a "NOT NOW" click
                onNotNowClick(null);
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // Keep a retained dialog from being dismissed when its view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void onNeverClick(View v) {
        if (mNeverBtListener != null) {
            mNeverBtListener.onClick(v);
        }
    }

    /**
     * v is null when this runs from onCancel, so a not-now listener must not rely on its view
     * argument.
     */
    public void onNotNowClick(View v) {
        if (mNotNowBtListener != null) {
            mNotNowBtListener.onClick(v);
        }
    }

    public void onRateClick(View v) {
        if (mRateBtListener != null) {
            mRateBtListener.onClick(v);
        }
    }

    /**
     * Listeners are read at click time, so they can be set before or after the dialog is shown.
     */
    public void setOnNeverClickListener(View.OnClickListener onNeverClickListener) {
        this.mNeverBtListener = onNeverClickListener;
    }

    public void setOnNotNowClickListener(View.OnClickListener onNotNowClickListener) {
        this.mNotNowBtListener = onNotNowClickListener;
    }

    public void setOnRateClickListener(View.OnClickListener onRateClickListener) {
        this.mRateBtListener = onRateClickListener;
    }
}
