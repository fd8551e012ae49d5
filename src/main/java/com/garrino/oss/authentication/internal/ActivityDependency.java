/*
 * Records the hash code of the current top activity, but only when constructed on the main thread,
 * so later work can be skipped if AppLife no longer reports that activity alive. Objects created
 * on other threads keep UNSET and never count as activity dependent.
 */
package com.garrino.oss.authentication.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garrino.oss.appLife.AppLife;

public class ActivityDependency {
    public static final int UNSET = -1;

    private int activityHash = UNSET;

    public ActivityDependency() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            recordActivity(AppLife.tryGetTopActivity());
        }
    }

    protected void recordActivity(Activity activity) {
            if (activity != null) {
                activityHash = activity.hashCode();
            }
    }

    protected void runOnMainThread(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    public boolean dependsOnDeadActivity() {
        // Returns false when no activity was recorded, so such objects are always treated as
        // alive.
        return isActivityDependant() && !AppLife.isStillAlive(activityHash);
    }

    public boolean isActivityDependant() {
        return activityHash != UNSET;
    }
}
