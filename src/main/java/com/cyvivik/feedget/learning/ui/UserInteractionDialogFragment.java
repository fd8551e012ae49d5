/*
 * Shows a non-cancelable confirmation dialog described by a ContentAccessUserInteraction. The
 * title, the message and up to three buttons come from its strings and its list of action bundles.
 * A button click reports the content object, the action bundle and that action's index to the
 * target fragment through UserInteractionDialogFragmentContract, then dismisses. showDialog reuses
 * an instance already registered under TAG and updates its fields. It shows the dialog only when
 * the activity is not finishing and the fragment is not yet added. Both parcelables must be in the
 * arguments, or onCreate throws.
 */
package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.avast.android.dialogs.core.BaseDialogFragment;
import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.cyvivik.feedget.contentaccess.ContentAccessObject;
import com.cyvivik.feedget.contentaccess.ContentAccessUserInteraction;
import com.cyvivik.feedget.learning.utils.Utils;

public class UserInteractionDialogFragment extends SimpleDialogFragment {
    public static final String TAG = UserInteractionDialogFragment.class.getSimpleName();
    public final static String EXTRA_USER_INTERACTION = "com.cyvivik.garrino.codedelaroute.EXTRA_USER_INTERACTION";
    public final static String EXTRA_CONTENT_OBJECT = "com.cyvivik.garrino.codedelaroute.EXTRA_CONTENT_OBJECT";
    public final static int REQUEST_CONFIRMATION = 140107;

    /**
     * Filled from the arguments in init, or through the setters when showDialog reuses an existing
     * instance.
     */
    ContentAccessUserInteraction mUserInteraction;
    ContentAccessObject mContentObject;

    public interface UserInteractionDialogFragmentContract {
        /**
         * pActionIndex is the position of pUserInteractionAction in the interaction's action list,
         * so 0 means the positive button.
         */
        public void onUserConfirmAction(ContentAccessObject pObject, Bundle pUserInteractionAction,int pActionIndex);
    }

    /**
     * Shows a new Dialog using the BaseDialogFragment. The {@link #build(BaseDialogFragment.Builder)} builds the content.
     *
     * @param source the source fragment
     */
    public static UserInteractionDialogFragment showDialog(Fragment source, ContentAccessUserInteraction pUserInteraction,
                                                           ContentAccessObject pContentObject) {

        UserInteractionDialogFragment fragment = null;

        // Yields null when the fragment is detached or has no activity, since the dialog needs a
        // FragmentActivity's fragment manager.
        if (source != null && !source.isDetached()) {
            FragmentActivity activity = source.getActivity();
            if (activity != null) {
                fragment = showDialog(activity, pUserInteraction, pContentObject);
            }
        }

        return fragment;

    }


    /**
     * Shows a new Dialog using the BaseDialogFragment. The {@link #build(BaseDialogFragment.Builder)} builds the content.
     *
     * @param source the source activity
     * @return the shown dialog fragment, null if it could not be shown
     */
    public static UserInteractionDialogFragment showDialog(FragmentActivity source, ContentAccessUserInteraction pUserInteraction,
                                                           ContentAccessObject pContentObject) {

        UserInteractionDialogFragment dialogFragment = null;
        if (source == null) {
            return dialogFragment;
        }

        FragmentManager fm = source.getSupportFragmentManager();
        dialogFragment = (UserInteractionDialogFragment) fm.findFragmentByTag(TAG);
        if (dialogFragment == null) {
            dialogFragment = UserInteractionDialogFragment.newInstance(pUserInteraction, pContentObject);
            // Back presses and outside taps do not close the dialog, so it ends only through one
            // of the action buttons.
            dialogFragment.setCancelable(false);
        } else {
            // The setters replace only the fields; the stored arguments keep the values given at
            // creation.
            dialogFragment.setUserInteraction(pUserInteraction);
            dialogFragment.setContentObject(pContentObject);
        }

        // A dialog that is already added is not shown twice. In that case the fields are still
        // updated but the method returns null.
        if (!source.isFinishing() && !dialogFragment.isAdded() && !dialogFragment.isDetached()) {
            dialogFragment.show(fm, TAG);
        } else {
            dialogFragment = null;
        }

        return dialogFragment;
    }


    public static UserInteractionDialogFragment newInstance(ContentAccessUserInteraction pUserInteraction, ContentAccessObject pContentAccessObject) {
        UserInteractionDialogFragment fragment = new UserInteractionDialogFragment();

        Bundle args = new Bundle();

        args.putParcelable(EXTRA_USER_INTERACTION, pUserInteraction);
        args.putParcelable(EXTRA_CONTENT_OBJECT,pContentAccessObject);

        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        init(args);

    }

    /**
     * Failing here in onCreate surfaces a missing parcelable before build dereferences
     * mUserInteraction.
     */
    protected void init(Bundle pArguments){

        if(pArguments != null){

            mUserInteraction = pArguments.getParcelable(EXTRA_USER_INTERACTION);

            if(mUserInteraction  == null){
                throw new IllegalArgumentException("The " + UserInteractionDialogFragment.class.getSimpleName() + " must be created using the method newInstance, in order to have a userInteraction ("+ EXTRA_USER_INTERACTION+")");
            }

            mContentObject = pArguments.getParcelable(EXTRA_CONTENT_OBJECT);

            if(mContentObject == null){
                throw new IllegalArgumentException("The " + UserInteractionDialogFragment.class.getSimpleName() + " must be created using the method newInstance, in order to have a contentObject ("+ EXTRA_CONTENT_OBJECT+")");
            }

        }

    }

    @Override public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

        // Title
        builder.setTitle(Utils.getStringResId(getActivity(), mUserInteraction.getTitle()));

        // Message
        builder.setMessage(Utils.getStringResId(getActivity(), mUserInteraction.getMessage()));

        // Action
        int index = 0;
        // Actions map to buttons by position: 0 is positive, 1 neutral and 2 negative. A fourth or
        // later action gets no button, though index keeps counting.
        for (final Bundle action : mUserInteraction.getActions()) {

            // The button label is read from each action bundle under EXTRA_INTERACTION_TITLE.
            String buttonTitle = action.getString(ContentAccessUserInteraction.EXTRA_INTERACTION_TITLE);

            if (index == 0) {
                // Each listener captures its own final action bundle, so clicking it reports
                // exactly that action.
                builder.setPositiveButton(Utils.getStringResId(getActivity(), buttonTitle), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        validateButton(action);

                        // dismiss runs only after validateButton returns; if getContract throws,
                        // the dialog stays open.
                        dismiss();
                    }
                });

            } else if (index == 1) {
                builder.setNeutralButton(Utils.getStringResId(getActivity(), buttonTitle), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        validateButton(action);

                        dismiss();
                    }
                });
            } else if (index == 2) {
                builder.setNegativeButton(Utils.getStringResId(getActivity(), buttonTitle), new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        validateButton(action);

                        dismiss();
                    }
                });
            }
            index++;
        }

        return builder;
    }

    protected void setUserInteraction(ContentAccessUserInteraction pUserInteraction){
        mUserInteraction = pUserInteraction;
    }

    protected void setContentObject(ContentAccessObject pContentObject){
        mContentObject = pContentObject;
    }

    protected void validateButton(Bundle action){
        UserInteractionDialogFragmentContract contract = getContract();

        // The index is looked up with indexOf in getActions() at click time. For example, the
        // second action bundle gives 1, the neutral button.
        contract.onUserConfirmAction(mContentObject, action, mUserInteraction.getActions().indexOf(action));

    }

    /**
     * The caller must set a target fragment that implements the contract. Both checks run at click
     * time, not when the dialog is shown, and throw IllegalStateException on failure.
     */
    protected UserInteractionDialogFragmentContract getContract() {
        Fragment targetFrag = this.getTargetFragment();

        if(targetFrag == null){
            throw new IllegalStateException("The " + UserInteractionDialogFragment.class.getSimpleName() + " must be created with a TargetFragment");
        } else if(!(targetFrag instanceof UserInteractionDialogFragmentContract )){
            throw new IllegalStateException("The target fragment " + targetFrag.getClass().getSimpleName() + " must implement " + UserInteractionDialogFragmentContract.class.getSimpleName());
        }


        return (UserInteractionDialogFragmentContract) targetFrag;
    }
}
