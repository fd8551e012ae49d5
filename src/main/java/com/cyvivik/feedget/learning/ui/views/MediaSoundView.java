/*
 * Compound audio-player layout whose child views are looked up in init, which must run before
 * setState or the view getters, while a QuizConfiguration decides which controls show. Playback
 * progress goes into the seek bar when its flag is set, otherwise into the plain progress bar, and
 * the same millisecond values are shown as mm:ss in the time labels. setState switches between a
 * loading spinner and a play or pause button, tagging the button with the state it shows.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.utils.MediaDisplayState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MediaSoundView extends RelativeLayout {
    public static final int PLAYING_SEEK_BAR_DEFAULT = 100;
    /**
     * Starts as LOADING and changes only through setState.
     */
    private MediaDisplayState mState = MediaDisplayState.LOADING;
    private AppCompatSeekBar mPlayingSeekBar;
    private ProgressBar mPlayingProgressBar;
    private QuizConfiguration mQuizConfiguration;
    private ImageView mPlayPauseImv;
    private ProgressBar mLoadingProgressBar;
    protected SimpleDateFormat mTimeFormat;
    private TextView mCurrentTimeTV;
    private TextView mTotalTimeTV;

    public MediaSoundView(Context context) {
        super(context);
    }

    public MediaSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Control flags: 1 play button, 2 progress bar, 4 seek bar, 8 current time, 16 total time
    public void init(QuizConfiguration quizConfiguration){
        // The configuration is kept because every later setter checks it again, and the lookups
        // below need the layout's children to be present already.
        mQuizConfiguration = quizConfiguration;
        mTimeFormat = new SimpleDateFormat("mm:ss");
        // Durations are formatted as dates, so the local offset must not shift them
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		mPlayPauseImv = (ImageView) findViewById(R.id.media_play_button);
        mPlayingProgressBar = (ProgressBar) findViewById(R.id.media_sound_progress);
        mPlayingSeekBar = (AppCompatSeekBar) findViewById(R.id.media_sound_seekbar);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.media_loading);
        mCurrentTimeTV = (TextView) findViewById(R.id.media_time_curent_tv);
        mTotalTimeTV = (TextView) findViewById(R.id.media_time_total_tv);

        // Without flag 1 the play button keeps the visibility the layout gives it.
        if(mQuizConfiguration.hasMediaSoundControls(1)){
            mPlayPauseImv.setVisibility(VISIBLE);
        }
        if(mQuizConfiguration.hasMediaSoundControls(8)){
            mCurrentTimeTV.setVisibility(VISIBLE);
        }
        else{
            mCurrentTimeTV.setVisibility(GONE);
        }
        // The seek bar wins when flags 4 and 2 are both set; with neither, both bars keep their
        // layout visibility.
        if(mQuizConfiguration.hasMediaSoundControls(4)){
            mPlayingProgressBar.setVisibility(GONE);
            mPlayingSeekBar.setVisibility(VISIBLE);
            // A provisional range of 100 until setPlayingMax sets the media's one.
            mPlayingSeekBar.setMax(100);
        }
        else if(mQuizConfiguration.hasMediaSoundControls(2)){
            mPlayingProgressBar.setVisibility(VISIBLE);
            mPlayingSeekBar.setVisibility(GONE);
            mPlayingProgressBar.setMax(100);
        }

        if(mQuizConfiguration.hasMediaSoundControls(16)){
            mTotalTimeTV.setVisibility(VISIBLE);
        }
        else{
            mTotalTimeTV.setVisibility(GONE);
        }

        // Remote media starts in LOADING, local media is ready to PLAY at once.
        if(mQuizConfiguration.isMediaLoadedFromInternet()){
            setState(MediaDisplayState.LOADING);
        }
        else{
            setState(MediaDisplayState.PLAY);
        }

        // Resets the bar and shows 00:00 when the current-time label is enabled.
        setPlayingProgress(0);
    }

    public void setState(MediaDisplayState mState) {
        // A null play button means init has not run; the getters below use the same check.
        if (mPlayPauseImv == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        this.mState = mState;
        if (this.mState == MediaDisplayState.LOADING) {
            mLoadingProgressBar.setVisibility(VISIBLE);
            // The spinner replaces the play button while media loads.
            mPlayPauseImv.setVisibility(GONE);
        } else if (this.mState == MediaDisplayState.PLAY) {
            mLoadingProgressBar.setVisibility(GONE);
            // Without flag 1 the button stays as it was, while the spinner is still hidden.
            if(mQuizConfiguration.hasMediaSoundControls(1)) {
                mPlayPauseImv.setVisibility(VISIBLE);
                // The tag lets the view itself carry the state its icon displays.
                mPlayPauseImv.setTag(MediaDisplayState.PLAY);
                mPlayPauseImv.setBackgroundResource(R.drawable.ic_sound_play);
            }
        } else if (this.mState == MediaDisplayState.PAUSE) {
            mLoadingProgressBar.setVisibility(GONE);
            if(mQuizConfiguration.hasMediaSoundControls(1)) {
                mPlayPauseImv.setVisibility(VISIBLE);
                mPlayPauseImv.setTag(MediaDisplayState.PAUSE);
                mPlayPauseImv.setBackgroundResource(R.drawable.ic_sound_pause);
            }
        }
        else if (this.mState == MediaDisplayState.NO_MEDIA) {
            // The time labels and the play button are left as they are.
            mLoadingProgressBar.setVisibility(GONE);
            mPlayingProgressBar.setVisibility(GONE);
            mPlayingSeekBar.setVisibility(GONE);
        }
    }

    public MediaDisplayState getState() {
        return mState;
    }

    public ImageView getPlayPauseImv() {
        if (mPlayPauseImv == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        return mPlayPauseImv;
    }

    public SeekBar getPlayingSeekBar() {
        if (mPlayingSeekBar == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        return mPlayingSeekBar;
    }

    public ProgressBar getLoadingProgressBar() {
        if (mLoadingProgressBar == null) {
            throw new IllegalStateException("MediaSoundView should be initialized by calling init() method");
        }
        return mLoadingProgressBar;
    }

    public void setPlayingProgress(int progress) {
        // The same seek-bar-first order as in init decides which bar receives the value.
        if(mQuizConfiguration.hasMediaSoundControls(4)){
            mPlayingSeekBar.setProgress(progress);
        }
        else if(mQuizConfiguration.hasMediaSoundControls(2)){
            mPlayingProgressBar.setProgress(progress);
        }
        if(mQuizConfiguration.hasMediaSoundControls(8)){
            // The progress is read as milliseconds from the epoch and formatted in UTC, so 65000
            // shows 01:05.
            Date current = new Date(progress);
            mCurrentTimeTV.setText(mTimeFormat.format(current));
        }
    }

    public void setPlayingMax(int max) {
        if(mQuizConfiguration.hasMediaSoundControls(4)){
            // One value sets both the bar range and the total-time text, so both use one unit;
            // 180000 shows 03:00.
            mPlayingSeekBar.setMax(max);
        }
        else if(mQuizConfiguration.hasMediaSoundControls(2)){
            mPlayingProgressBar.setMax(max);
        }
        if(mQuizConfiguration.hasMediaSoundControls(16)){
            Date total = new Date(max);
            mTotalTimeTV.setText(mTimeFormat.format(total));
        }
    }

    public int getPlayingMax() {
        // Returns 0 when neither bar is enabled.
        return mQuizConfiguration.hasMediaSoundControls(4) ?
                mPlayingSeekBar.getMax() :
                (mQuizConfiguration.hasMediaSoundControls(2) ? mPlayingProgressBar.getMax() : 0);
    }

    /**
     * Converts the bar position into a position in media lasting mediaPlayerDuration, and returns
     * -1 when no bar is enabled.
     */
    public int getPlayingProgress(int mediaPlayerDuration) {
        int result = -1;
        if(mQuizConfiguration.hasMediaSoundControls(4)){
            result = mPlayingSeekBar.getProgress();
            // A bar at its end maps to 0, so playback restarts from the start.
            if (result == mPlayingSeekBar.getMax()) result = 0;
            // Scales only when the bar range differs from the duration, e.g. 50 of 100 with
            // duration 200000 gives 100000; multiplying before dividing keeps precision in integer
            // math.
            if (mPlayingSeekBar.getMax() != mediaPlayerDuration) {
                result = result * mediaPlayerDuration / mPlayingSeekBar.getMax();
            }
        }
        else if(mQuizConfiguration.hasMediaSoundControls(2)){
            result = mPlayingProgressBar.getProgress();
            // Same end-to-start and scaling rules as for the seek bar.
            if (result == mPlayingProgressBar.getMax()) result = 0;
            if (mPlayingProgressBar.getMax() != mediaPlayerDuration) {
                result = result * mediaPlayerDuration / mPlayingProgressBar.getMax();
            }
        }
        return result;
    }
}
