/*
 * Chooses the result message shown after a quiz, based on the quiz's current mark rather than only
 * on whether the quiz succeeded.
 */
package com.garrino.bts.configurator;

import android.content.Context;

import com.garrino.bts.R;
import com.garrino.genericak.GAKQuizMarkEngine;
import com.cyvivik.feedget.learning.model.Quiz;

public class BtsQuizMarkEngine extends GAKQuizMarkEngine
{
	// /////////////////////////////////////////////////////////////////////////
	// /// Attributes

	private static final int FOUR_SCORE = 4;
	private static final int MID_SCORE = 5;
	private static final int NINE_SCORE = 9;
	private static final int MAX_SCORE = 10;
	private static final int MIN_SCORE = 0;

	// /////////////////////////////////////////////////////////////////////////
	// /// Override from GAKQuizMarkEngine

	@Override
	public String getQuizSuccessDescription(boolean quizSucceed, Context context, Quiz quiz) {
		// The checks run in order. A mark of 10 gives the max message, 7 falls in 5–9 and gives
		// the mid message, and 3 falls in 0–4 and gives the low message. Any other mark, such as
		// 11 or -1, falls through to the expected-mark text, which is picked by quizSucceed.
		return quiz.getCurrentMark() == MAX_SCORE ? context.getString(R.string.text_tv_max_mark)
				       : quiz.getCurrentMark() >= MID_SCORE && quiz.getCurrentMark() <= NINE_SCORE ? context.getString(R.string.text_tv_mid_mark)
						         : quiz.getCurrentMark() >= MIN_SCORE && quiz.getCurrentMark() <= FOUR_SCORE ? context.getString(R.string.text_tv_low_mark)
								           : context.getString(quizSucceed ? R.string.text_tv_expected_mark_success : R.string.text_tv_expected_mark_fail);
	}
}
