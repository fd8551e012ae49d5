package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.views.AnswerLayout;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wrapper for a {@link com.cyvivik.feedget.learning.ui.views.AnswerLayout}
 */
public class AnswerViewWrapper implements View.OnClickListener,
		MediaViewWrapper.OnMediaViewListener {
	/**
	 * Sentinels for mSoundPlayingId. Both are negative, so they never collide with an index into
	 * mSoundMediaViewWrappers.
	 */
	protected static final int AUDIO_NOT_STARTED = -2;
	protected static final int AUDIO_ENDED = -1;

	/**
	 * Listener notified on various events of an answer view
	 */
	interface OnAnswerViewListener {
		/**
		 * Called when an {@link com.cyvivik.feedget.learning.model.Answer} has been selected by user
		 * 
		 * @param answerView
		 * @param answerSelected
		 */
		void onAnswerSelected(AnswerViewWrapper answerView,
				Answer answerSelected);

		/**
		 * Called with {@link #onImageMediaTouched(Media, View)} from a
		 * {@link com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper}
		 * associated to the {@link Answer}
		 * being displayed by current View
		 * 
		 * @see MediaViewWrapper.OnMediaViewListener#onImageMediaTouched(Media,
		 *      View)
		 * @param media
		 * @param imageView
		 */
		void onImageMediaTouched(Media media, View imageView);

		/**
		 * Called when the full screen control of a video {@link Media}
		 * associated to the {@link Answer} is touched
		 * 
		 * @param media
		 * @param timeElapsedSinceBeginning
		 */
		void onVideoMediaFullScreenTouched(Media media,
				long timeElapsedSinceBeginning);

		/**
		 * Called with
		 * {@link MediaViewWrapper.OnMediaViewListener#onTimeMediaPlayed(MediaViewWrapper, Media)}
		 * from a {@link MediaViewWrapper} associated to the {@link Answer}
		 * being displayed by current View
		 * 
		 * @param mediaViewWrapper
		 * @param media
		 */

		void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper,
				Media media);

		/**
		 * Called with
		 * {@link MediaViewWrapper.OnMediaViewListener#onTimeMediaPaused(MediaViewWrapper, Media)}
		 * from a {@link MediaViewWrapper} associated to the {@link Answer}
		 * being displayed by current View
		 * 
		 * @param mediaViewWrapper
		 * @param media
		 */
		void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper,
				Media media);

		/**
		 * Called with
		 * {@link MediaViewWrapper.OnMediaViewListener#onTimeMediaStopped(MediaViewWrapper, Media)}
		 * from a {@link MediaViewWrapper} associated to the {@link Answer}
		 * being displayed by current View
		 * 
		 * @param mediaViewWrapper
		 * @param media
		 */
		void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper,
				Media media);

		/**
		 * Called with
		 * {@link MediaViewWrapper.OnMediaViewListener#onTimeMediaCompleted(MediaViewWrapper, Media, long)}
		 * from a {@link MediaViewWrapper} associated to the {@link Answer}
		 * being displayed by current View
		 * 
		 * @param mediaViewWrapper
		 * @param media
		 * @param elapsedTimeRemaining
		 */
		void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper,
				Media media, long elapsedTimeRemaining);

		/**
		 * Called when all the sounds of an answer have been played
		 * 
		 * @param mediaPlayed
		 * @param elapsedTimeRemaining
		 */
		void onAllAnswerSoundMediaCompleted(final int mediaPlayed,
				long elapsedTimeRemaining);

		/**
		 * Called as soon as a {@link com.cyvivik.feedget.learning.ui.wrappers.VideoMediaViewWrapper}
		 * contained by a Answer is preparing in order to give a feedback to user.
		 * @return
		 */
		boolean onPreparingVideo();

		/**
		 * Called as soon as a {@link com.cyvivik.feedget.learning.ui.wrappers.VideoMediaViewWrapper}
		 * contained by a Answer
		 * has finished to prepare the content in order to give a feedback to user.
		 */
		void onPreparedVideo();

	}

	protected final Answer mAnswer;
	protected final ViewGroup mParent;
	protected final QuizConfiguration mQuizConfiguration;
	protected final SubQuestion.Type mSubQuestionType;
    protected final SubQuestion.DisplayType mSubQuestionDisplayType;
	/**
	 * Holds only Sound medias, and only when auto-play is enabled. They are kept in the order they
	 * were added to mMediasView, which is the play order.
	 */
	protected final ArrayList<MediaViewWrapper> mSoundMediaViewWrappers;
	protected AnswerLayout mAnswerView;
	protected TextView mPositionView;
	protected TextView mContentView;
	protected ViewGroup mMediasView;
	protected OnAnswerViewListener mListener;
	protected long mElapsedTime;
	/**
	 * Holds either the index of the sound currently auto-playing or one of the two sentinels.
	 * mMediaPlayedNumber counts the sounds completed in the current run.
	 */
	protected int mSoundPlayingId = AUDIO_NOT_STARTED;
	protected int mMediaPlayedNumber = 0;

	/**
	 * Create an answer wrapper that will be displayed in a the parent
	 * {@link ViewGroup} base on the {@link SubQuestion.Type} and
	 * the {@link QuizConfiguration} policy
	 * 
	 * @param anwser
	 * @param parent
	 * @param quizConfiguration
	 * @param subQuestionType
     * @param subQuestionDisplayType
	 */
	public AnswerViewWrapper(Answer anwser, ViewGroup parent,
			QuizConfiguration quizConfiguration,
            SubQuestion.Type subQuestionType, SubQuestion.DisplayType subQuestionDisplayType) {
		this.mAnswer = anwser;
		this.mParent = parent;
		this.mQuizConfiguration = quizConfiguration;
		this.mSubQuestionType = subQuestionType;
        this.mSubQuestionDisplayType = subQuestionDisplayType;
		this.mSoundMediaViewWrappers = new ArrayList<>();
	}

	/**
	 * Add a {@link OnAnswerViewListener} to current {@link AnswerViewWrapper}
	 * 
	 * @param listener
	 */
	public void setOnAnswerViewListener(final OnAnswerViewListener listener) {
		this.mListener = listener;
	}

	/**
	 * Creates all the subviews such as {@link #mPositionView},
	 * {@link #mContentView} and {@link #mMediasView}
	 */
	public void initView() {
        // Must run before fillView() and getView(). The view is inflated without attaching, so the
        // caller adds getView() to mParent. QCM and HiddenAnswers use view_answer_qcm; every other
        // display type uses view_answer.
        final Context ctx = mParent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        if(mSubQuestionDisplayType == SubQuestion.DisplayType.QCM || mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers)
            mAnswerView = (AnswerLayout) inflater.inflate(R.layout.view_answer_qcm, mParent, false);
        else
		    mAnswerView = (AnswerLayout) inflater.inflate(R.layout.view_answer, mParent, false);
		// Any of these may be absent from a layout; fillView() checks them for null before use.
		mPositionView = (TextView) mAnswerView.findViewById(R.id.answer_position);
		mContentView = (TextView) mAnswerView.findViewById(R.id.answer_content);
		mMediasView = (ViewGroup) mAnswerView.findViewById(R.id.answer_medias);
	}

	/**
	 * Set a modal on the {@link AnswerLayout} And display the content of the
	 * {@link #mAnswer} in {@link #mAnswerView}
	 */
	public void fillView() {
		if (mAnswer == null) {
			throw new IllegalStateException(
					"mAnswer should be initialized with the correct Answer "
							+ "in the constructor");
		} 

        // Empty or null text leaves the view with its layout-defined visibility; it is only made
        // visible when there is something to show.
        if (mPositionView != null && !TextUtils.isEmpty(mAnswer.getPositionLabel())) {
            mPositionView.setVisibility(View.VISIBLE);
            mPositionView.setText(mAnswer.getPositionLabel());
        }

        if (mContentView != null && !TextUtils.isEmpty(mAnswer.getContent())) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(mAnswer.getContent());
        }
		if (mMediasView != null) {
			generateMediaViews();
		}

		// The click listener is attached only when the configuration allows selecting this answer
		// for this sub-question type.
		if (mQuizConfiguration.isAnswerSelectable(mAnswer,
				mSubQuestionType)) {
			mAnswerView.setOnClickListener(this);
		}

		// Restores a previous choice when the view is rebuilt; this applies to choice types only.
		if (mSubQuestionType == SubQuestion.Type.ExclusifChoice
				|| mSubQuestionType == SubQuestion.Type.MultipleChoice) {
			if(mAnswer.isChoosen())
				mAnswerView.setSelected(true);
		} else if (mSubQuestionType == SubQuestion.Type.UserInput) {
            if(mAnswer.isSelected()) {
            /* Taken care in displayError() */
            }
		}

        // HiddenAnswers shrinks the answer to its content width and hides its text; displayError()
        // sets them back to MATCH_PARENT and VISIBLE. A missing LayoutParams is replaced with
        // LinearLayout params.
        if(mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers) {
            ViewGroup.LayoutParams layoutParams = mAnswerView.getLayoutParams();
            if(layoutParams == null)
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mAnswerView.setLayoutParams(layoutParams);
            mContentView.setVisibility(View.GONE);
        }
	}

	/**
	 * Generates {@link View} containing all the {@link Media}
	 * contained in this {@link Answer}
	 */
	protected void generateMediaViews() {
		final List<Media> medias = mAnswer.getMedias();
        // Clearing keeps a repeated fillView() from adding the same media views and queueing the
        // same sounds twice.
        mMediasView.removeAllViews();
        if(mSoundMediaViewWrappers.size()>0)
            mSoundMediaViewWrappers.clear();
		final QuizViewEngine quizViewEngine = KTLearningApplication
				.getInstance().getQuizViewEngine();
		for (Media media : medias) {
			final MediaViewWrapper mediaViewWrapper = quizViewEngine
					.createMediaViewWrapper(media, mMediasView,
							mQuizConfiguration);
			// Listening to each media lets this wrapper forward image, video and timing events and
			// advance the sound queue in onTimeMediaCompleted().
			mediaViewWrapper.setMediaViewListener(this);
			mediaViewWrapper.initView();
			mediaViewWrapper.fillView();
			final View mediaView = mediaViewWrapper.getView();
			addMedia(mediaView, mMediasView, media);
			if (mQuizConfiguration.isSoundAutoPlayEnabled()
					&& media.getType() == Media.MediaType.Sound) {
				mSoundMediaViewWrappers.add(mediaViewWrapper);
			}
		}
	}

	/**
	 * Adds the media View to the given parent
	 * 
	 * @param mediaView
	 * @param mMediasView
	 * @param media
	 */
	protected void addMedia(final View mediaView, final ViewGroup mMediasView,
			final Media media) {
		mMediasView.addView(mediaView);
	}

	/**
	 * Gets the identifier of the {@link Answer}
	 * 
	 * @return the id of the {@link Answer} or -1 is no
	 *         {@link Answer} has been associate to current
	 *         {@link AnswerViewWrapper}
	 */
	public int getAnswerId() {
		return mAnswer == null ? -1 : mAnswer.getId();
	}

	/**
	 * Get the {@link View} associate to current
	 * {@link AnswerViewWrapper}
	 * 
	 * @return a non <code>null</code>
	 *         {@link com.cyvivik.feedget.learning.ui.views.AnswerLayout}
	 */
	public ViewGroup getView() {
		if (mAnswerView == null) {
			throw new IllegalStateException(
					"mAnswerView should be initialized by calling initView() "
							+ "method");
		}
		return mAnswerView;
	}

	@Override
	public void onClick(View v) {
		// Only clicks on the root answer view count.
		if (v != mAnswerView)
			return;

		// Checked on every click, independently of enableReadOnlyMode(), which detaches the
		// listener instead.
		if (mQuizConfiguration.isReadOnly()) {
			return;
		}

		if (mSubQuestionType == SubQuestion.Type.ExclusifChoice
				|| mSubQuestionType == SubQuestion.Type.MultipleChoice) {
			// A second tap un-chooses the answer. Every toggle is reported to the listener;
			// sibling answers are not deselected here, so exclusivity for ExclusifChoice is left
			// to the listener.
			mAnswer.toggleIsChoosen();
			mAnswerView.setSelected(mAnswer.isChoosen());
			if (mListener != null) {
				mListener.onAnswerSelected(this, mAnswer);
			}
		} else if (mSubQuestionType == SubQuestion.Type.UserInput) {
			throw new UnsupportedOperationException(
					"the onClick with " + SubQuestion.Type.UserInput + " is not yet managed");
		}

	}

	/**
	 * Display errors in View for current Answer base on the
	 * {@link Answer#isSelected()} and {@link Answer#isUserAnswerValid()}.
     *
     * @param isAnimated true to scroll to a missed answer
     * @param container the ScrollView to which we want to scroll to the wrong answer, no scroll done if null
	 */
	public void displayError(final boolean isAnimated, final QuestionScrollView container) {
        final boolean isSelected = mAnswer.isSelected();
		final boolean isUserAnswerValid = mAnswer.isUserAnswerValid();

        /* we have an answer that we expected and the user correctly selected / input it. we don't care if he did not select and input another one in this case */
        if(isSelected && isUserAnswerValid) {
            mAnswerView.setAnswerState(true, false);

        /* we have an answer that we didn't expect but the user still selected it, bad luck */
        } else if(isSelected && !isUserAnswerValid) {
            mAnswerView.setAnswerState(false, true);

        /* we have an answer that we expected but the user missed it, bad user */
        } else if(!isSelected && !isUserAnswerValid) {
            mAnswerView.setAnswerState(true, false);
            if(isAnimated && container != null)
                container.scrollTo(mAnswerView);

        /* we have an answer that we don't expected and the user didn't select it, good user */
        } else if(!isSelected && isUserAnswerValid) {
            mAnswerView.setAnswerState(false, false);
        }

        // Undoes the compact layout from fillView() so the corrected answer shows at full width
        // with its text.
        if(mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers) {
            ViewGroup.LayoutParams layoutParams = mAnswerView.getLayoutParams();
            if(layoutParams == null)
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            else
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mAnswerView.setLayoutParams(layoutParams);
            mContentView.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Removes all the modals put by current
	 * {@link AnswerViewWrapper}
	 */
	public void enableReadOnlyMode() {
		// Only detaches the click listener; any selected state already shown stays as is.
		mAnswerView.setOnClickListener(null);
	}

	/**
	 * Clears a choice without notifying the listener, unlike onClick(). It needs initView() to
	 * have run, since mAnswerView is always refreshed.
	 */
	public void deselectAnswer() {
		if (mAnswer != null) {
			if (mAnswer.isChoosen()) {
				mAnswer.toggleIsChoosen();
			}
			mAnswerView.setSelected(mAnswer.isChoosen());
		}
	}

	@Override
	public void onImageMediaTouched(Media media, View imageView) {
		if (mListener != null) {
			mListener.onImageMediaTouched(media,
					imageView);
		}

	}

	/**
	 * Entry point of the sound queue. elapsedTime is stored and handed to each sound in turn. If
	 * the queue already ended or holds no sounds, the listener is told at once with the current
	 * count. A call while a sound is current restarts that same sound, not the next one.
	 */
	public void startAutoPlaySound(final long elapsedTime) {
		if(mQuizConfiguration.isSoundAutoPlayEnabled()) {
			this.mElapsedTime = elapsedTime;

			if(mSoundPlayingId == AUDIO_ENDED || mSoundMediaViewWrappers.size()==0) {
                endAnswerSoundMedia();
			} else {
                if(mSoundPlayingId == AUDIO_NOT_STARTED)
                    mSoundPlayingId = 0;
				final MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers
                        .get(mSoundPlayingId);
				mediaViewWrapper.startAutoPlay(mElapsedTime);
			}
		}

	}

    /**
     * Puts every queued sound back to its initial state so the next startAutoPlaySound() begins at
     * the first one. Does nothing if the queue never started.
     */
    public void resetAutoPlaySound() {
        if(mSoundPlayingId == AUDIO_NOT_STARTED)
            return;

        for(MediaViewWrapper mediaViewWrapper : mSoundMediaViewWrappers) {
            mediaViewWrapper.resetAutoPlay();
        }

        mSoundPlayingId = AUDIO_NOT_STARTED;
        mMediaPlayedNumber = 0;
    }

	/**
	 * Advances to the next queued sound. Past the last one, the queue is marked AUDIO_ENDED and
	 * the listener is told. With 2 sounds, index 0 becomes 1 and the second sound plays, then 1
	 * becomes 2 and the queue ends.
	 */
	private void playNextAutoSound() {
		if (mQuizConfiguration.isSoundAutoPlayEnabled()) {
			mSoundPlayingId++;
			if (mSoundPlayingId >= 0
					&& mSoundPlayingId < mSoundMediaViewWrappers.size()) {
				final MediaViewWrapper mediaViewWrapper = mSoundMediaViewWrappers
                        .get(mSoundPlayingId);
				mediaViewWrapper.startAutoPlay(mElapsedTime);
			}else{
                mSoundPlayingId = AUDIO_ENDED;
                endAnswerSoundMedia();
            }
		}
	}

	/**
	 * Reports how many sounds completed and how much time is left, then zeroes the count, so any
	 * later report from the same run carries 0.
	 */
	private void endAnswerSoundMedia() {
		if (mListener != null) {
			mListener.onAllAnswerSoundMediaCompleted(
                    mMediaPlayedNumber, mElapsedTime);
		}
		/* Reset value just in case */
		mMediaPlayedNumber = 0;
	}

	@Override
	public void onTimeMediaPlayed(MediaViewWrapper mediaViewWrapper, Media media) {
		if (mListener != null) {
			mListener.onTimeMediaPlayed(mediaViewWrapper,media);
		}

	}

	@Override
	public void onTimeMediaPaused(MediaViewWrapper mediaViewWrapper, Media media) {
		if (mListener != null) {
			mListener.onTimeMediaPaused(mediaViewWrapper,media);
		}

	}

	@Override
	public void onTimeMediaStopped(MediaViewWrapper mediaViewWrapper, Media media) {
		if (mListener != null) {
			mListener.onTimeMediaStopped(mediaViewWrapper,media);
		}
	}

	@Override
	public void onTimeMediaCompleted(MediaViewWrapper mediaViewWrapper,
			Media media, long elapsedTimeRemaining) {
		if (mListener != null) {
			mListener.onTimeMediaCompleted(mediaViewWrapper,media,elapsedTimeRemaining);
		}
		// The remaining time from each completion, from any media and not only queued sounds,
		// becomes the budget handed to the next sound. The queue only advances when the completion
		// comes from the sound at the current index. Completions of other media, or ones arriving
		// after the queue ended (index AUDIO_ENDED), are only forwarded.
		this.mElapsedTime = elapsedTimeRemaining;
		// Trigger just in case
		if (mQuizConfiguration.isSoundAutoPlayEnabled()
				&& mSoundPlayingId >= 0
				&& mSoundPlayingId < mSoundMediaViewWrappers.size()) {
			MediaViewWrapper wrapper = mSoundMediaViewWrappers.get(mSoundPlayingId);
			// This is a reference comparison, so the completed media must be the very object held
			// by the current wrapper.
			if (wrapper.getMedia() == media) {
				mMediaPlayedNumber++;
				playNextAutoSound();
			}

		}
	}

	@Override
	public boolean onPreparingVideo() {
		// With no listener set, this returns true.
		if (mListener != null) {
			return mListener.onPreparingVideo();
		}
		return true;
	}

	@Override
	public void onPreparedVideo() {
		if (mListener != null) {
			mListener.onPreparedVideo();
		}
	}
}
