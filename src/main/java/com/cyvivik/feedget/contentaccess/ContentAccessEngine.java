package com.cyvivik.feedget.contentaccess;

/**
 * Settings of the content access framework. The framework is off in this build
 * (Config.INTERNAL_NEED_CONTENT_ACCESS_AND_APP_PRODUCT), so its debug logs are off too.
 */
public class ContentAccessEngine
{
    private static final boolean DEBUG_MODE = false;

    public static boolean getDebugMode()
    {
        return DEBUG_MODE;
    }
}
