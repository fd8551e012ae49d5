// Stand-in for ravenfeld EasyVideoPlayer (not served here): player callback as a class whose methods callers override and call through super.
package com.ravenfeld.easyvideoplayer;

import com.ravenfeld.easyvideoplayer.internal.PlayerView;

/** Player events. Override the ones you need and call super for the default behaviour. */
public class EasyVideoCallback {

    /**
     * Called when the player starts loading its source.
     *
     * @return true to let the player show its loading spinner (the default), false to load
     * without it
     */
    public boolean onPreparing(PlayerView player) {
        return true;
    }

    /** Called once the source is loaded and ready to start. The player does not start by itself. */
    public void onPrepared(PlayerView player) {
    }
}
