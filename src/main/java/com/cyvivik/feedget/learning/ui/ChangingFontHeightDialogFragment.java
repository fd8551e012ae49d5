package com.cyvivik.feedget.learning.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.cyvivik.feedget.learning.R;

/**
 * Lets the user pick the text size of the lessons. Sizes are in tenths of the normal size (10 is
 * 100 %), as stored by PreferencesHelper. The pick goes to the target fragment, which implements
 * ChangingFontHeightDialogContract.
 */
public class ChangingFontHeightDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public interface ChangingFontHeightDialogContract {
        void onSelectedSize(int newFontSize);
    }

    public static final String TAG = ChangingFontHeightDialogFragment.class.getSimpleName();

    protected static final String EXTRA_CURRENT_SIZE = "com.cyvivik.feedget.learning.EXTRA_CURRENT_SIZE";

    protected static final int[] SIZES = {8, 10, 12, 14, 16, 18, 20};

    protected int mCurrentSize;

    /**
     * Shown in the fragment manager of the source, so the source can be set as target fragment.
     *
     * @return the dialog shown, or null when the source is detached or a dialog is already shown
     */
    public static ChangingFontHeightDialogFragment showDialog(Fragment source, int currentSize) {
        ChangingFontHeightDialogFragment dialog = null;
        if (source != null && !source.isDetached() && source.getActivity() != null) {
            FragmentManager fm = source.getFragmentManager();
            if (fm != null && fm.findFragmentByTag(TAG) == null) {
                dialog = newInstance(currentSize);
                dialog.show(fm, TAG);
            }
        }
        return dialog;
    }

    public static ChangingFontHeightDialogFragment newInstance(int currentSize) {
        ChangingFontHeightDialogFragment dialog = new ChangingFontHeightDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_CURRENT_SIZE, currentSize);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCurrentSize = args.getInt(EXTRA_CURRENT_SIZE, 10);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] labels = new String[SIZES.length];
        int checkedItem = -1;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = getString(R.string.text_size_percent, SIZES[i] * 10);
            if (SIZES[i] == mCurrentSize) {
                checkedItem = i;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_changing_font_height_title)
                .setSingleChoiceItems(labels, checkedItem, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < SIZES.length) {
            if (getTargetFragment() instanceof ChangingFontHeightDialogContract) {
                ((ChangingFontHeightDialogContract) getTargetFragment()).onSelectedSize(SIZES[which]);
            }
            dismiss();
        }
    }
}
