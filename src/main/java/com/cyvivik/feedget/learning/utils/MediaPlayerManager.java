/*
 * Drives one lazily created MediaPlayer that plays a single Media at a time, from the assets or
 * from downloaded files, and reports start, pause, stop and completion to one listener. play
 * prepares a new source only when the Media object changes, and it starts at the sound view's
 * saved progress or at a later forced position. pause, stop and changeProgress with a Media
 * argument act only on the one now playing. onDestroy releases the player, and the next play
 * builds a new one. A static slot lets callers share one current manager.
 */
package com.cyvivik.feedget.learning.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;

import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener 
{
	// Field
	static MediaPlayerManager mediaPlayerManagerInstance;
	
	private static final String TAG = MediaPlayerManager.class.getName();
	
	/**
	 * -1 while nothing is prepared.
	 */
	protected int mMediaDuration = -1;
    protected Media mMediaPlaying;
	protected MediaPlayer mMediaPlayer;
	protected OnMediaPlayerManagerListener mListener;

	private final Context mContext;
	
	
	// Interface
	public interface OnMediaPlayerManagerListener
	{
		// Listeners
		public void onStart(Media media);
		public void onStop(Media media);
		public void onPause(Media media);
		public void onComplete(Media media, int mediaDuration);
	}
	
	// Constructor
	public MediaPlayerManager(Context context)
	{
		mContext = context;
	}
	
	// Singleton
	public static void destroyInstance(MediaPlayerManager instance)
	{
		// Clears the slot only if it still holds this instance, so an older owner cannot clear a
		// newer one.
		if(mediaPlayerManagerInstance == instance)
			mediaPlayerManagerInstance = null;
	}
	
	public static MediaPlayerManager getCurrentInstance()
	{
		return mediaPlayerManagerInstance;
	}
	
	public static void setCurrentInstance(MediaPlayerManager instance)
	{
		if(mediaPlayerManagerInstance != instance)
			mediaPlayerManagerInstance = instance;
	}
	
	public void setOnMediaPlayerManagerListener(OnMediaPlayerManagerListener listener)
	{
		if(listener != mListener)
			mListener = listener;
	}

	public MediaPlayer getMediaPlayer()
	{
		return mMediaPlayer;
	}
	
	// Methods
	public void play(Media media, MediaViewWrapper mediaWrapper, long forceDisplayPosition)
	{
		if(media != null)
		{
			if (mMediaPlayer==null)
			{
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnCompletionListener(this);
			}
	
			// Compares Media by reference. Playing the same object again skips preparation and
			// resumes the prepared source.
			if ( ((mMediaPlaying == null) || (mMediaPlaying != null && (media != mMediaPlaying)) ))
			{
				// stop resets the player to idle, which setDataSource needs.
				if (mMediaPlaying != null) stop();
				mMediaPlaying = media;
				boolean prepared = false;
				try
				{
					if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()) 
					{
						String pathFileName = KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl()+media.getUrl();
						
						AssetFileDescriptor afd = mContext.getAssets().openFd(pathFileName);
						mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
						afd.close();
					} 
					else 
					{
						mMediaPlayer.setDataSource(mContext.getFilesDir()
										+"/"
										+KTLearningApplication.getInstance().getMediaDownloadEngine().getMediaDownloadedFullBasePath()
										+media.getUrl());
					}

					mMediaPlayer.prepare();
					prepared = true;
				}
				catch (IllegalArgumentException e) { }
				catch (SecurityException e) { }
				catch (IllegalStateException e) { }
				catch (IOException e) { }
				// On failure the player is reset and the media forgotten, so the next play call
				// prepares it again.
				if (!prepared)
				{
					mMediaPlayer.reset();
					mMediaPlaying = null;
					return;
				}
			}
	
			mMediaDuration = mMediaPlayer.getDuration();
			// The wrapper becomes the listener and replaces any earlier one.
			setOnMediaPlayerManagerListener(mediaWrapper);
			MediaSoundView soundView = (MediaSoundView) mediaWrapper.getView();
			final int startAudio = (soundView != null)? soundView.getPlayingProgress(mMediaDuration):0;
			long startMovie = startAudio;
			
			// A forced position wins only if it lies after the saved progress and before the end.
			// Example: duration 60000, saved 10000 and forced 25000 seek to 25000; forced 70000
			// only calls onComplete.
			if (forceDisplayPosition > 0 && forceDisplayPosition > startAudio && forceDisplayPosition < mMediaDuration)
			{
				startMovie = forceDisplayPosition;
			}
			if ((mMediaDuration <= forceDisplayPosition) && (forceDisplayPosition > 0)) 
			{
				//Already been reached
				if (mListener != null)
					mListener.onComplete(mMediaPlaying, mMediaDuration);
			}
			else 
			{
				try
				{
					mMediaPlayer.start();
					if (startMovie	 != -1)
					{
						mMediaPlayer.seekTo((int) (startMovie));
					}
					if (mListener != null)
						mListener.onStart(media);
				}
				catch (IllegalArgumentException e) { }
				catch (SecurityException e) { }
				catch (IllegalStateException e) { }
			}
		}
	}
	
	public void pause(Media media)
	{
		// Compares Media by reference.
		if (media == mMediaPlaying)
		{
			pauseSoundPlayer();
		}
	}
	
	public void pause()
	{
		pauseSoundPlayer();
	}

	private void pauseSoundPlayer()
	{
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
		{
			mMediaPlayer.pause();
			if (mListener != null)
				mListener.onPause(mMediaPlaying);
		}
	}
	
	public void stop(Media media)
	{
		if ((media != null) && (mMediaPlaying == media))
		{
			stopSoundPlayer();
		}
	}

	public void stop()
	{
		stopSoundPlayer();
	}

	private void stopSoundPlayer()
	{
		if (mMediaPlayer != null)
		{
			// The listener hears onStop before the reset clears mMediaPlaying, so it gets the
			// media being stopped.
			mMediaPlayer.stop();
			if (mListener != null)
				mListener.onStop(mMediaPlaying);
			mMediaPlayer.reset();
			mMediaPlaying = null;
			mMediaDuration = -1;
		}
	}

	public void changeProgress(Media media, int progress)
	{
		if ((mMediaPlayer != null) && (media == mMediaPlaying))
		{
			mMediaPlayer.seekTo(progress);
		}
	}

	public void onDestroy() 
	{
		// After release the player is null, and play creates a fresh one.
		if (mMediaPlayer != null) 
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mMediaPlaying = null;
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		if (mMediaPlaying != null && mListener != null) 
		{
			mListener.onComplete(mMediaPlaying, mMediaDuration);
		}
	}
}
