/*
 * Binds one Comment to a list row. The constructor looks up the row's views once, and setData
 * fills them in a fixed order: author user name, relative creation date, tinted rating, then
 * comment text. PoiHelper converts the raw ISO 8601 date and the vote into display values. The
 * text is wrapped in a span built from the rating bar width dimension.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.comments;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrino.api.whatsAround.ws.model.responses.Comment;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.utils.PoiHelper;
import com.garrino.gak.ui.utils.TintUtils;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractDataViewHolder;

public class CommentViewHolder extends AbstractDataViewHolder<Comment>
{
	/**
	 * Taken from the item view; each bind uses it to resolve the rating bar dimension and colors.
	 */
	private Context context;

	// UI elements
	private TextView tvPseudo;
	private TextView tvDate;
	private TextView tvComment;
	private RatingBar ratingBarComment;

	public CommentViewHolder(View itemView, ViewHolderListener viewHolderListener)
	{
		super(itemView, viewHolderListener);
		context = itemView.getContext();
		// The views are found once here, so every later setData on this recycled holder reuses
		// them instead of searching the layout again.
		bindViews(itemView);
	}

	private void bindViews(View itemView)
	{
		this.tvPseudo = (TextView) itemView.findViewById(R.id.comment_pseudo);
		this.tvDate = (TextView) itemView.findViewById(R.id.comment_date);
		this.tvComment = (TextView) itemView.findViewById(R.id.comment_content);
		this.ratingBarComment = (RatingBar) itemView.findViewById(R.id.comment_rating_bar);
	}

	@Override
	public void setData(Comment comment)
	{
		updatePseudo(comment);
		updateCreationDate(comment);
		updateRatingBar(comment);
		updateContent(comment);
	}

	private void updatePseudo(Comment comment)
	{
		// Expects every comment to carry an author; a null author throws a NullPointerException
		// here.
		tvPseudo.setText(comment.getAuthor().getUserName());
	}

	private void updateCreationDate(Comment comment)
	{
		String iso8601Date = comment.getDateCreation();
		String relativeDate = PoiHelper.getRelativeTimeFromIso8601Date(iso8601Date);
		tvDate.setText(relativeDate);
	}

	private void updateContent(Comment comment)
	{
		// getDimension returns pixels as a float, and the cast truncates it, so 80.7 becomes 80.
		int ratingBarWidth = (int) context.getResources().getDimension(R.dimen.rating_bar_width);

		LeadingMarginSpanRatingBar leadingMarginSpan = new LeadingMarginSpanRatingBar(ratingBarWidth);

		// A leading margin is needed: you must use a SpannableString
		SpannableString ss = new SpannableString(comment.getContent());
		// The span covers the whole text, from index 0 to its length, with no flags.
		ss.setSpan(leadingMarginSpan, 0, ss.length(), 0);

		tvComment.setText(ss);
	}

	private void updateRatingBar(Comment comment)
	{
		final int fulld = ContextCompat.getColor(context, R.color.rating_bar_full);
		final int empty = ContextCompat.getColor(context, R.color.rating_bar_empty);
		TintUtils.tintRatingBar(ratingBarComment, fulld, empty);
		// The raw vote is not shown directly; PoiHelper maps it to the value the rating bar
		// displays.
		ratingBarComment.setRating(PoiHelper.calculateRatingBarRank(comment.getVote()));
	}
}
