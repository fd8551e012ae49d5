/*
 * Tints the play/pause button of sound media with the theme's accent colour. The tint is applied
 * after the view is initialised and again after each start, pause and stop callback. Every call
 * first lets the base class handle the event, then reapplies the filter. Non-sound media are left
 * untouched.
 */
package com.garrino.genericak.learningQuizConfiguration.learningViewWrappers;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrino.gak.GAKConfigurator;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.views.MediaSoundView;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;

public class GAKMediaViewWrapper extends MediaViewWrapper{
	/**
	 * This field is static, so one filter is shared by all instances. It is created lazily on
	 * first use and keeps that first accent colour for the life of the process.
	 */
	private static ColorFilter accentColorFilter;
	
	public GAKMediaViewWrapper(Media media, ViewGroup parent, QuizConfiguration quizConfiguration) {
		super(media, parent, quizConfiguration);
	}
	
	@Override
	public void initView() {
		super.initView();	

		checkPlayPauseColor();
	}

	@Override
	public void onStart(Media media) {
		super.onStart(media);
		checkPlayPauseColor();
	}

	@Override
	public void onPause(Media media) {
		super.onPause(media);
		checkPlayPauseColor();
	}

	@Override
	public void onStop(Media media) {
		super.onStop(media);
		checkPlayPauseColor();
	}
	
    private void checkPlayPauseColor(){
        if(accentColorFilter == null) {
            accentColorFilter = new PorterDuffColorFilter(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent(), PorterDuff.Mode.SRC_IN);
        }
        Media.MediaType type = mMedia.getType();
        if(type == Media.MediaType.Sound) {

            // The cast relies on sound media always being displayed by a MediaSoundView.
            MediaSoundView soundView = (MediaSoundView) mMediaView;
            setButtonColor(soundView.getPlayPauseImv());
        }
    }

    private void setButtonColor(ImageView playPauseImv){
    	// The filter tints the button's background drawable, not its image. SRC_IN paints the
    	// accent colour wherever the drawable is opaque and keeps the drawable's alpha.
    	playPauseImv.getBackground().setColorFilter(accentColorFilter);
    }
}
