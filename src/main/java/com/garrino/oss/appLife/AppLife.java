/*
 * A process-wide singleton that holds the application context and tracks live activities. with()
 * stores the context and registers lifecycle callbacks. From then on, each created activity is
 * added to an ordered map keyed by its hashCode, and each destroyed activity is removed.
 * tryGetTopActivity walks that map from the most recently created entry backwards. It returns the
 * first activity whose weak reference is still set and that is not destroyed. Both getAppContext
 * and tryGetTopActivity throw until with() has run with a context whose application context is an
 * Application.
 */
package com.garrino.oss.appLife;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garrino.oss.appLife.internal.AutoInitProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.ListIterator;

public class AppLife {

    private static final String TAG = AppLife.class.getSimpleName();

    /**
     * Created eagerly at class load, so the static methods always have an instance; only
     * appContext and the map start empty.
     */
    private static AppLife instance = new AppLife();

    private Context appContext;
    /**
     * LinkedHashMap keeps insertion order, which tryGetTopActivity relies on to find the newest
     * activity. Weak references keep this map from holding destroyed activities in memory.
     */
    private LinkedHashMap<Integer, WeakReference<Activity>> activityRefs = new LinkedHashMap<>();

    // Tracks activities as they are created and destroyed
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            trackActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            untrackActivity(activity);
        }
    };

    private static Activity nullIfDestroyed(@Nullable Activity activity) {
        // isDestroyed is only consulted on versions after JELLY_BEAN_MR1; on older versions a
        // non-null activity is always returned as alive.
        if (activity == null || (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return null;
        }
        return activity;
    }

    private static void checkInitialized() {
        if (instance.appContext == null) {
            throw new RuntimeException(TAG + " is not well initialized, probably " + AutoInitProvider.PROVIDER_TAG + " is removed from manifest");
        }
    }

    final void trackActivity(Activity activity) {
        if (activity != null) {
            // Re-adding the same activity replaces its reference but keeps its original position
            // in the map, because LinkedHashMap does not reorder on a put of an existing key.
            activityRefs.put(activity.hashCode(), new WeakReference<>(activity));
        }
    }

    final void untrackActivity(Activity activity) {
        if (activity != null) {
            activityRefs.remove(activity.hashCode());
        }
    }

    /**
     * Get the application context
     *
     * @return the context
     */
    public static Context getAppContext() {
        checkInitialized();
        return instance.appContext;
    }

    /**
     * Reports only whether the hash is still in the map; it does not check whether the weak
     * reference has been cleared.
     */
    public static boolean isStillAlive(int activityHash) {
        WeakReference<Activity> ref = instance.activityRefs.get(activityHash);
        return (ref != null);
    }

    public static Activity tryGetTopActivity() {
        checkInitialized();
        Collection<WeakReference<Activity>> activitiesReferences = instance.activityRefs.values();
        // The values are copied into a list so a ListIterator can start past the last element and
        // walk backwards. For example, with A then B created and B already gone, B's null or
        // destroyed entry is skipped and A is returned.
        final ListIterator<WeakReference<Activity>> at = new ArrayList<>(activitiesReferences).listIterator(activitiesReferences.size());

        Activity activity;
        while (at.hasPrevious()) {
            activity = at.previous().get();
            activity = nullIfDestroyed(activity);
            if (activity != null) {
                return activity;
            }
        }

        return null;
    }

    @SuppressWarnings("unused")
    public static void with(Context context) {
        if ( context != null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof Application) {
                // The context is stored only when getApplicationContext is an Application; any
                // other context leaves AppLife uninitialized, and checkInitialized will throw.
                instance.appContext = applicationContext;
                ((Application) applicationContext).registerActivityLifecycleCallbacks(instance.lifecycleCallbacks);
            }
        }
    }
}
