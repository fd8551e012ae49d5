/*
 * Contract for a screen that is linked to the fullscreen screen shown over it.
 */
package com.garrino.genericak.utils;

public interface BelowFullscreenFragment {

    void setFullscreenFragment(FullscreenFragment fragment);

    void onFullscreenDestroyed();
}
