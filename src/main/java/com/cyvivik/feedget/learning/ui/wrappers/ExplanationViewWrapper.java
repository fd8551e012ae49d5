/*
 * Builds the view for one explanation. initView inflates the layout and finds the media container
 * and text view inside it, so it must run before fillView and getView. fillView then either adds
 * one view per media, made through the application's shared QuizViewEngine, or shows the content
 * as plain text, as HTML, or as a fallback string when it is empty. getView hands back the
 * inflated root and throws if initView has not run.
 */
package com.cyvivik.feedget.learning.ui.wrappers;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

import java.util.List;

/**
 * Wrapper for a {@link com.cyvivik.feedget.learning.model.Explanation}
 * 
 */
public class ExplanationViewWrapper {
	
	protected final Explanation mExplanation;
	protected final ViewGroup mParent;
	protected ViewGroup mExplanationView;
	protected ViewGroup mMediasView;
	protected TextView mExplanationText;
	protected final QuizConfiguration mQuizConfiguration;

	/**
	 * Creates a {@link com.cyvivik.feedget.learning.ui.wrappers.ExplanationViewWrapper}
	 * 
	 * @param explanation
	 * @param parent
	 * @param quizConfiguration
	 */
	public ExplanationViewWrapper(Explanation explanation, 
								  ViewGroup parent,
								  QuizConfiguration quizConfiguration) {
		this.mParent = parent;
		this.mExplanation = explanation;
		this.mQuizConfiguration = quizConfiguration;
	}

	/**
	 * Create the subviews
	 */
	public void initView() {
        final Context ctx = mParent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        mExplanationView = (ViewGroup) inflater
				.inflate(R.layout.view_explanation, mParent, false);
		mMediasView = (ViewGroup) mExplanationView.findViewById(R.id.explanation_medias);
		mExplanationText = (TextView) mExplanationView.findViewById(R.id.explanation_text);
	}

	/**
	 * Fill the subviews with the content of the {@link Explanation}
	 */
	public void fillView() {
		if (mExplanation == null) {
			throw new IllegalStateException(
					"mExplanation should be initialized with the correct Explanation "
							+ "in the constructor");
		}

		final int contentType = mExplanation.getContentType();
		// The media path needs both a media container in the layout and a content type that maps
		// to Media. Otherwise the text path runs, even for Media content.
		if (mMediasView != null && Explanation.Type.fromInt(contentType) == Explanation.Type.Media) {
			generateMediaViews();
		} else {
			// Null or empty content shows the fallback string resource, whatever the type.
			if (TextUtils.isEmpty(mExplanation.getContent())) {
				mExplanationText
						.setText(mParent
								.getResources()
								.getString(
										R.string.content_access_consume_and_grant_access_impossible));
			} else {
				// Types other than Text or Html set no text here, yet the text view is still made
				// visible below.
				if (Explanation.Type.fromInt(contentType)
						== Explanation.Type.Text) {
					mExplanationText.setText(mExplanation
							.getContent());
				} else if (Explanation.Type.fromInt(contentType)
						== Explanation.Type.Html) {
					// Html.fromHtml turns the markup into a styled Spanned before display.
					mExplanationText
							.setText(Html.fromHtml(mExplanation
									.getContent()));
				}
			}
			mExplanationText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Generates {@link View} containing all the
	 * {@link com.cyvivik.feedget.learning.model.Media} contained in
	 * this {@link Explanation}
	 */
	protected void generateMediaViews() {
		final List<Media> medias = mExplanation.getMedias();
		final QuizViewEngine quizViewEngine = KTLearningApplication
				.getInstance().getQuizViewEngine();
		// Each media gets its own wrapper with no listener attached. Nothing is removed from the
		// container first, so each fillView call appends again.
		for (Media media : medias) {
			final MediaViewWrapper mediaViewWrapper = quizViewEngine
					.createMediaViewWrapper(media, mMediasView,
                            mQuizConfiguration);
			mediaViewWrapper.initView();
			mediaViewWrapper.fillView();
			final View mediaView = mediaViewWrapper.getView();
			// Placement goes through the overridable addMedia hook, which by default appends in
			// list order.
			addMedia(mediaView, mMediasView, media);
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
	 * Get the {@link android.view.ViewGroup} associated to current
	 * {@link ExplanationViewWrapper}
	 *
	 * @return a non <code>null</code>
	 *         {@link android.view.ViewGroup}
	 */
	public ViewGroup getView() {
		// Throws rather than returning null if initView was never called.
		if (mExplanationView == null) {
			throw new IllegalStateException(
					"mExplanationView should be initialized by calling initView() "
							+ "method");
		}
		return mExplanationView;
	}
}
