package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored.comments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first line of the text by the rating bar width, so that line starts beside the
 * rating bar drawn over the top left of the text and the following lines run under it.
 */
public class LeadingMarginSpanRatingBar implements LeadingMarginSpan.LeadingMarginSpan2
{
	private int margin;

	public LeadingMarginSpanRatingBar(int ratingBarWidth)
	{
		this.margin = ratingBarWidth;
	}

	@Override
	public int getLeadingMarginLineCount()
	{
		return 1;
	}

	@Override
	public int getLeadingMargin(boolean first)
	{
		return first ? margin : 0;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
								  CharSequence text, int start, int end, boolean first, Layout layout)
	{
		// The margin stays empty: the rating bar is a separate view.
	}
}
