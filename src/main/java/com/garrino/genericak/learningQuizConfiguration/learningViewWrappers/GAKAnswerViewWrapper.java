/*
 * Builds and styles one answer row of a quiz question. The constructor prepares two state lists
 * keyed on the selected state and the custom right/wrong answer attributes. initView inflates a
 * layout chosen by display type and attaches those lists, so the label colour and the validity
 * icon follow the row's state. fillView then adjusts the row for hidden answers and sets the
 * position label, and displayError reveals the icon and recentres the content. initView must run
 * before getView, fillView or addMedia, since they rely on the views it looks up.
 */
package com.garrino.genericak.learningQuizConfiguration.learningViewWrappers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.views.AnswerLayout;
import com.cyvivik.feedget.learning.ui.views.QuestionScrollView;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;

public class GAKAnswerViewWrapper extends AnswerViewWrapper{
	protected ColorStateList itemPositionTextColorStateList = null;
	protected StateListDrawable itemPositionValidityStateList = null;

	protected LinearLayout contentContainer;
	protected ImageView mValidity;
	
	public GAKAnswerViewWrapper(Answer answer, ViewGroup parent, QuizConfiguration quizConfiguration, SubQuestion.Type subQuestionType, SubQuestion.DisplayType subQuestionDisplayType) {
		super(answer, parent, quizConfiguration, subQuestionType, subQuestionDisplayType);
		// Both lists are built once per wrapper here, from the parent's context, before any view
		// is inflated.
		if(itemPositionTextColorStateList == null){
			itemPositionTextColorStateList = buildColorStateList(parent.getContext());
		}
		if(itemPositionValidityStateList == null){
			itemPositionValidityStateList = buildValidityStateList(parent.getContext());
		}
	}
	
	private ColorStateList buildColorStateList(final Context context) {
		// A ColorStateList uses the first row whose states all match, so the specific right/wrong
		// rows must come before plain selected. For example, selected plus right gives itemGreen,
		// selected alone gives the theme's primary colour, and an enabled but unselected row gives
		// black.
		final int[][] states = new int[][] {
				new int[] {android.R.attr.state_selected, R.attr.state_answer_is_wrong},
				new int[] {android.R.attr.state_selected, R.attr.state_answer_is_right},
				new int[] {android.R.attr.state_selected},
				new int[] {android.R.attr.state_enabled},
		};

		final int[] colors = new int[] {
				context.getResources().getColor(R.color.itemRed),
				context.getResources().getColor(R.color.itemGreen),
				GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorPrimary(),
				Color.BLACK
		};

		ColorStateList myList = new ColorStateList(states, colors);
		return myList;
	}
	
	/**
	 * This is first-match as well. A wrong answer shows its icon only when selected, while a right
	 * answer shows its icon whether or not it was selected, so the correct choice is always
	 * marked.
	 */
	private StateListDrawable buildValidityStateList(final Context context){
		//Default states and drawables
		StateListDrawable validityStateList = new StateListDrawable();
		//Wrong
		validityStateList.addState(
				new int[] {android.R.attr.state_selected, R.attr.state_answer_is_wrong},
				ContextCompat.getDrawable(context, R.drawable.quiz_wrong_answer));
		//Right
		validityStateList.addState(
				new int[] {android.R.attr.state_selected, R.attr.state_answer_is_right},
				ContextCompat.getDrawable(context, R.drawable.quiz_right_answer));
		//Right but not selected
		validityStateList.addState(
				new int[] {-android.R.attr.state_selected, R.attr.state_answer_is_right},
				ContextCompat.getDrawable(context, R.drawable.quiz_right_answer));
		// This is the catch-all for enabled rows that match none of the rows above: they show a
		// transparent drawable, so no icon appears.
		validityStateList.addState(
				new int[] {android.R.attr.state_enabled},
				new ColorDrawable(Color.TRANSPARENT));

		return validityStateList;
	}

	@Override
	public void initView() {
		Context ctx = mParent.getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx); 
		
		if(mSubQuestionDisplayType == SubQuestion.DisplayType.QCM || mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers){
			mAnswerView = (AnswerLayout) inflater.inflate(R.layout.view_answer_qcm, mParent, false);
		}else{
			mAnswerView = (AnswerLayout) inflater.inflate(R.layout.view_answer, mParent, false);
		}
		// These lookups return null when the inflated layout lacks the id. Position and validity
		// are null-checked below, but addMedia uses contentContainer directly, so any layout used
		// with media must contain it.
		mPositionView = (TextView) mAnswerView.findViewById(R.id.answer_position);
		mContentView = (TextView) mAnswerView.findViewById(R.id.answer_content);
		mMediasView = (ViewGroup) mAnswerView.findViewById(R.id.answer_medias);
		
		if(mPositionView != null){
			// Passing the state list, not a fixed colour, lets the label recolour itself whenever
			// the selected or answer-validity state changes.
			mPositionView.setTextColor(itemPositionTextColorStateList);
		}
		
		mValidity = (ImageView) mAnswerView.findViewById(R.id.answer_validity);
		if(mValidity != null){
			mValidity.setImageDrawable(itemPositionValidityStateList);
		}
		
		contentContainer = (LinearLayout) mAnswerView.findViewById(R.id.contentContainer);
	}

	@Override
	public void fillView() {
		// The base fill runs first, and the display-specific adjustments below are applied on top
		// of it.
		super.fillView();

		 // For hidden answers, the container shrinks to wrap its content and the validity icon is
		 // removed until displayError makes it visible again.
		 if(mSubQuestionDisplayType == SubQuestion.DisplayType.HiddenAnswers){
			if(contentContainer != null){
				// Replacing the params with fresh RelativeLayout params also drops any layout
				// rules the container had.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				contentContainer.setLayoutParams(layoutParams);
			}
			if(mValidity != null){
				mValidity.setVisibility(View.GONE);
			}
		 }
		
		// The label is shown only when it is non-empty, and it gets a trailing period, so "B"
		// becomes "B.".
		if(mPositionView != null && !TextUtils.isEmpty(mAnswer.getPositionLabel())){
			mPositionView.setVisibility(View.VISIBLE);
			mPositionView.setText(mAnswer.getPositionLabel() + ".");
		}
	}

	@Override
	public ViewGroup getView() {
		if (mAnswerView == null) {
			throw new IllegalStateException("mAnswerView should be initialized by calling initView() method");
		}
		return mAnswerView;
	}
	
	@Override
	protected void addMedia(View mediaView, ViewGroup parent, Media media) {
		// Images get weight 1 and are aligned left inside their frame. The cast assumes
		// media_image sits in a FrameLayout.
		if(media.getType() == Media.MediaType.Image){
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			View view = mediaView.findViewById(R.id.media_image);
			((FrameLayout.LayoutParams)view.getLayoutParams()).gravity = Gravity.LEFT;
			mediaView.setLayoutParams(layoutParams);
		}
		// Index 1 places the media after the container's first child. The container must already
		// hold at least one child, or ViewGroup.addView throws IndexOutOfBoundsException.
		contentContainer.addView(mediaView, 1);
	}

	@Override
	public void displayError(boolean isAnimated, QuestionScrollView container) {
		// After the base error display, the icon hidden for HiddenAnswers is shown again. The
		// container is stretched to full width and centred vertically beside it.
		super.displayError(isAnimated, container);
		if(mValidity != null){
			mValidity.setVisibility(View.VISIBLE);
		}
		if(contentContainer != null){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			contentContainer.setLayoutParams(lp);
		}
	}
	
	@Override
	public void onImageMediaTouched(Media media, View view) {
		// A tap on an image inside an answer is forwarded to the wrapper's own onClick with the
		// answer view, rather than being handled as a separate media tap.
		onClick(mAnswerView);
	}
}
