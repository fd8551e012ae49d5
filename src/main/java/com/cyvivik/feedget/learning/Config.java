/*
 * Holds a single compile-time boolean flag, set to false.
 */
package com.cyvivik.feedget.learning;

public class Config {

    public static final boolean INTERNAL_NEED_CONTENT_ACCESS_AND_APP_PRODUCT = false;
}
