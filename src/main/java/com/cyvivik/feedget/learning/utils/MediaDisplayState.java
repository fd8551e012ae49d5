package com.cyvivik.feedget.learning.utils;

/**
 * Display state of a playable media view.
 */
public enum MediaDisplayState {
    LOADING, PLAY, PAUSE, NO_MEDIA
}
