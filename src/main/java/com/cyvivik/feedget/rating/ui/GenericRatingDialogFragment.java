package com.cyvivik.feedget.rating.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvivik.feedget.rating.R;
import com.cyvivik.feedget.rating.RateClickListener;
import com.cyvivik.feedget.rating.models.KtRateConfig;

/**
 * {@link android.support.v4.app.DialogFragment} used to display the rating dialog
 */
public class GenericRatingDialogFragment extends DialogFragment {

    /**
     * Tag for logs
     */
    public static final String TAG = GenericRatingDialogFragment.class.getName();
    /**
     * Bundle key of the {@link KtRateConfig} argument
     */

    public static final String KEY_RATE_CONFIG = "rateConfig";

    /**
     * Maximum rating to comment
     */
    public static final int MAX_TO_COMMENT = 3;

    /**
     * Minimum rating to rate
     */
    public static final int MIN_TO_RATE = 4;

    /**
     * Image Header long picture of the dialog
     */
    private ImageView headerImage;

    /**
     * Rating bar of the dialog
     */
    private RatingBar ratingBar;

    /**
     * Listener for a comment click
     */
    protected RateClickListener mCommentBtListener;

    /**
     * Listener for a rate click
     */
    protected RateClickListener mRateBtListener;

    /**
     * Listener for a not now click
     */
    protected View.OnClickListener mNotNowBtListener;
    /**
     * Null when the arguments lack KEY_RATE_CONFIG. fillView would then throw.
     */
    private KtRateConfig config;
    private TextView titleDialog;

    /**
     * @return the rating dialog built from the {@link KtRateConfig} argument
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires arguments carrying a KtRateConfig under KEY_RATE_CONFIG. Null arguments throw
        // here.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Back and outside touches do nothing, so only the two buttons close the dialog.
        // AlertDialog dismisses after either button's handler runs.
        setCancelable(false);
        config = getArguments().getParcelable(KEY_RATE_CONFIG);

        // Inflated without a parent because AlertDialog attaches the view itself. The root layout
        // params are therefore ignored.
        final View customDialogView = getActivity().getLayoutInflater().inflate(R.layout.fragment_new_dialog_rating, null);

        // bindView must come before fillView, which writes into the bound views.
        bindView(customDialogView);
        fillView(config);

        setBtnListeners(builder);

        builder.setView(customDialogView);
        return builder.create();
    }

    private void setBtnListeners(AlertDialog.Builder builder) {
        builder.setPositiveButton(getString(R.string.validate_rating_dialog_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getRating is a float and the cast truncates it. A rating of 3.5 arrives as 3,
                // which is below MIN_TO_RATE.
                onRateClick(((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE),
                        (int) ratingBar.getRating());
            }
        }).setNegativeButton(getString(R.string.dialog_rate_neutral), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                onNotNowClick(((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
            }
        });
    }

    /**
     * AlertDialog buttons only exist once the dialog is shown, which happens in super.onStart. The
     * colours must be set after that call.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.positive_button_color));
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.negative_button_color));

    }

    @Override
    public void onDestroyView() {
        // Clear the dismiss message so the retained dialog is not dismissed along with its view
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    public void bindView(View currentView) {
        headerImage = (ImageView) currentView.findViewById(R.id.header_dialog);
        titleDialog = (TextView) currentView.findViewById(R.id.title_rating_dialog);
        ratingBar = (RatingBar) currentView.findViewById(R.id.dialog_rating_bar);

    }

    private void fillView(KtRateConfig config) {
        titleDialog.setText(config.getDialogTitle());
        headerImage.setImageResource(config.getHeaderResId());
        // Color.parseColor throws IllegalArgumentException for anything other than "#RRGGBB",
        // "#AARRGGBB" or a supported colour name.
        headerImage.setBackgroundColor(Color.parseColor(config.getBgHeaderColor()));
    }

    /**
     * @param onRateClickListener is called when the positive button is pressed
     */
    public void setOnRateClickListener(RateClickListener onRateClickListener) {
        // Listeners live only on this instance. A fragment recreated by the system has none until
        // they are set again.
        this.mRateBtListener = onRateClickListener;
    }

    /**
     * @param onCommentClickListener is not called by this dialog
     */
    public void setOnCommentClickListener(RateClickListener onCommentClickListener) {
        this.mCommentBtListener = onCommentClickListener;
    }

    /**
     * @param onNotNowClickListener is called when the negative button is pressed
     */
    public void setOnNotNowClickListener(View.OnClickListener onNotNowClickListener) {
        this.mNotNowBtListener = onNotNowClickListener;
    }

    /**
     * Calls the mRateBtListener with the view and the rate
     *
     * @param v will be passed to the mRateBtListener
     */
    public void onRateClick(View v, int rate) {
        // With no listener, the button just closes the dialog and nothing is reported.
        if (mRateBtListener != null) {
            mRateBtListener.onClick(v, rate);
        }
    }

    /**
     * Calls the mNotNowBtListener with the view
     *
     * @param v will be passed to the mNotNowBtListener
     */
    public void onNotNowClick(View v) {
        if (mNotNowBtListener != null) {
            mNotNowBtListener.onClick(v);
        }
    }
}
