// Stand-in for ravenfeld EasyVideoPlayer (not served here): the player handed to EasyVideoCallback, with the controls the app uses.
package com.ravenfeld.easyvideoplayer.internal;

import android.net.Uri;

/** The video player as seen from its callback. */
public interface PlayerView {

    void setSource(Uri source);

    void start();

    void pause();

    void reset();

    void hideControls();

    void setEnabledSeekBar(boolean enabled);
}
