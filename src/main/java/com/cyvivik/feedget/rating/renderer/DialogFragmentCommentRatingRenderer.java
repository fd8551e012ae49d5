package com.cyvivik.feedget.rating.renderer;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.RateClickListener;
import com.cyvivik.feedget.rating.models.KtRateConfig;
import com.cyvivik.feedget.rating.ui.GenericRatingDialogFragment;
import com.cyvivik.feedget.rating.utils.DialogFragmentUtils;

import java.lang.ref.WeakReference;

/**
 * KTRatingRenderer implementation to rate an action using a {@link GenericRatingDialogFragment} and using the support library FragmentManager
 *
 */
public class DialogFragmentCommentRatingRenderer extends KTRatingRenderer {

    /*
     * Tag for logs
     */
    private static final String TAG = DialogFragmentCommentRatingRenderer.class.getSimpleName();

    //eventListener
    public interface DialogFragmentCommentRatingEventListener {

        void onNotNowClicked();

        /**
         * value is the rating bar value cut down to an int. It is reported at every level, not
         * just ratings that get recorded.
         */
        void onRateClicked(int value);
    }

    /**
     * DialogFragment used to rate the action
     */
    private GenericRatingDialogFragment mRatingDialogFragment;

    /**
     * Stores the activity in a weak reference to avoid memory leaks
     */
    private final WeakReference<FragmentActivity> mParentFragmentActivity;

    /**
     * {@link com.cyvivik.feedget.rating.renderer.DialogFragmentCommentRatingRenderer.DialogFragmentCommentRatingEventListener}
     */
    private DialogFragmentCommentRatingEventListener eventListener;

    /**
     * Dialog config (title, header res id and header background color)
     */
    private KtRateConfig rateConfig;

    /**
     * @param parentActivity Activity in which the {@link android.support.v4.app.DialogFragment} to rate the action is going to be shown
     */
    public DialogFragmentCommentRatingRenderer(FragmentActivity parentActivity) {
        super(parentActivity);
        mParentFragmentActivity = new WeakReference<>(parentActivity);
    }

    /**
     * @param rateConfig     config of the rating dialog
     * @param parentActivity Activity in which the {@link android.support.v4.app.DialogFragment} to rate the action is going to be shown
     * @param eventListener  {@link com.cyvivik.feedget.rating.renderer.DialogFragmentCommentRatingRenderer.DialogFragmentCommentRatingEventListener} notified of the dialog button clicks
     */
    public DialogFragmentCommentRatingRenderer(KtRateConfig rateConfig, FragmentActivity parentActivity, DialogFragmentCommentRatingEventListener eventListener) {
        // Chains to the one-argument constructor so the weak activity reference is always set.
        // With that constructor alone, rateConfig and eventListener stay null.
        this(parentActivity);
        this.eventListener = eventListener;
        this.rateConfig = rateConfig;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void show(final KTRating rating) {
        if (mDebugMode) {
            Log.d(TAG, "show()");
        }

        if (mParentFragmentActivity == null) {
            if (mDebugMode) {
                Log.d(TAG, "show()- mParentFragmentActivity is null");
            }
        } else {
            // The activity may already have been collected. Then no dialog is shown and no
            // listeners are attached.
            final FragmentActivity activity = mParentFragmentActivity.get();
            if (activity == null) {
                if (mDebugMode) {
                    Log.d(TAG, "show()- activity is null");
                }
            } else {

                //open dialog fragment with good config
                mRatingDialogFragment = (GenericRatingDialogFragment) DialogFragmentUtils.showDialog(rateConfig, activity, GenericRatingDialogFragment.TAG);
                // setListeners dereferences mRatingDialogFragment, so it must run after the
                // fragment just shown has been stored.
                setListeners(rating);

            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dismiss(KTRating rating) {
        if (mDebugMode) {
            Log.d(TAG, "dismiss()");
        }

        if (mParentFragmentActivity == null) {
            if (mDebugMode) {
                Log.d(TAG, "dismiss()- mParentFragmentActivity is null");
            }
        } else {
            final FragmentActivity activity = mParentFragmentActivity.get();
            if (activity == null) {
                if (mDebugMode) {
                    Log.d(TAG, "dismiss()- activity is null");
                }
            } else {

                //get the dialog fragment and close it
                if (mRatingDialogFragment != null) {
                    // Only closes the instance this renderer holds, as set by show() or
                    // isShowing(). The field is cleared so a second dismiss does nothing.
                    mRatingDialogFragment.dismiss();
                    mRatingDialogFragment = null;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isShowing() {
        if (mParentFragmentActivity == null) {
            if (mDebugMode) {
                Log.d(TAG, "isShowing()- mParentFragmentActivity is null");
            }
            return false;
        } else {

            //find fragment with tag and keep it if it is attached
            final FragmentActivity activity = mParentFragmentActivity.get();
            if (activity == null) {
                return false;
            }
            final GenericRatingDialogFragment dialog = (GenericRatingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(GenericRatingDialogFragment.TAG);
            // An attached fragment found under the tag replaces the stored one, so a later
            // dismiss() closes the instance the fragment manager actually has.
            if (dialog != null && !dialog.isDetached()) {
                mRatingDialogFragment = dialog;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sets the not now, rate and comment listeners of the {@link GenericRatingDialogFragment}
     *
     * @param rating
     */
    @Override
    void setListeners(final KTRating rating) {
        // Each callback does nothing when rating is null. eventListener is told first, and the
        // rating is updated after.
        mRatingDialogFragment.setOnNotNowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rating != null) {
                    if (mDebugMode) {
                        Log.d(TAG, "OnNotNowClick()");
                    }

                    if (eventListener != null) {
                        eventListener.onNotNowClicked();
                    }
                    // The not-now code is the same one CommentDialogFragment saves from its close
                    // path.
                    rating.setUserAction(KTRating.LAST_ACTION_NOT_NOW, DialogFragmentCommentRatingRenderer.this);
                }
            }
        });

        mRatingDialogFragment.setOnRateClickListener(new RateClickListener() {
            @Override
            public void onClick(View v, int rate) {
                if (rating != null) {
                    if (mDebugMode) {
                        Log.d(TAG, "OnRateClick()");
                    }

                    if (eventListener != null) {
                        eventListener.onRateClicked(rate);
                    }
                    // Every rate reaches eventListener, but a user action is only recorded from
                    // MIN_TO_RATE upward. For example, 4 records it and 3 records nothing.
                    if (rate >= GenericRatingDialogFragment.MIN_TO_RATE) {
                        rating.setUserAction(KTRating.LAST_ACTION_RATE, DialogFragmentCommentRatingRenderer.this);
                    }
                }
            }
        });
        mRatingDialogFragment.setOnCommentClickListener(new RateClickListener() {
            @Override
            public void onClick(View v, int rate) {
                if (rating != null) {
                    if (mDebugMode) {
                        Log.d(TAG, "OnComentClick()");
                    }

                    rating.setUserAction(KTRating.LAST_ACTION_COMMENT, DialogFragmentCommentRatingRenderer.this);
                }
            }
        });
    }
}
