/*
 * Holds pending token callbacks and gives each one the same outcome, either a token or an error,
 * then empties the list, so a callback is notified at most once per delivery. Every access takes
 * the InterruptibleLock. reset calls interruptOwner before taking the lock and then clears the
 * list.
 */
package com.garrino.oss.authentication.internal;

import com.garrino.oss.authentication.TokenCallback;
import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.auth.support.InterruptibleLock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenCallbackRegistry {

    /**
     * The list is synchronised and also guarded by the lock; registering takes the same lock, so a
     * callback added during a delivery waits until that delivery has finished.
     */
    private final List<TokenCallback> callbacks = Collections.synchronizedList(new ArrayList<TokenCallback>());
    InterruptibleLock lock = new InterruptibleLock();

    public void deliverToken(KeyCloakAccessToken accessToken) {
        lock.lock();
        try {
            notifyCallbacks(accessToken, null);
            callbacks.clear();
        }catch (InterruptedException e){
            // On interruption, the delivery stops early and the list is not cleared here.
            return;
        }finally {
            lock.unlock();
        }
    }

    public void deliverError(Throwable t) {
        lock.lock();
        try {
            notifyCallbacks(null, t);
            callbacks.clear();
        }catch (InterruptedException e){
            return;
        }finally {
            lock.unlock();
        }
    }

    private void notifyCallbacks(KeyCloakAccessToken accessToken, Throwable t) throws InterruptedException {
        for (TokenCallback callback : callbacks) {
            // Callbacks tied to an activity that is no longer alive are skipped, but the clear
            // that follows still removes them.
            if (!callback.dependsOnDeadActivity()) {
                // A non-null token selects the success path; deliverError passes null, so its
                // callbacks always get the error.
                if (accessToken != null) {
                    callback.tokenRetrievedFromManager(accessToken);
                } else {
                    callback.tokenNotRetrievedFromManager(t);
                }
            }
        }
    }

    public void registerCallback(TokenCallback callback) {
        lock.lock();
        try {
            callbacks.add(callback);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Called for logout; removes every pending callback without notifying it.
     */
    public void reset() {
        lock.interruptOwner();
        lock.lock();
        try {
            callbacks.clear();
        } finally {
            lock.unlock();
        }
    }
}
