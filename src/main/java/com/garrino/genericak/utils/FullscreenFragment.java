/*
 * Contract for a fullscreen screen that keeps a link to the screen below it and reports that
 * screen's tag.
 */
package com.garrino.genericak.utils;

public interface FullscreenFragment {

    String getBelowFragmentTag();

    void setBelowFragment(BelowFullscreenFragment fragment);
}
