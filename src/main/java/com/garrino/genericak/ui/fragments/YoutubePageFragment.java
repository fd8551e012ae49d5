/*
 * Embeds one YouTube video behind a thumbnail. The thumbnail shows until it is tapped; then a
 * YouTubePlayerSupportFragment child is added to a container and initialized with this fragment as
 * its listener. Player callbacks keep isPlaying and isFullscreen in step, and the video data
 * object keeps the playback position. Whenever state is saved or the visibility hint changes, the
 * inner player is torn down, its current time is written into the data, and the thumbnail comes
 * back, so the next player resumes there. Across an activity configuration change, the data and
 * flags travel through the saved state.
 */
package com.garrino.genericak.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.genericak.R;
import com.garrino.genericak.model.YoutubeData;
import com.garrino.genericak.utils.PrefUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * Fragment that contains a youtube video
 */

public class YoutubePageFragment extends Fragment implements YouTubePlayer.OnInitializedListener,
        View.OnClickListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener, YouTubePlayer.OnFullscreenListener {
    private static final String KEY_YOUTUBE_DATA = "KEY_YOUTUBE_DATA";

    private static final String KEY_YOUTUBE_PLAYING = "KEY_YOUTUBE_PLAYING";
    private static final String KEY_YOUTUBE_FULLSCREEN = "KEY_YOUTUBE_FULLSCREEN";
    /**
     * Marks whether the saved state came from an activity configuration change; only then are the
     * other keys read back.
     */
    private static final String KEY_CONFIG_HAS_CHANGED = "KEY_CONFIG_HAS_CHANGED";

    /**
     * Request code for the recovery dialog, matched in onActivityResult to initialize the player
     * again.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1000;

    private static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

    /**
     * Holds the video id, the thumbnail URL and the last known playback position in milliseconds.
     * The position is updated each time the inner player is destroyed.
     */
    private YoutubeData data;

    /**
     * Set when initialization succeeds, and cleared by shutDownPlayer or on a network error; every
     * player call checks it for null first.
     */
    private YouTubePlayer youTubePlayer;

    private boolean isPlaying;
    private boolean isFullscreen;
    /**
     * Limits automatic rebuilds after a non-network player error to one, until onVideoStarted
     * resets it.
     */
    private boolean hasRetriedAfterError;

    private FrameLayout containerYoutubeFragment;
    private FrameLayout containerYoutubeThumbnail;
    private ImageView thumbnailIv;

    public static YoutubePageFragment newInstance(YoutubeData data) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_YOUTUBE_DATA, data);

        YoutubePageFragment fragment = new YoutubePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set through newInstance; getArguments returns null
        // otherwise.
        data = (YoutubeData) getArguments().getSerializable(KEY_YOUTUBE_DATA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_page, container, false);
        // If it's the re-creation of the activity after a configuration change
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_CONFIG_HAS_CHANGED)) {
            // Get the information about the youtube value
            data = (YoutubeData) savedInstanceState.getSerializable(KEY_YOUTUBE_DATA);
            isPlaying = savedInstanceState.getBoolean(KEY_YOUTUBE_PLAYING);
            isFullscreen = savedInstanceState.getBoolean(KEY_YOUTUBE_FULLSCREEN);
        }

        // A retained instance keeps its fields when the activity is re-created, alongside the
        // saved-state path above.
        this.setRetainInstance(true);

        // Init the basic view
        containerYoutubeFragment = (FrameLayout) view.findViewById(R.id.youtube_fragment_container);
        containerYoutubeThumbnail = ((FrameLayout) view.findViewById(R.id.youtube_thumbnail_container));
        // The thumbnail is visible first, and onViewCreated then chooses between thumbnail and
        // player.
        containerYoutubeThumbnail.setVisibility(View.VISIBLE);

        thumbnailIv = (ImageView) view.findViewById(R.id.youtube_thumbnail_background);
        // Tapping the thumbnail calls onClick, which creates the inner player.
        thumbnailIv.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A child player may already exist when the child fragment manager restores it; then it is
        // shown and initialized again instead of the thumbnail.
        final YouTubePlayerSupportFragment innerYoutubeFragment = getInnerYouTubeFragment();
        if (innerYoutubeFragment == null) {
            showThumbnail();
        } else {
            showPlayer();
            initInnerYoutubeFragment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Destroy the youtube inner fragment
        destroyInnerYoutubeFragment();

        // If the activity will be re-created (not only the fragment), save the data right now.
        // if not, finally put this boolean to false, since, the activity will not be re-created but the fragment.
        if (getActivity().isChangingConfigurations()) {
            // data already holds the position that destroyInnerYoutubeFragment wrote just above,
            // so the saved copy resumes from that point.
            outState.putSerializable(KEY_YOUTUBE_DATA, data);
            outState.putBoolean(KEY_YOUTUBE_PLAYING, isPlaying);
            outState.putBoolean(KEY_YOUTUBE_FULLSCREEN, isFullscreen);
            outState.putBoolean(KEY_CONFIG_HAS_CHANGED, true);
        } else {
            outState.putBoolean(KEY_CONFIG_HAS_CHANGED, false);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Runs for any result code of the recovery dialog; if no child player exists,
            // initInnerYoutubeFragment does nothing.
            showPlayer();
            initInnerYoutubeFragment();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.youTubePlayer = youTubePlayer;
        try {
            // Listeners are set before loadVideo so that the state and start events of this load
            // reach this fragment.
            youTubePlayer.setPlaybackEventListener(this);
            youTubePlayer.setOnFullscreenListener(this);
            youTubePlayer.setPlayerStateChangeListener(this);
            youTubePlayer.setFullscreenControlFlags(2);
            // Loads at the stored position, so playback continues where the last teardown left it.
            youTubePlayer.loadVideo(data.getVideoId(), data.getCurrentTime());

            // Applies again the fullscreen flag kept across a teardown or a configuration change.
            setFullscreen(isFullscreen);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // On an invalid player state the existing child fragment is initialized again, and a
            // fresh player arrives through these callbacks.
            initInnerYoutubeFragment();
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog, whose result returns through
        // onActivityResult. Other errors show a toast only while attached, because resources and a
        // context are needed.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
        } else if (isAdded()) {
            String errorMessage = String.format(getResources().getString(R.string.error_youtube_global),
                    errorReason.toString());
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        createInnerYoutubeFragment();
    }

    private void showPlayer() {
        containerYoutubeFragment.setVisibility(View.VISIBLE);
        containerYoutubeThumbnail.setVisibility(View.GONE);
    }

    public boolean isFullscreen() {
        return isFullscreen;
    }

    public void setFullscreen(boolean isFullscreen) {
        // Stored even when no player exists, so onInitializationSuccess applies it later.
        this.isFullscreen = isFullscreen;

        if (youTubePlayer != null) {
            try {
                youTubePlayer.setFullscreen(isFullscreen);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                initInnerYoutubeFragment();
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    private void showThumbnail() {
        updateThumbnailScreenshot();
        containerYoutubeFragment.setVisibility(View.GONE);
        containerYoutubeThumbnail.setVisibility(View.VISIBLE);
    }

    protected void updateThumbnailScreenshot() {
        // Without a URL the image view keeps whatever it showed before.
        String url = data.getThumbnailUrl();
        if (url != null) {
            Glide.with(getContext()).load(url).into(thumbnailIv);
        }
    }

    private YouTubePlayerSupportFragment getInnerYouTubeFragment() {
        // Looks the player up by its container id in the child fragment manager, and null means no
        // player is attached.
        return (YouTubePlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.youtube_fragment_container);
    }

    private void initInnerYoutubeFragment() {
        final YouTubePlayerSupportFragment innerYoutubeFragment = getInnerYouTubeFragment();
        if (innerYoutubeFragment != null) {
            // Results arrive through onInitializationSuccess or onInitializationFailure on this
            // fragment.
            innerYoutubeFragment.initialize(DEVELOPER_KEY, this);
        }
    }

    public void createInnerYoutubeFragment() {
        YouTubePlayerSupportFragment youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        // Initialized before the add transaction commits; the commit itself runs later, while
        // showPlayer swaps the containers right away.
        youTubePlayerFragment.initialize(DEVELOPER_KEY, this);

        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.youtube_fragment_container, youTubePlayerFragment)
                .commit();

        showPlayer();
    }

    public void destroyInnerYoutubeFragment() {
        // The thumbnail is shown even when no child player exists.
        showThumbnail();
        final YouTubePlayerSupportFragment innerYoutubeFragment = getInnerYouTubeFragment();
        if (innerYoutubeFragment != null) {
            // The position is read before shutDownPlayer clears youTubePlayer. If the player
            // reports 42000 ms, data holds 42000 and the next loadVideo starts there.
            data.setCurrentTime(getCurrentTimeVideo());
            getChildFragmentManager().beginTransaction().remove(innerYoutubeFragment).commit();
            shutDownPlayer();
        }
    }

    public int getCurrentTimeVideo() {
        // Falls back to the stored position when no player is set or the call fails.
        int currentTime = data.getCurrentTime();
        if (youTubePlayer != null) {
            try {
                currentTime = youTubePlayer.getCurrentTimeMillis();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                initInnerYoutubeFragment();
            }
        }
        return currentTime;
    }
    public void playVideo() {
        if (youTubePlayer != null) {
            try {
                youTubePlayer.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                initInnerYoutubeFragment();
            }
        }
    }

    public void pauseVideo() {
        if (youTubePlayer != null) {
            try {
                youTubePlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                initInnerYoutubeFragment();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on both show and hide once attached, so any hint change pauses the video and brings
        // back the thumbnail.
        if (isAdded()) {
            // Stop the video and destroy the inner player.
            pauseVideo();
            destroyInnerYoutubeFragment();
        }
    }

    public void shutDownPlayer() {
        if (youTubePlayer != null) {
            try {
                // Exceptions from release are only logged, and the reference is cleared in every
                // case so later calls skip the player.
                youTubePlayer.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            youTubePlayer = null;
        }
    }

    /*--------------------------------------
     --    YouTubePlayer.PlaybackEventListener
     --------------------------------------*/
    @Override
    public void onPlaying() {
        isPlaying = true;
    }

    @Override
    public void onPaused() {
        isPlaying = false;
    }

    @Override
    public void onStopped() {
        isPlaying = false;
    }

    @Override
    public void onBuffering(boolean b) { }

    @Override
    public void onSeekTo(int i) { }

    /*--------------------------------------
     --    YouTubePlayer.PlayerStateChangeListener
     --------------------------------------*/
    @Override
    public void onLoading() { }

    @Override
    public void onLoaded(String s) { }

    @Override
    public void onAdStarted() { }

    @Override
    public void onVideoStarted() {
        // A successful start allows one more automatic rebuild after a later error.
        hasRetriedAfterError = false;
        // Tracking happens only when the configurator has an app context; the event text combines
        // the current contest node's name and the video id.
        if(GAKConfigurator.GAK_CONFIGURATOR.getAppContext() != null) {
            ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();
            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingEventLessonsVideoStart,contestNode.getName(), "" + data.getVideoId()));

        }
    }

    @Override
    public void onVideoEnded() { }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // Skipped when detached, because the teardown uses the child fragment manager and the
        // toast needs a context.
        if (isAdded()) {
            if(errorReason == YouTubePlayer.ErrorReason.NETWORK_ERROR){
                Toast.makeText(getContext(), R.string.error_youtube_network, Toast.LENGTH_LONG).show();
                // Cleared before teardown, so the video is not released here and the last stored
                // time is kept. Other errors rebuild the player once, until a video starts.
                youTubePlayer = null;
                destroyInnerYoutubeFragment();
            }else{
                destroyInnerYoutubeFragment();
                if (!hasRetriedAfterError) {
                    hasRetriedAfterError = true;
                    createInnerYoutubeFragment();
                }
            }
        }
    }

    /*--------------------------------------
    --    YouTubePlayer.OnFullscreenListener
    --------------------------------------*/
    @Override
    public void onFullscreen(boolean fullScreenEnabled) {
        // Keeps the flag in step with fullscreen toggles made inside the player, so saved state
        // and the next initialization reuse it.
        this.isFullscreen = fullScreenEnabled;
    }
}
