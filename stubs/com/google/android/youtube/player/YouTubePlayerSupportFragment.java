// Stand-in for the YouTube Android Player API (not served here; the YouTube service is not rebuilt): an empty fragment whose initialization always fails.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider
{
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public YouTubePlayerSupportFragment()
	{
	}

	public static YouTubePlayerSupportFragment newInstance()
	{
		return new YouTubePlayerSupportFragment();
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener)
	{
		// No YouTube service here: the failure is reported later on the main thread, as the
		// real player reports asynchronously.
		mMainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				listener.onInitializationFailure(YouTubePlayerSupportFragment.this,
						YouTubeInitializationResult.SERVICE_MISSING);
			}
		});
	}
}
