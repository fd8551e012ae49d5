/*
 * Runs a background looper thread that serialises token work for the library. Public methods
 * register the caller's callback, mark the TokenRetriever state under tokenLock, and post a
 * message code to the thread's handler. The handler marks the state again and calls the matching
 * retriever action. Messages go through AccountPermissionHelper first; if one is not sent, the
 * state is reset to idle so later requests are not blocked. Logout drops pending callbacks and
 * sets the logging-out state, and while that state holds, new token requests are ignored.
 */
package com.garrino.oss.authentication.internal;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.garrino.oss.appLife.AppLife;
import com.garrino.oss.authentication.ConnectionListener;
import com.garrino.oss.authentication.TokenCallback;
import com.garrino.oss.authentication.androidAccount.runtimePermission.AccountPermissionHelper;
import com.garrino.oss.authentication.androidAccount.ui.AuthenticationType;
import com.garrino.oss.authentication.androidAccount.utils.AccountUtils;
import com.garrino.oss.authentication.auth.model.ApiConfig;
import com.google.api.client.json.JsonFactory;

public class LibLife extends LooperThread {

    /**
     * Makes the "not retrieving, so mark retrieving" step atomic, so concurrent getToken calls
     * dispatch one message. Callbacks added by the losing callers still receive that single
     * result.
     */
    private final Object tokenLock = new Object();
    private SparseArray<SharedPreferences.OnSharedPreferenceChangeListener> connectionListeners = new SparseArray<>();

    TokenRetriever tokenRetriever;

    public LibLife() {
        super();
        // The looper thread is started before the TokenRetriever is created; the retriever reads
        // getHandler() in its constructor and uses it for AccountManager callbacks.
        start();
        tokenRetriever = new TokenRetriever(this);
    }

    @Override
    @SuppressLint("HandlerLeak")
    Handler createHandler() {
        // The no-argument Handler binds to the calling thread's looper. createHandler runs inside
        // run() after Looper.prepare, so messages are handled on this background thread.
        return new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Codes 1 to 4 set RETRIEVING_TOKEN and code 5 sets LOGOUT before any work starts,
                // so the state is right even when the message was posted from outside these
                // methods.
                prepareTokenState(msg.what);
                switch (msg.what) {
                    case 1:
                        // requestToken(false) sends AccountManager action 1. requestToken(true)
                        // sends action 3 with CONNECT, and case 3 sends action 3 with REGISTER.
                        tokenRetriever.requestToken(false);
                        break;
                    case 2:
                        tokenRetriever.requestToken(true);
                        break;
                    case 3:
                        tokenRetriever.requestAuthentication(true, AuthenticationType.REGISTER);
                        break;
                    case 4:
                        tokenRetriever.startRetrieving();
                        break;
                    case 5:
                        tokenRetriever.cancelAction();
                        break;
                }
            }

            private void prepareTokenState(int what) {
                switch (what) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        tokenRetriever.markRetrieving();
                        break;
                    case 5:
                        tokenRetriever.markLoggingOut();
                        break;
                }
            }
        };
    }

    public void getToken(TokenCallback callback, boolean needToRegister, AuthenticationType authenticationType) {
        // While logging out, the request is dropped and the callback is neither stored nor
        // notified.
        if (!tokenRetriever.isLoggingOut()) {
            tokenRetriever.addCallback(callback);
            synchronized (tokenLock) {
                // If a retrieval is already running, only the callback is queued; it receives that
                // pending result.
                if (!tokenRetriever.isRetrievingToken()) {
                    tokenRetriever.markRetrieving();
                    // For example, needToRegister=true with REGISTER posts 3, true with any other
                    // type posts 2, and false posts 1 whatever the type.
                    dispatchMessage(needToRegister
                                    ? AuthenticationType.REGISTER == authenticationType ? handler.obtainMessage(3) : handler.obtainMessage(2)
                                    : handler.obtainMessage(1)
                    );
                }
            }
        }
    }

    public void invalidateAndRefreshToken(TokenCallback callback) {

        if (!tokenRetriever.isLoggingOut()) {
            tokenRetriever.addCallback(callback);

            synchronized (tokenLock) {
                if (!tokenRetriever.isRetrievingToken()) {
                    tokenRetriever.markRetrieving();
                    // Code 4 leads to startRetrieving, which asks AccountManager for a token using
                    // action 2.
                    dispatchMessage(handler.obtainMessage(4));
                }
            }
        }
    }

    public void logout() {

        if (!tokenRetriever.isLoggingOut()) {

            synchronized (tokenLock) {
                // Pending callbacks are dropped without being notified before the state changes to
                // LOGOUT.
                tokenRetriever.clearCallbacks();
                tokenRetriever.markLoggingOut();
                // Code 5 leads to cancelAction; any getAuthToken result that arrives while in
                // LOGOUT clears the preferred account.
                dispatchMessage(handler.obtainMessage(5));
            }
        }
    }

    public boolean isConnected() {
        // Connected means an account of the configured type exists on the device; token validity
        // is not checked.
        return !(AccountUtils.getAccount(AppLife.getAppContext(), tokenRetriever.getApiConfig().getAccountType()) == null);
    }

    public ApiConfig getApiConfig() {
        return tokenRetriever.getApiConfig();
    }

    public JsonFactory getJsonFactory() {
        return tokenRetriever.getJsonFactory();
    }

    private void dispatchMessage(Message message) {
        // If the helper does not send the message now, the retrieving mark set by the caller is
        // undone. Otherwise every later getToken would see a retrieval in progress and wait
        // forever.
        if (AccountPermissionHelper.sendOrRequestPermission(message)) {
            handler.sendMessage(message);
        } else {
            tokenRetriever.markIdle();
        }
    }

    public Account getCurrentAccount() {
        return AccountUtils.getAccount(AppLife.getAppContext(), getApiConfig().getAccountType());
    }

    public void registerConnectionListener(ConnectionListener connectionListener) {
        // The listeners are kept in this SparseArray, which AccountUtils updates on add and
        // remove.
        AccountUtils.addConnectionListener(connectionListeners, connectionListener);
    }

    public void unregisterConnectionListener(ConnectionListener connectionListener) {
        AccountUtils.removeConnectionListener(connectionListeners, connectionListener);
    }
}
