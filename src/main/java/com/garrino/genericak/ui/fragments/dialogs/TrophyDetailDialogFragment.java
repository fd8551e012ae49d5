/*
 * Shows one trophy's name, image and description in a dialog, plus a share button when the trophy
 * is achieved. The static showDialog methods reuse a fragment tagged with TAG plus the trophy id
 * or create one whose arguments carry the id and two flags. onCreate copies those arguments into
 * fields, and onCreateDialog builds the buttons and binds the views from them. Each onStart
 * restarts a cursor loader whose id is a base constant plus the trophy id. onLoadFinished keeps
 * the cursor positioned on its first row and fills the views, and share later reads the trophy
 * name from that same stored cursor.
 */
package com.garrino.genericak.ui.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrino.genericak.R;
import com.garrino.genericak.loaders.TrophyCursorLoader;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.TrophyHelper;
import com.garrino.silhouetteProgressView.SPImageView;
import com.cyvivik.feedget.learning.utils.Utils;

public class TrophyDetailDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String EXTRA_TROPHY_ID = "com.garrino.genericak.EXTRA_TROPHY_ID";
    public static final String EXTRA_ACHIEVED_TROPHY = "com.garrino.genericak.EXTRA_ACHIEVED_TROPHY";
    public static final String EXTRA_NEW_TROPHY = "com.garrino.genericak.EXTRA_NEW_TROPHY";

    /**
     * Base loader id; the trophy id is added to it so every trophy gets its own loader id, and the
     * callbacks subtract it again.
     */
    public static final int TROPHY_DETAIL_FRAGMENT_ID = 1310031014;

    public static final String TAG = TrophyDetailDialogFragment.class.getSimpleName();

    private static final int REQUEST_LAUNCH_SHARE = 9020;

    private TextView mName;
    private TextView mTitleUnlocked;
    private SPImageView mImage;
    private TextView mDescription;

    private boolean mIsAchievedTrophy;
    private boolean mIsNewTrophy;
    private int mTrophyId;

    /**
     * Last loaded cursor, positioned on its first row; share reads it, and it is cleared when the
     * loader resets.
     */
    private Cursor mTrophyCursor;

    public static TrophyDetailDialogFragment newInstance(int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
        TrophyDetailDialogFragment frag = new TrophyDetailDialogFragment();
        Bundle b = new Bundle();
        b.putInt(EXTRA_TROPHY_ID, trophyId);
        b.putBoolean(EXTRA_ACHIEVED_TROPHY, isAchievedTrophy);
        b.putBoolean(EXTRA_NEW_TROPHY, isNewTrophy);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Returns null when the source fragment is null, detached or has no activity; otherwise it
     * delegates to the activity overload.
     */
    public static TrophyDetailDialogFragment showDialog(Fragment source, int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
        TrophyDetailDialogFragment fragment = null;
        if (source != null && !source.isDetached()) {
            FragmentActivity activity = source.getActivity();
            if (activity != null) {
                fragment = showDialog(activity, trophyId, isAchievedTrophy, isNewTrophy);
            }
        }
        return fragment;
    }

    public static TrophyDetailDialogFragment showDialog(FragmentActivity source, int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
        if (source == null)
            return null;

        FragmentManager fm = source.getSupportFragmentManager();
        // A per-trophy tag lets dialogs for different trophies coexist while a repeat request for
        // the same trophy finds the existing fragment.
        final String customTag = TAG + trophyId;

        TrophyDetailDialogFragment dialogFragment = (TrophyDetailDialogFragment) fm.findFragmentByTag(customTag);
        if (dialogFragment == null) {
            dialogFragment = TrophyDetailDialogFragment.newInstance(trophyId, isAchievedTrophy, isNewTrophy);
        } else {
            // A reused fragment gets the new flags through setters rather than its arguments; they
            // only affect views and buttons built after this point.
            dialogFragment.setIsAchievedTrophy(isAchievedTrophy);
            dialogFragment.setIsNewTrophy(isNewTrophy);
        }

        // Nothing is shown if the activity is finishing or the fragment is already added or
        // detached, and null is returned so callers never hold a fragment that was not shown by
        // this call.
        if (source.isFinishing() || dialogFragment.isAdded() || dialogFragment.isDetached()) {
            dialogFragment = null; // avoid to return a fragment which is not currently show
        } else {
            dialogFragment.show(fm, customTag);
        }

        return dialogFragment;
    }

    public void setIsAchievedTrophy(boolean isAchievedTrophy) {
        mIsAchievedTrophy = isAchievedTrophy;
    }

    public void setIsNewTrophy(boolean isNewTrophy) {
        mIsNewTrophy = isNewTrophy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        init(args);
    }

    protected void init(Bundle args) {
        if (args != null) {
            // -1 marks a missing id; with null arguments the fields keep their defaults and no
            // exception is thrown.
            mTrophyId = args.getInt(EXTRA_TROPHY_ID, -1);
            if (mTrophyId == -1)
                throw new IllegalArgumentException("The trophyId must be given throw the newInstance method");

            mIsAchievedTrophy = args.getBoolean(EXTRA_ACHIEVED_TROPHY, false);
            mIsNewTrophy = args.getBoolean(EXTRA_NEW_TROPHY, false);
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View result = LayoutInflater.from(getContext()).inflate(getContentLayoutId(), null, false);
        bindView(result);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(result);
        builder.setCancelable(true);
        // The negative slot holds the OK button, so it always dismisses the dialog.
        builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        // Sharing is offered only for achieved trophies, since the flag is read when the dialog is
        // built.
        if (mIsAchievedTrophy) {
            builder.setPositiveButton(R.string.text_btn_share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    share();
                    dismiss();
                }
            });
        }

        return builder.create();
    }

    protected int getContentLayoutId() {
        return R.layout.dialog_trophy_detail;
    }

    protected void bindView(View view) {
        mTitleUnlocked = (TextView) view.findViewById(R.id.trophy_unlocked);
        mName = (TextView) view.findViewById(R.id.trophy_title);
        mImage = (SPImageView) view.findViewById(R.id.trophy_image);
        mDescription = (TextView) view.findViewById(R.id.trophy_description);

        // The "unlocked" heading is shown only for a trophy flagged as new.
        if (mIsNewTrophy) {
            mTitleUnlocked.setVisibility(View.VISIBLE);
        } else {
            mTitleUnlocked.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshData();
    }

    /**
     * Restarting rather than initialising the loader reloads the trophy each time the dialog
     * becomes visible. Example: trophy id 7 gives loader id base + 7. Always returns false.
     */
    protected boolean refreshData() {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TROPHY_ID, mTrophyId);
        Utils.restartLoader(this, TROPHY_DETAIL_FRAGMENT_ID + mTrophyId, args, this);
        return false;
    }

    private void refreshUI(Cursor cursor) {
        if (cursor != null) {
            // Column 3 equal to 1 means achieved, which fills the silhouette fully (100) instead
            // of leaving it empty (0); column 2 holds the name identifier used for text and image
            // lookup.
            boolean isAchieved = cursor.getInt(3) == 1;
            String nameId = cursor.getString(2);
            String nameValue = TrophyHelper.getNameIdentifierTrophy(getContext(), nameId);
            // The image resource name is the lowercased identifier plus "_logo", so "FIRST_WIN"
            // looks for "first_win_logo".
            String imageFkId = nameId.toLowerCase() + "_logo";
            String descValue = TrophyHelper.getDescIdentifierTrophy(getContext(), nameId);
            if (mName != null) {
                mName.setText(nameValue);
            }

            if (isAchieved) {
                mImage.setProgress(100.0f);
            } else {
                mImage.setProgress(0.0f);
            }
            int tintColor = ContextCompat.getColor(getContext(), R.color.white);
            Drawable drawable;
            if (mImage != null) {
                int resImage = GenericAKUtils.getDrawableResId(getContext(), imageFkId);
                // Only positive resource ids are used; anything else leaves the current image
                // untouched.
                if (resImage > 0) {
                    try {
                        drawable = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), resImage));
                    } catch (Exception e) {
                        // If wrapping through ContextCompat throws, the drawable is loaded
                        // directly from the resources instead.
                        drawable = getResources().getDrawable(resImage);
                    }
                    if (drawable != null) {
                        // SRC_IN keeps the image's alpha shape but paints every visible pixel
                        // white.
                        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                        mImage.setImageDrawable(drawable);
                    }
                }
            }
            if (mDescription != null) {
                mDescription.setText(descValue);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Removes the trophy offset to recover the base id: for trophy 7, (base + 7) - 7 = base,
        // which matches the case. Any other id, or arguments without a trophy id, yields a null
        // loader.
        int loaderId = id - mTrophyId;
        TrophyCursorLoader loader = null;
        switch (loaderId) {
            case TROPHY_DETAIL_FRAGMENT_ID:
                if (args != null) {
                    int trophyId = args.getInt(EXTRA_TROPHY_ID, -1);
                    if (trophyId != -1) {
                        loader = new TrophyCursorLoader(getActivity(), trophyId);
                    }
                }
                break;
            default:
                break;

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int loaderId = loader.getId() - mTrophyId;

        switch (loaderId) {
            case TROPHY_DETAIL_FRAGMENT_ID:
                // Results are ignored once the fragment has lost its activity, and also when the
                // cursor is null or has no rows. moveToFirst also positions the cursor for
                // refreshUI and share.
                if (getActivity() == null || isDetached() || cursor == null || !cursor.moveToFirst()) {
                    return;
                }

                mTrophyCursor = cursor;
                refreshUI(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int loaderId = loader.getId() - mTrophyId;

        switch (loaderId) {
            case TROPHY_DETAIL_FRAGMENT_ID:
                // After a reset the old cursor may be closed, so the reference is dropped and
                // share returns early instead of reading it.
                mTrophyCursor = null;
                break;
            default:
                break;
        }
    }

    protected void share() {
        // Tapped before any data loaded, nothing is shared.
        if (mTrophyCursor == null) {
            return;
        }
        String nameId = mTrophyCursor.getString(2);
        String name = TrophyHelper.getNameIdentifierTrophy(getContext(), nameId);

        Intent shareIntent = GenericAKIntentUtils.getShareTrophyIntent(getActivity(), name);
        startActivity(shareIntent);
    }

}
