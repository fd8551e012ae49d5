package com.garrino.genericak.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garrino.gak.GAKConfigurator;

import java.util.ArrayList;

/**
 * Connectivity receiver shared by the whole application. Screens register it for
 * CONNECTIVITY_ACTION and add their listener; listeners are told only when the connectivity
 * changes from the last state received.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public interface OnNetworkChangeListener {
        void onConnectivityRestored();

        void onConnectivityLost();
    }

    private final ArrayList<OnNetworkChangeListener> mListeners = new ArrayList<>();

    /** Null until the first broadcast is received. */
    private Boolean mLastConnectivityState;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected(context);

        if (mLastConnectivityState == null || mLastConnectivityState != isConnected) {
            mLastConnectivityState = isConnected;

            // A listener may unregister itself while being notified.
            ArrayList<OnNetworkChangeListener> listeners = new ArrayList<>(mListeners);
            for (OnNetworkChangeListener listener : listeners) {
                if (isConnected) {
                    listener.onConnectivityRestored();
                } else {
                    listener.onConnectivityLost();
                }
            }
        }
    }

    /**
     * @return whether a network is connected right now
     */
    public boolean getConnectivityState() {
        return isConnected(GAKConfigurator.GAK_CONFIGURATOR.getAppContext());
    }

    public void registerOnNetworkChangeListener(OnNetworkChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterOnNetworkChangeListener(OnNetworkChangeListener listener) {
        mListeners.remove(listener);
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
