package com.cyvivik.feedget.contentaccess;

/**
 * Keys of the parameters bundle describing a content to the access rules.
 */
public class ContentRestrictionBundle
{
    public static final String EXTRA_PARAM_ID = "com.cyvivik.feedget.learning.EXTRA_PARAM_ID";
    public static final String EXTRA_PARAM_TYPE = "com.cyvivik.feedget.learning.EXTRA_PARAM_TYPE";
}
