/*
 * Holds tag key names for OneSignal, forwards tag writes to the OneSignal SDK, and reads from a
 * boolean resource whether OneSignal is enabled.
 */
package com.garrino.genericak.utils;

import android.content.Context;

import com.garrino.genericak.R;
import com.onesignal.OneSignal;

public class OneSignalUtils {


    public static final String KEY_EXAM="Exam";
    public static final String KEY_PREMIUM="Premium";
    public static final String KEY_DEBUG="Debug";

    public static final String KEY_LOCALE="Locale";



    public static void sendTag(String key, String value) {
        OneSignal.sendTag(key, value);
    }


    /**
     * Read from resources on each call, so the result follows the resource set in effect for the
     * given context.
     */
    public static boolean isEnable(Context currentContext) {
        return currentContext.getResources().getBoolean(R.bool.onesignal_enable);
    }
}
