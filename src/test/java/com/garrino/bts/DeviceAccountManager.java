/*
 * Replaces AccountManager's addAccount and getAuthToken so that they run the app's own
 * authenticator service, while every other method keeps ShadowAccountManager's behaviour. Each
 * request wraps its authenticator method in an AuthenticatorCall. start posts that call to the
 * main looper and binds a new authenticator for it. A Session is both the binder response the
 * authenticator answers on and the future the caller holds. The first answer counts down its
 * latch, which releases getResult and posts the callback.
 */
package com.garrino.bts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's account manager service, as the host: addAccount and getAuthToken reach the
 * authenticator the manifest declares (bound like the system binds it, the caller holding
 * ACCOUNT_MANAGER), and its answer goes back as the service passes it on: an intent is started from
 * the caller's activity and the future waits for the activity's result, an error code becomes the
 * matching exception, and the callback runs on the caller's handler. Robolectric's own shadow
 * answers from its tables without the authenticator. Accounts, passwords, user data and tokens
 * stay in Robolectric's tables. Use with @Config(shadows = DeviceAccountManager.class).
 */
@Implements(AccountManager.class)
public class DeviceAccountManager extends ShadowAccountManager {

    /**
     * One authenticator method with its request's arguments already bound, so start can run either
     * request the same way once an authenticator is bound.
     */
    private interface AuthenticatorCall {
        void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException;
    }

    /**
     * The arguments go to the authenticator unchanged, and the returned future is a Session that
     * completes when the authenticator answers.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(final String accountType, final String authTokenType,
                                                      final String[] requiredFeatures, final Bundle addAccountOptions,
                                                      Activity activity, AccountManagerCallback<Bundle> callback,
                                                      Handler handler) {
        return start(activity, callback, handler, new AuthenticatorCall() {
            @Override
            public void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException {
                authenticator.addAccount(response, accountType, authTokenType, requiredFeatures, addAccountOptions);
            }
        });
    }

    /**
     * Unlike the shadow it replaces, this method does not read Robolectric's token table, so a
     * test sees only what the authenticator returns.
     */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(final Account account, final String authTokenType,
                                                        final Bundle options, Activity activity,
                                                        AccountManagerCallback<Bundle> callback, Handler handler) {
        return start(activity, callback, handler, new AuthenticatorCall() {
            @Override
            public void run(IAccountAuthenticator authenticator, IAccountAuthenticatorResponse response) throws RemoteException {
                authenticator.getAuthToken(response, account, authTokenType, options);
            }
        });
    }

    /**
     * Returns the session at once and posts the call to the main looper, so binding and the
     * authenticator run on that looper's thread when it runs the post. A RemoteException from the
     * call becomes ERROR_CODE_REMOTE_EXCEPTION, which onError turns into AuthenticatorException.
     */
    private static Session start(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler,
                                 final AuthenticatorCall call) {
        final Session session = new Session(activity, callback, handler);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run(bindAuthenticator(), session);
                } catch (RemoteException e) {
                    session.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
                }
            }
        });
        return session;
    }

    /**
     * Takes the first service in this app's package that answers ACTION_AUTHENTICATOR_INTENT, then
     * builds and creates a new instance on every call, so no service instance is reused between
     * requests. With no matching service, get(0) throws IndexOutOfBoundsException.
     */
    private static IAccountAuthenticator bindAuthenticator() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentServices(bind, 0).get(0);
        try {
            Service service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), bind)
                    .create().get();
            // Within one process, asInterface returns the local stub, so calls on the result run
            // directly on the calling thread.
            return IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
        } catch (ClassNotFoundException e) {
            // A manifest entry whose class is missing is a setup error rather than an
            // authenticator answer, so it is thrown instead of being reported to the session.
            throw new IllegalStateException(e);
        }
    }

    /** One request to the authenticator, as the service's session and the manager's future. */
    private static class Session extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        /**
         * Only used to start an intent the authenticator returns. When it is null, such an intent
         * is handed back inside the result bundle instead.
         */
        private final Activity mActivity;
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        /**
         * Counted down when the request ends with a result or an error. getResult waits on it and
         * isDone reads it.
         */
        private final CountDownLatch mDone = new CountDownLatch(1);
        /**
         * Both fields are set before the latch is counted down, so a reader that passes the latch
         * sees them. mResult stays null when the request failed.
         */
        private volatile Bundle mResult;
        private volatile Exception mError;

        Session(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            mActivity = activity;
            mCallback = callback;
            mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(final Bundle result) {
            // A null bundle counts as an invalid response, so getResult throws
            // AuthenticatorException.
            if (result == null) {
                onError(AccountManager.ERROR_CODE_INVALID_RESPONSE, "null bundle returned");
                return;
            }
            // An error code without an intent fails the request. An intent with an activity is
            // started and leaves the request open. Anything else, including an intent with no
            // activity, becomes the result.
            final Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            if (intent == null && result.containsKey(AccountManager.KEY_ERROR_CODE)) {
                onError(result.getInt(AccountManager.KEY_ERROR_CODE), result.getString(AccountManager.KEY_ERROR_MESSAGE));
            } else if (intent != null && mActivity != null) {
                // The request is not completed here. The future keeps waiting until onResult or
                // onError is called again, or until getResult times out.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.startActivity(intent);
                    }
                });
            } else {
                mResult = result;
                done();
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // For example, ERROR_CODE_NETWORK_ERROR with the message "offline" makes getResult
            // throw IOException("offline"). Codes with no case here, such as
            // ERROR_CODE_REMOTE_EXCEPTION or ERROR_CODE_INVALID_RESPONSE, become
            // AuthenticatorException.
            switch (code) {
                case AccountManager.ERROR_CODE_CANCELED:
                    mError = new OperationCanceledException(message);
                    break;
                case AccountManager.ERROR_CODE_NETWORK_ERROR:
                    mError = new IOException(message);
                    break;
                case AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION:
                    mError = new UnsupportedOperationException(message);
                    break;
                case AccountManager.ERROR_CODE_BAD_ARGUMENTS:
                    mError = new IllegalArgumentException(message);
                    break;
                default:
                    mError = new AuthenticatorException(message);
                    break;
            }
            done();
        }

        /**
         * Counting down before posting the callback means that getResult called inside the
         * callback returns without waiting.
         */
        private void done() {
            mDone.countDown();
            if (mCallback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.run(Session.this);
                    }
                });
            }
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // A request whose intent was started and never answered ends here after 30 seconds as
            // OperationCanceledException.
            return getResult(30, TimeUnit.SECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                if (!mDone.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            // Rethrows the stored error with its own type. Only the IllegalArgumentException and
            // UnsupportedOperationException from onError reach the final RuntimeException cast.
            if (mError instanceof OperationCanceledException) {
                throw (OperationCanceledException) mError;
            } else if (mError instanceof IOException) {
                throw (IOException) mError;
            } else if (mError instanceof AuthenticatorException) {
                throw (AuthenticatorException) mError;
            } else if (mError != null) {
                throw (RuntimeException) mError;
            }
            return mResult;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return mDone.getCount() == 0;
        }
    }
}
