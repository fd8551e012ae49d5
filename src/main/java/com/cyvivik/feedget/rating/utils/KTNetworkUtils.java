/*
 * Reports what kind of network the device is on, as an int code read from the platform's
 * ConnectivityManager; callers compare the result with the values 1 to 4 listed on getConnection,
 * since the constants naming them are private.
 */
package com.cyvivik.feedget.rating.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kind of the current network connection.
 */
public class KTNetworkUtils {

    private static final int CONNECTION_WIFI = 1;
    private static final int CONNECTION_MOBILE = 2;
    private static final int CONNECTION_OTHER = 3;
    private static final int CONNECTION_NONE = 4;

    /**
     * @return 1 wifi, 2 mobile, 3 another network, 4 no connectivity
     */
    public static int getConnection(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no connectivity before
        // its type is read.
        if (info == null || !info.isConnected()) {
            return CONNECTION_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_MOBILE;
            default:
                return CONNECTION_OTHER;
        }
    }
}
