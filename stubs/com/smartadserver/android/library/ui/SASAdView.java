// Stand-in for the SmartAdServer SDK (not served here; the ad server is a service that is not rebuilt): an empty ad view that is never filled.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout
{
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<OnStateChangeListener> mStateChangeListeners = new ArrayList<OnStateChangeListener>();
	private View mLoaderView;

	public SASAdView(Context context)
	{
		super(context);
	}

	public interface AdResponseHandler
	{
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception e);
	}

	public interface OnStateChangeListener
	{
		void onStateChanged(StateChangeEvent stateChangeEvent);
	}

	public static class StateChangeEvent
	{
		private int mType;

		public int getType()
		{
			return mType;
		}
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
			final AdResponseHandler handler)
	{
		// No ad server here: every request ends with "no ad", reported later on the main thread.
		mMainHandler.post(new Runnable() {
			@Override
			public void run()
			{
				if (handler != null) {
					handler.adLoadingFailed(new Exception("No ad to deliver"));
				}
			}
		});
	}

	public void executeOnUIThread(Runnable runnable)
	{
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mMainHandler.post(runnable);
		}
	}

	public void setLoaderView(View loaderView)
	{
		// No ad ever loads here, so the loader view is only kept.
		mLoaderView = loaderView;
	}

	public void addStateChangeListener(OnStateChangeListener listener)
	{
		// No ad is ever shown, so no state ever changes; the listener is only kept.
		mStateChangeListeners.add(listener);
	}

	public void onDestroy()
	{
		mMainHandler.removeCallbacksAndMessages(null);
		mStateChangeListeners.clear();
	}
}
