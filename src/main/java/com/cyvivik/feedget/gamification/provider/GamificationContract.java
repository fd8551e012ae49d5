package com.cyvivik.feedget.gamification.provider;

import android.net.Uri;

/**
 * Authority, base URI and MIME vendor of the gamification provider. The application sets them at
 * startup from its own resources, before any table class is used.
 */
public class GamificationContract {

    public static String CONTENT_AUTHORITY;
    public static Uri BASE_CONTENT_URI;
    public static String VENDOR_NAME;
}
