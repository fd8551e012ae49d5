/*
 * Keeps one shared listener for trophy broadcasts and ties it to the activity currently in front.
 * register and unregister add and remove the local broadcast receiver and keep only a weak
 * reference, so the manager does not hold the activity alive. A trophy that arrives while the
 * activity is paused is stored in preferences, and showNotAnnouncedTrophy shows it later once an
 * activity is no longer paused, with -1 meaning nothing is pending.
 */
package com.garrino.genericak.utils;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.receivers.TrophyAchievedReceiver;
import com.cyvivik.feedget.learning.ui.GenericActivity;

import java.lang.ref.WeakReference;

/**
 * Displays trophy when achieved with a dialog.
 */
public class GamificationDisplayManager implements TrophyAchievedReceiver.TrophyAchievedListener {
    private static final String TAG = GamificationDisplayManager.class.getSimpleName();

    // static properties

    private static GamificationDisplayManager mInstance;

    // properties

    /** The receiver that listen trophy achieved from gamification engine */
    protected TrophyAchievedReceiver mTrophyAchievedReceiver;
    /** The currently hosting activity or null if not hosting anything */
    protected WeakReference<FragmentActivity> mRefActivity;

    // construction
    private GamificationDisplayManager() {

        // The receiver is created once with the manager and calls back into onTrophyAchieved.
        mTrophyAchievedReceiver = new TrophyAchievedReceiver();
        mTrophyAchievedReceiver.setListener(this);
    }

    public static void showNotAnnouncedTrophy(GenericActivity activity) {
        // -1 means no trophy is waiting; after showing one, the stored id is reset to -1 so it is
        // announced only once.
        int trophyId = PrefUtils.Global.getLastTrophyIdNotAnnounced();
        if (trophyId != -1 && !activity.isActivityOnPause()) {
            GenericAKApplication app = (GenericAKApplication) activity.getApplication();
            app.getGamificationEngine().showDialog(activity, trophyId, true, true);
            PrefUtils.Global.setLastTrophyIdNotAnnounced(-1);
        }
    }

    /**
     * Created on first call and reused afterwards, so every activity shares the same receiver.
     */
    public static GamificationDisplayManager getInstance() {
        if (mInstance == null) {
            mInstance = new GamificationDisplayManager();
        }
        return mInstance;
    }


    /**
     * The receiver is registered only while no activity is held; later calls just replace the
     * reference, so registering a second activity does not add a second registration.
     */
    public void register(FragmentActivity activity) {
        if (mRefActivity == null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.registerReceiver(mTrophyAchievedReceiver, TrophyAchievedReceiver.getIntentFilter());
        }
        mRefActivity = new WeakReference<>(activity);
    }

    /**
     * Must be called to unregister and remove reference to activity.
     * @param activity the activity that contains.
     */
    public void unregister(Activity activity) {
        // The reference is dropped only if it points to the activity being removed. The receiver
        // is unregistered only when no activity is held afterwards, so a newer activity that has
        // already registered keeps receiving.
        if (mRefActivity != null && mRefActivity.get() == activity) {
            mRefActivity = null;
        }
        if (mRefActivity == null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            localBroadcastManager.unregisterReceiver(mTrophyAchievedReceiver);
        }
    }

    @Override
    public void onTrophyAchieved(int trophyId) {
        if (mRefActivity != null) {
            FragmentActivity activity = mRefActivity.get();
            if (activity != null) {
                // Assumes the registered activity is a GenericActivity. A paused activity gets the
                // trophy id saved instead of a dialog.
                boolean resumed = !((GenericActivity) activity).isActivityOnPause();
                if (resumed) {
                    GenericAKApplication app = (GenericAKApplication) activity.getApplication();
                    app.getGamificationEngine().showDialog(activity, trophyId, true, true);
                } else {
                    PrefUtils.Global.setLastTrophyIdNotAnnounced(trophyId);
                }
            }
        }
    }
}
