package com.cyvivik.feedget.learning.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvivik.feedget.learning.R;

/**
 * Shows the image of the url in EXTRA_MEDIA_URL full screen, in a MediaImageFullscreenFragment.
 * The url is absolute ("http...") or relative to the media folder.
 */
public class MediaUrlImageFullscreenActivity extends AppCompatActivity {

    public static final String EXTRA_MEDIA_URL = "com.cyvivik.feedget.learning.EXTRA_MEDIA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_fullscreen);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            String mediaUrl = getIntent().getStringExtra(EXTRA_MEDIA_URL);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.media_fullscreen_container, MediaImageFullscreenFragment.newInstance(mediaUrl),
                            MediaImageFullscreenFragment.TAG)
                    .commit();
        }
    }
}
