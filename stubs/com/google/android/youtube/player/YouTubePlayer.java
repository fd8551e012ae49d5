// Stand-in for the YouTube Android Player API (not served here; the YouTube service is not rebuilt): player interfaces the app uses.
package com.google.android.youtube.player;

public interface YouTubePlayer
{
	void setPlaybackEventListener(PlaybackEventListener listener);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setFullscreenControlFlags(int controlFlags);

	void loadVideo(String videoId, int timeMillis);

	void setFullscreen(boolean fullscreen);

	int getCurrentTimeMillis();

	void play();

	void pause();

	void release();

	interface Provider
	{
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener
	{
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener
	{
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener
	{
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface OnFullscreenListener
	{
		void onFullscreen(boolean fullscreen);
	}

	enum ErrorReason
	{
		NETWORK_ERROR
	}
}
