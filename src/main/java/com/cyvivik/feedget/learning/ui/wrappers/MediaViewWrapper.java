/*
 * Builds and drives the on-screen view for one quiz media item, which may be an image, HTML text,
 * a video or a sound. Callers construct it, call initView() to inflate the layout for the media
 * type, call fillView() to load content and attach listeners, and then place the result from
 * getView(). Sound playback goes through the shared MediaPlayerManager instance. This class
 * receives that manager's start, pause, stop and complete callbacks, updates the sound view, and
 * forwards each event to an optional OnMediaViewListener. While a sound plays, a runnable and a
 * handler poll the MediaPlayer and push its position into the sound view, holding only weak
 * references to the wrapper and the player.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.MediaSoundLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Media.MediaType;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.utils.MediaCache;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager;
import com.ravenfeld.easyvideoplayer.EasyVideoCallback;
import com.ravenfeld.easyvideoplayer.EasyVideoPlayer;
import com.ravenfeld.easyvideoplayer.internal.PlayerView;

import java.io.File;
import java.lang.ref.WeakReference;

public class MediaViewWrapper implements View.OnClickListener, MediaPlayerManager.OnMediaPlayerManagerListener {

    private final String TAG = MediaViewWrapper.class.getSimpleName();

    protected ViewGroup mParent;
    protected Media mMedia;
    protected View mMediaView;
    protected final QuizConfiguration mQuizConfiguration;

    protected OnMediaViewListener mListener;

    /**
     * Stays -1 until startAutoPlay stores a value; onComplete subtracts the finished sound's
     * duration from it and reports the result as remaining time. Example: startAutoPlay(30000),
     * then a 12000 ms sound completes, so 18000 is reported.
     */
    protected long mElapsedTime = -1;

    /**
     * Delay in milliseconds between two progress polls. It is static, so every wrapper shares the
     * same value.
     */
    protected static long mDelayTime = 1000;

    /**
     * Both are created in field initializers, so a no-argument Handler binds to the Looper of the
     * thread that constructs the wrapper; construction must happen on a thread that has one.
     */
    private final MediaProgressHandler mMediaProgressHandler = new MediaProgressHandler(this);
    private final MediaProgressRunnable mMediaProgressRunnable = new MediaProgressRunnable(this);

    /**
     * Only stores references; no view exists until initView() runs.
     */
    public MediaViewWrapper(Media media, ViewGroup parent, QuizConfiguration quizConfiguration) {
        this.mMedia = media;
        this.mParent = parent;
        this.mQuizConfiguration = quizConfiguration;
    }

    /**
     * Set given parameter for external listener
     * @param listener the media listener
     */
    public void setMediaViewListener(OnMediaViewListener listener) {
        mListener = listener;
    }

    /**
     * Init view
     */
    public void initView() {
        if (mMedia == null) {
            throw new IllegalArgumentException("initView() - mMedia should not be null");
        }

        if (mParent == null) {
            throw new IllegalArgumentException("initView() - mParent should not be null");
        }

        // Any media type other than the four handled ones keeps -1, so nothing is inflated,
        // mMediaView stays null and getView() throws.
        final int xmlToInflate;

        Media.MediaType type = mMedia.getType();
        if (type == MediaType.Image) {
            xmlToInflate = R.layout.view_media_image;
        } else if (type == MediaType.HTML) {
            xmlToInflate = R.layout.view_media_html;
        } else if (type == MediaType.Video) {
            xmlToInflate = R.layout.view_media_video;
        } else if (type == MediaType.Sound) {
            xmlToInflate = R.layout.view_media_sound;
        } else {
            xmlToInflate = -1;
        }

        if (xmlToInflate != -1) {
            final Context ctx = mParent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(ctx);

            // attachToRoot is false, so the parent supplies layout params only and the caller must
            // add the view itself.
            mMediaView = inflater.inflate(xmlToInflate, mParent, false);
        }

        // A sound layout whose root is not a MediaSoundView fails here, before the later unchecked
        // casts in the play, pause and callback methods.
        if (type == MediaType.Sound) {
            // init sound media view
            if (mMediaView == null || !(mMediaView instanceof MediaSoundView)) {
                throw new ClassCastException("The media view for a sound should be a " + MediaSoundView.class.getName());
            } else {
                ((MediaSoundView) mMediaView).init(mQuizConfiguration);
            }
        }
    }

    /**
     * Fill view with content (image, text, sound...)
     */
    public void fillView() {
        // initView() must run first; otherwise mMediaView is null and the first findViewById or
        // cast fails.
        if (mMedia == null) {
            throw new IllegalStateException("mMedia should be initialized with the correct Media in the constructor");
        }

        final Media.MediaType type = mMedia.getType();

        if (type == MediaType.Image) {
            final ImageView imageView = (ImageView) mMediaView.findViewById(R.id.media_image);

            String imageFile;

            if (KTLearningApplication.getInstance().getMediaDownloadEngine().areMediaStoredInAsset()){
                imageFile=   "file:///android_asset/" +  KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl()+mMedia.getUrl();
            }else{
                MediaCache mediaCache = new MediaCache(mMediaView.getContext());
                File internalMediaFile = mediaCache.getInternalFile(mMedia.getUrl());
                if (internalMediaFile.exists()) {
                    imageFile = internalMediaFile.getAbsolutePath();
                } else {
                    imageFile = KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrlSingleQuiz() + mMedia.getUrl();
                }
            }

            // Glide shows the placeholder until loading ends, then fades the image in. The click
            // listener routes taps through onClick to onImageMediaTouched.
            Glide.with(imageView.getContext()).load(imageFile).placeholder(R.drawable.placeholder_media_image)
                    .fitCenter().animate(android.R.anim.fade_in).into(imageView);

            imageView.setOnClickListener(this);



        } else if (type == MediaType.HTML) {
            final TextView txt = (TextView) mMediaView.findViewById(R.id.media_html);
            txt.setText(mMedia.getHtml());
        } else if (type == MediaType.Video) {
            final EasyVideoPlayer videoView = (EasyVideoPlayer) mMediaView;

            // The view id is derived from the URL hash, and playVideoMedia sets the same value
            // again. A hash of Integer.MIN_VALUE stays negative under Math.abs.
            final int id = Math.abs(mMedia.getUrl().hashCode());
            videoView.setId(id);

            // onPreparing returns the listener's answer when a listener is set, otherwise the
            // library default. onPrepared runs the default first and then notifies the listener.
            videoView.setCallback(new EasyVideoCallback() {

                @Override
                public boolean onPreparing(PlayerView player) {
                    if (mListener != null) {
                        return mListener.onPreparingVideo();
                    } else {
                        return super.onPreparing(player);
                    }
                }

                @Override
                public void onPrepared(PlayerView player) {
                    super.onPrepared(player);

                    if (mListener != null) {
                        mListener.onPreparedVideo();
                    }
                }

            });
            // The video seek bar is enabled only in read-only mode, so during a live quiz the user
            // cannot scrub the video.
            if (mQuizConfiguration.isReadOnly()){
                videoView.setEnabledSeekBar(true);
            }else{
                videoView.setEnabledSeekBar(false);

            }

            // This only sets the source; playback begins when startVideoMedia() is called.
            playVideoMedia(-1);
        } else if (type == MediaType.Sound) {
            MediaSoundView soundView = (MediaSoundView) mMediaView;

            // play/pause sound
            ImageView playPauseImv = soundView.getPlayPauseImv();
            playPauseImv.setOnClickListener(this);

            // listen sound progression
            if (mQuizConfiguration.hasMediaSoundControls(4)) {
                SeekBar playingSeekBar = soundView.getPlayingSeekBar();
                playingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            changeSoundMediaProgress(progress);
                        }
                    }
                });
            }

            // if sound loaded from internet => Load media if needed
            if (mQuizConfiguration.isMediaLoadedFromInternet()) {
                // When media come from the internet, an asynchronous MediaSoundLoader is started
                // for this media with this wrapper passed in.
                new MediaSoundLoader(mMedia, this, soundView.getContext()).execute();
            }
        }
    }

    /**
     * Get built view
     * @return the view
     */
    public View getView() {
        if (mMediaView == null) {
            throw new IllegalStateException("mMediaView should be initialized by calling initView() method");
        } else {
            return mMediaView;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The play button's tag holds a MediaDisplayState: a
        // PLAY tag starts playback, and any other tag pauses. Both sound and video play with -1 as
        // elapsed time.
        final int id = v.getId();
        if (id == R.id.media_image) {
            if (mListener != null) {
                mListener.onImageMediaTouched(mMedia, v);
            }
        } else if (id == R.id.media_play_button) {
            if (mMedia.getType() == MediaType.Sound) {
                if (v.getTag() == MediaDisplayState.PLAY) {
                    playSoundMedia(-1);
                } else {
                    pauseSoundMedia();
                }
            } else if (mMedia.getType() == MediaType.Video) {
                if (v.getTag() == MediaDisplayState.PLAY) {
                    playVideoMedia(-1);
                } else {
                    pauseVideoMedia();
                }
            }
        }
    }

    /**
     * Get corresponding media
     * @return the media
     */
    public Media getMedia() {
        return mMedia;
    }

    /**
     * Play sound media through the current media player manager
     * @param elapsedTime the elapsed time given to the media player manager
     */
    public void playSoundMedia(long elapsedTime) {
        // The view's play/pause state is not changed here; it changes when the manager calls back
        // onStart. The cast still requires a sound view.
        MediaSoundView mMediaView = (MediaSoundView) this.mMediaView;
        MediaPlayerManager mpManager = MediaPlayerManager.getCurrentInstance();
        if (mpManager == null) {
            throw new IllegalStateException("mediaPlayerManager should be initialized by QuizDetailActivity" +
                    " MediaPlayerManager.setCurrentInstance(instance);");
        } else {
            mpManager.play(mMedia, this, elapsedTime);
        }
    }

    /**
     * Pause sound media
     */
    public void pauseSoundMedia() {
        final MediaSoundView soundView = (MediaSoundView) mMediaView;
        // The button switches to PLAY before the manager is asked to pause; the onPause callback
        // sets the same state again.
        soundView.setState(MediaDisplayState.PLAY);

        MediaPlayerManager mpManager = MediaPlayerManager.getCurrentInstance();
        if (mpManager == null) {
            throw new IllegalStateException("mediaPlayerManager should be initialized by QuizDetailActivity" +
                    " MediaPlayerManager.setCurrentInstance(instance);");
        } else {
            mpManager.pause(mMedia);
        }
    }

    /**
     * Change sound media current progress
     * @param progress the new progress
     */
    public void changeSoundMediaProgress(int progress) {
        MediaPlayerManager mpManager = MediaPlayerManager.getCurrentInstance();
        if (mpManager == null) {
            throw new IllegalStateException("mediaPlayerManager should be initialized by QuizDetailActivity" +
                    " MediaPlayerManager.setCurrentInstance(instance);");
        } else {
            // The seek bar value is passed unchanged to the manager for this media.
            mpManager.changeProgress(mMedia, progress);
        }
    }

    /**
     * Set the media url as the video view source
     * @param elapsedTime the elapsed time (not used)
     * */
    public void playVideoMedia(long elapsedTime) {
        final EasyVideoPlayer videoView = (EasyVideoPlayer) mMediaView;

        final int id = Math.abs(mMedia.getUrl().hashCode());
        videoView.setId(id);

        if (mQuizConfiguration.isMediaLoadedFromInternet()) {
            MediaCache mediaCache = new MediaCache(mMediaView.getContext());
            File internalMediaFile = mediaCache.getInternalFile(mMedia.getUrl());
            if (internalMediaFile.exists()) {
                videoView.setSource(Uri.parse(internalMediaFile.getAbsolutePath()));
            } else {
                videoView.setSource(Uri.parse(KTLearningApplication.getInstance().getMediaDownloadEngine().getDownloadBaseUrlSingleQuiz() + mMedia.getUrl()));
            }
        } else {
            videoView.setSource(Uri.parse("asset://" + KTLearningApplication.getInstance().getMediaDownloadEngine().getBaseUrl() + mMedia.getUrl()));
        }
    }

    /**
     * Start video view, hiding its controls
     */

    public void startVideoMedia(){
        EasyVideoPlayer videoView = (EasyVideoPlayer) mMediaView;
        // Controls are hidden before playback starts.
        videoView.hideControls();
        videoView.start();
    }


    /**
     * Pause video view
     */



    public void pauseVideoMedia(){
        EasyVideoPlayer videoView = (EasyVideoPlayer) mMediaView;
        videoView.pause();
    }
    /**
     * Reset video view
     */

    public void resetVideoMedia(){
        EasyVideoPlayer videoView = (EasyVideoPlayer) mMediaView;
        videoView.reset();
    }


    /**
     * Listen sound media progress to display current progression
     */
    private void startListenMediaProgress(MediaPlayer mediaPlayer) {
        // Progress is polled only when sound controls 2 or 4 are enabled. Pending runs are removed
        // first so only one poll loop exists, and reset() makes the first run send the duration as
        // the seek bar maximum.
        if (mQuizConfiguration.hasMediaSoundControls(2) || mQuizConfiguration.hasMediaSoundControls(4)) {
            mMediaProgressHandler.removeCallbacks(mMediaProgressRunnable);
            mMediaProgressRunnable.reset();
            mMediaProgressRunnable.setMediaPlayer(mediaPlayer);
            mMediaProgressHandler.post(mMediaProgressRunnable);
        }
    }

    /**
     * Update next progress with given time
     */
    protected void delayNextUpdateProgress() {
        // Closes the loop: the runnable sends a message, the handler updates the view and calls
        // this method, and the runnable is reposted after mDelayTime. The loop ends when a run
        // finds the player not playing and sends nothing.
        mMediaProgressHandler.postDelayed(mMediaProgressRunnable, mDelayTime);
    }

    /**
     * Remove current pending updates to stop MediaPlayer progress listening
     */
    private void stopListenMediaProgress() {
        // Only posted runnables are removed. A progress message already queued is still handled
        // and may repost the runnable once; that run sends nothing unless the player is still
        // playing.
        mMediaProgressHandler.removeCallbacks(mMediaProgressRunnable);
    }

    /**
     * Start to auto play media (only sound in autoplay mode for now)
     * @param elapsedTime the elapsed time given to the media player manager
     */
    public void startAutoPlay(long elapsedTime) {
        // Only sounds auto-play. The elapsed time is stored for onComplete, and the media is
        // flagged so resetAutoPlay can act on it. Playback starts at once unless media come from
        // the internet and the view is not in the PLAY state.
        if (mMedia.getType() == MediaType.Sound) {
            mElapsedTime = elapsedTime;

            mMedia.setIsAutoPlay(true);

            MediaSoundView soundView = (MediaSoundView) mMediaView;
            if (!mQuizConfiguration.isMediaLoadedFromInternet() ||
                    (mQuizConfiguration.isMediaLoadedFromInternet() && soundView.getState() == MediaDisplayState.PLAY)) {
                playSoundMedia(mElapsedTime);
            }
        }
    }

    /**
     * Reset auto play progress deleting all current progression
     */
    public void resetAutoPlay() {
        // Clears the progress bar only for sounds that were flagged for auto-play.
        if (mMedia.getType() == MediaType.Sound) {
            if (mMedia.isAutoPlay()) {
                MediaSoundView soundView = (MediaSoundView) mMediaView;
                soundView.setPlayingProgress(0);
            }
        }
    }

    @Override
    public void onStart(Media media) {
        // Callbacks arrive for whatever media the shared manager plays. Only an identical Media
        // instance updates this view, but the listener is notified in every case.
        if (media == mMedia) {
            MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getCurrentInstance();
            // The poll loop reads the manager's current MediaPlayer; the button then shows PAUSE
            // while the sound plays.
            startListenMediaProgress(mediaPlayerManager.getMediaPlayer());

            MediaSoundView soundView = (MediaSoundView) mMediaView;
            soundView.setState(MediaDisplayState.PAUSE);
        }

        if (mListener != null) {
            mListener.onTimeMediaPlayed(this, media);
        }
    }

    @Override
    public void onPause(Media media) {
        if (media == mMedia) {
            // Stopping the poll loop freezes the bar at its last position, and the button returns
            // to PLAY.
            stopListenMediaProgress();

            MediaSoundView soundView = (MediaSoundView) mMediaView;
            soundView.setState(MediaDisplayState.PLAY);
        }

        if (mListener != null) {
            mListener.onTimeMediaPaused(this, media);
        }
    }

    @Override
    public void onStop(Media media) {
        if (media == mMedia) {
            // A stop is handled like a pause for the view.
            stopListenMediaProgress();

            MediaSoundView soundView = (MediaSoundView) mMediaView;
            soundView.setState(MediaDisplayState.PLAY);
        }

        if (mListener != null) {
            mListener.onTimeMediaStopped(this, media);
        }
    }

    @Override
    public void onComplete(Media media, int mediaDuration) {
        if (media == mMedia) {
            stopListenMediaProgress();

            // Subtracts the played duration from the auto-play budget. Example: 18000 minus a 5000
            // ms sound leaves 13000. Without auto-play the start value is -1, so -1 minus 5000
            // gives -5001.
            mElapsedTime -= mediaDuration; // update elapsed time

            MediaSoundView soundView = (MediaSoundView) mMediaView;
            soundView.setState(MediaDisplayState.PLAY);
            // Fills the bar to its maximum so a finished sound shows complete progress, whatever
            // the last poll reported.
            soundView.setPlayingProgress(soundView.getPlayingMax());
        }

        if (mListener != null) {
            mListener.onTimeMediaCompleted(this, media, mElapsedTime);
        }
    }

    /**
     * Lets the static runnable reach the handler through its weak wrapper reference.
     */
    protected MediaProgressHandler getMediaProgressHandler() {
        return mMediaProgressHandler;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }

    /**
     * Implemented by the screen that hosts the wrapper. The time callbacks fire for any media the
     * shared manager reports, not only this wrapper's media.
     */
    public interface OnMediaViewListener {

        /**
         * Called when a sound is played
         * @param wrapper the media wrapper
         * @param media the media played
         */
        void onTimeMediaPlayed(MediaViewWrapper wrapper, Media media);

        /**
         * Called when a sound is stopped
         * @param wrapper the media wrapper
         * @param media the media stopped
         */
        void onTimeMediaStopped(MediaViewWrapper wrapper, Media media);

        /**
         * Called when a sound is paused
         * @param wrapper the media wrapper
         * @param media the media paused
         */
        void onTimeMediaPaused(MediaViewWrapper wrapper, Media media);

        /**
         * Called when a sound is completed
         * @param wrapper the media wrapper
         * @param media the media completed
         * @param remainingTime the remaining time
         */
        void onTimeMediaCompleted(MediaViewWrapper wrapper, Media media, long remainingTime);

        /**
         * Called when a video is being loaded
         * @return true if onPreparing() has been handled or false
         */
        boolean onPreparingVideo();

        /**
         * Called when a video is loaded and ready to start
         */
        void onPreparedVideo();

        /**
         * Called when an image media is touched
         * @param media the current media
         * @param mediaView the current media View
         */
        void onImageMediaTouched(Media media, View mediaView);
    }

    /**
     * A static class with a weak reference, so queued messages do not keep the wrapper and its
     * views alive. Each message updates the sound view and schedules the next poll.
     */
    private static class MediaProgressHandler extends Handler {

        private static final String EXTRA_MEDIA_PLAYER_PROGRESS = "MediaProgressHandler.EXTRA_MEDIA_PLAYER_PROGRESS";
        private static final String EXTRA_MEDIA_PLAYER_MAX = "MediaProgressHandler.EXTRA_MEDIA_PLAYER_MAX";

        private final WeakReference<MediaViewWrapper> mWeakWrapper;

        public MediaProgressHandler(MediaViewWrapper mediaWrapper) {
            mWeakWrapper = new WeakReference<>(mediaWrapper);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaViewWrapper mediaWrapper = mWeakWrapper.get();

            if (mediaWrapper != null) {
                MediaSoundView soundView = (MediaSoundView) mediaWrapper.getView();

                Bundle data = msg.getData();
                final int curentProgress = data.getInt(EXTRA_MEDIA_PLAYER_PROGRESS);
                // -1 is the default when the key is absent; only the first message of a loop
                // carries the maximum.
                final int max = data.getInt(EXTRA_MEDIA_PLAYER_MAX, -1);

                if (max > -1) {
                    soundView.setPlayingMax(max);
                }

                soundView.setPlayingProgress(curentProgress);

                // ask a new update
                mediaWrapper.delayNextUpdateProgress();

            }
        }
    }

    /**
     * Runs on the handler's thread and reads the player. The first run after reset() sends the
     * duration as maximum, together with the sound view's getPlayingProgress value for that
     * duration. Later runs send the player's current position. Sending nothing ends the loop.
     */
    private static class MediaProgressRunnable implements Runnable {

        private boolean mFirstLaunch;

        private WeakReference<MediaPlayer> mWeakMediaPlayer;
        private final WeakReference<MediaViewWrapper> mWeakWrapper;

        public MediaProgressRunnable(MediaViewWrapper mediaWrapper) {
            mWeakWrapper = new WeakReference<>(mediaWrapper);
            reset();
        }

        @Override
        public void run() {
            MediaViewWrapper mediaWrapper = mWeakWrapper.get();
            // setMediaPlayer must be called before the first run, or this weak reference is still
            // null; startListenMediaProgress sets it before posting.
            MediaPlayer mediaPlayer = mWeakMediaPlayer.get();

            if (mediaWrapper != null && mediaPlayer != null) {
                // first create and updateProgression message
                final int total = mediaPlayer.getDuration();
                final MediaSoundView soundView = (MediaSoundView) mediaWrapper.getView();
                final int firstProgress = soundView.getPlayingProgress(total);

                MediaProgressHandler progressHandler = mediaWrapper.getMediaProgressHandler();

                // manage the progression
                if (mediaPlayer != null && mediaPlayer.isPlaying() && progressHandler != null) {
                    Bundle data = new Bundle();

                    if (mFirstLaunch) {
                        data.putInt(MediaProgressHandler.EXTRA_MEDIA_PLAYER_MAX, total);
                        data.putInt(MediaProgressHandler.EXTRA_MEDIA_PLAYER_PROGRESS, firstProgress);
                    } else {
                        data.putInt(MediaProgressHandler.EXTRA_MEDIA_PLAYER_PROGRESS, mediaPlayer.getCurrentPosition());
                    }

                    // Cleared after the first message so later polls send only the position;
                    // reset() sets it again for the next listening start.
                    mFirstLaunch = false;
                    Message message = progressHandler.obtainMessage();
                    message.setData(data);
                    progressHandler.sendMessage(message);
                }
            }
        }

        public void setMediaPlayer(MediaPlayer mediaPlayer) {
            mWeakMediaPlayer = new WeakReference<>(mediaPlayer);
        }

        public void reset() {
            mFirstLaunch = true;
        }
    }
}
