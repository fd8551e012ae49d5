/*
 * Base class for receiving the result of a token request. The two final *FromManager methods are
 * the entry points used to deliver a result. Each forwards to the matching abstract hook,
 * tokenRetrieved or tokenNotRetrieved. When isActivityDependant is true, the hook runs through
 * runOnMainThread from ActivityDependency. Otherwise it runs directly on the thread that delivered
 * the result.
 */
package com.garrino.oss.authentication;

import com.garrino.oss.authentication.auth.model.keycloak.token.KeyCloakAccessToken;
import com.garrino.oss.authentication.internal.ActivityDependency;

public abstract class TokenCallback extends ActivityDependency
{
    public abstract void tokenRetrieved(KeyCloakAccessToken token);
    public abstract void tokenNotRetrieved(Throwable e);

    public final void tokenRetrievedFromManager(final KeyCloakAccessToken accessToken)
    {
        // Posting to the main thread lets activity-bound callbacks touch views safely; the
        // captured accessToken is final so the Runnable can use it later.
        if (isActivityDependant())
        {
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    tokenRetrieved(accessToken);
                }
            });
        }
        else
        {
            tokenRetrieved(accessToken);
        }
    }

    public final void tokenNotRetrievedFromManager(final Throwable error)
    {
        if (isActivityDependant())
        {
            runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    tokenNotRetrieved(error);
                }
            });
        }
        else
        {
            tokenNotRetrieved(error);
        }
    }
}
