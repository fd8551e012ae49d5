package com.cyvivik.feedget.gamification.services;

import android.app.IntentService;
import android.content.Intent;

import com.cyvivik.feedget.gamification.model.UserEvent;

/**
 * Handles, one at a time on a worker thread, the user events sent with the action returned by
 * getAction(). The event is read from EXTRA_USER_EVENT.
 */
public abstract class GamificationService extends IntentService {

    public static final String EXTRA_USER_EVENT = "com.cyvivik.feedget.gamification.EXTRA_USER_EVENT";

    public GamificationService(String name) {
        super(name);
    }

    public abstract String getAction();

    protected abstract void handleNewEvent(UserEvent event);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && getAction().equals(intent.getAction())) {
            UserEvent event = intent.getParcelableExtra(EXTRA_USER_EVENT);
            handleNewEvent(event);
        }
    }
}
