/*
 * Turns the outcome of the profile completion screen into an Observable of Boolean. Each
 * subscriber is parked, weakly referenced, in a shared static list; only the first one opens
 * CompleteUserProfileActivity with the conflict's redirect, and the rest wait for the same result.
 * notifySubscribers delivers true and completion, or a UserNotCompletedException with no conflict,
 * to every live subscriber and then empties the list for the next round.
 */
package com.garrino.api.userProfile.internal;

import android.app.Activity;

import com.garrino.api.userProfile.internal.ui.CompleteUserProfileActivity;
import com.garrino.api.userProfile.ws.model.UserConflict;
import com.garrino.oss.appLife.AppLife;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ProfileCompletionReporter implements Observable.OnSubscribe<Boolean> {

    /**
     * Weak references let a subscriber that is no longer held elsewhere be collected; such entries
     * are skipped when notified.
     */
    private static final List<WeakReference<Subscriber<? super Boolean>>> pendingSubscribers =
            Collections.synchronizedList(new ArrayList<WeakReference<Subscriber<? super Boolean>>>());

    private UserConflict userConflict;

    public ProfileCompletionReporter(UserConflict userConflict) {
        this.userConflict = userConflict;
    }

    public static void notifySubscribers(boolean completed) {
        synchronized (pendingSubscribers) {
            for (WeakReference<Subscriber<? super Boolean>> subscriberRef : pendingSubscribers) {
                Subscriber<? super Boolean> subscriber = subscriberRef.get();
                if (subscriber != null && !subscriber.isUnsubscribed()) {
                    if (completed) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new UserNotCompletedException());
                    }
                    subscriberRef.clear();
                }
            }
            pendingSubscribers.clear();
        }
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        pendingSubscribers.add(new WeakReference<Subscriber<? super Boolean>>(subscriber));
        synchronized (pendingSubscribers) {
            launchCompleteProfile();
        }
    }

    private void launchCompleteProfile() {
        // A size of one means no screen is open yet; later subscribers only join the wait.
        if (pendingSubscribers.size() == 1) {
            final Activity activity = AppLife.tryGetTopActivity();
            if (activity != null) {
                activity.startActivity(CompleteUserProfileActivity.buildIntent(activity, userConflict.getRedirect()));
            } else {
                // With no activity to show the screen on, the waiting subscribers fail at once.
                notifySubscribers(false);
            }
        }
    }
}
