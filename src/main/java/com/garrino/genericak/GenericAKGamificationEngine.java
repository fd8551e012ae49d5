/*
 * Maps learning events and quiz results to trophy ids read from integer resources, and shows the
 * trophy detail dialog. Each conditional getter returns a resource id when its condition holds and
 * NO_ID_TROPHY_DEFINED otherwise, so a -1 result means no trophy applies. Score arguments are
 * fractions where 1 means every answer was right. The thresholds for launch count and quizzes in a
 * row also come from resources, and the user id comes from the application's user engine.
 */
package com.garrino.genericak;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garrino.genericak.ui.fragments.dialogs.TrophyDetailDialogFragment;
import com.cyvivik.feedget.gamification.GamificationEngine;

public class GenericAKGamificationEngine extends GamificationEngine {
    /**
     * Sentinel returned by the conditional getters when a count or score reaches no trophy
     * threshold.
     */
    public static final int NO_ID_TROPHY_DEFINED = -1;

    protected Context mContext;

    public GenericAKGamificationEngine(Context context) {
        super();
        mContext = context;
    }

    public void showDialog(Fragment fragment, int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
        TrophyDetailDialogFragment.showDialog(fragment, trophyId, isAchievedTrophy, isNewTrophy);
    }

    public void showDialog(FragmentActivity activity, int trophyId, boolean isAchievedTrophy, boolean isNewTrophy) {
        TrophyDetailDialogFragment.showDialog(activity, trophyId, isAchievedTrophy, isNewTrophy);
    }

    @Override
    public int getUserId()
    {
        // Returns the default id from resources, not the id of the user built by setCurrentUser;
        // going through getUserEngine also refreshes that current user as a side effect.
        return GenericAKApplication.getInstance().getUserEngine().getDefaultUserId(mContext);
    }

    public int getTrophyFirstLessonReadId()
    {
        return mContext.getResources().getInteger(R.integer.trophyFirstLessonReadId);
    }

    public int getTrophyAllLessonReadId()
    {
        return mContext.getResources().getInteger(R.integer.trophyAllLessonReadId);
    }

    public int getTrophyFirstQuizStartId()
    {
        return mContext.getResources().getInteger(R.integer.trophyFirstQuizStartId);
    }

    public int getTrophyFirstQuizFinishId()
    {
        return mContext.getResources().getInteger(R.integer.trophyFirstQuizFinishId);
    }

    public int getTrophyAllQuizFinishId()
    {
        return mContext.getResources().getInteger(R.integer.trophyAllQuizFinishId);
    }

    public int getTrophyNumberQuizFinishId(int number)
    {
        // Only one count trophy exists: 10 or more finished quizzes returns trophy10QuizFinishId,
        // so 12 returns it and 9 returns -1.
        return (number >= 10) ? mContext.getResources().getInteger(R.integer.trophy10QuizFinishId) : NO_ID_TROPHY_DEFINED;
    }

    public int getTrophyFirstGeneratedQuizFinishId()
    {
        return mContext.getResources().getInteger(R.integer.trophyFirstGeneratedQuizFinishId);
    }

    public int getTrophyBiggestGeneratedQuizFinished()
    {
        return mContext.getResources().getInteger(R.integer.trophyBiggestGeneratedQuizFinishedId);
    }

    public int getTrophyShareScoreId()
    {
        return mContext.getResources().getInteger(R.integer.trophyShareScoreId);
    }

    public int getTrophyRestartQuizWithScoreId(float scorePercent)
    {
        // Any score below full marks qualifies: restarting a quiz scored 0.6 returns the id, while
        // a quiz scored 1 returns -1.
        if (scorePercent < 1) {
            return mContext.getResources().getInteger(R.integer.trophyRestartANot100PercentQuizId);
        }

        return NO_ID_TROPHY_DEFINED;
    }

    public int getTrophyQuizFinishWithScoreId(float scorePercent)
    {
        // Full marks gives the perfect-score trophy and a very low score gives the bad-answer
        // trophy; a middle score such as 0.5 returns -1.
        if (scorePercent >= 1)
        {
            return mContext.getResources().getInteger(R.integer.trophyGoodAnswer100PercentInQuizId);
        } else if (scorePercent <= 0.2) {
            return mContext.getResources().getInteger(R.integer.trophyBadAnswerMoreThan80PercentQuizId);
        }

        return NO_ID_TROPHY_DEFINED;
    }

    public int getTrophyGeneratedQuizFinishWithScoreId(float scorePercent)
    {
        // Bands are checked from highest to lowest, so the first match wins: 0.95 gets the 90
        // percent trophy, 0.8 gets the 75 percent trophy and 0.6 returns -1.
        if (scorePercent >= 1)
        {
            return mContext.getResources().getInteger(R.integer.trophyGoodAnswer100PercentInGeneratedQuizId);
        } else if (scorePercent >= 0.9) {
            return mContext.getResources().getInteger(R.integer.trophyGoodAnswer90PercentInGeneratedQuizId);
        } else if (scorePercent >= 0.75) {
            return mContext.getResources().getInteger(R.integer.trophyGoodAnswer75PercentInGeneratedQuizId);
        }

        return NO_ID_TROPHY_DEFINED;
    }

    public int getTrophyMiniQuizFinishWithScoreId(float scorePercent)
    {
        // A score of 0.85 falls in the lower band and returns
        // trophyGoodAnswer75PercentInMiniQuizId; scores below that band return -1.
        if (scorePercent >= 1)
        {
            return mContext.getResources().getInteger(R.integer.trophyGoodAnswer100PercentInMiniQuizId);
        } else if (scorePercent >= 0.8) {
            return mContext.getResources().getInteger(R.integer.trophyGoodAnswer75PercentInMiniQuizId);
        }

        return NO_ID_TROPHY_DEFINED;
    }

    public int getTrophyNumberQuizFinishInRowId(int number)
    {
        // The threshold comes from resources; if minimumQuizFinishInARow were 5, then 5 returns
        // the id and 4 returns -1.
        return (number >= getMinimumQuizFinishedInARow()) ? mContext.getResources().getInteger(R.integer.trophyDo5QuizInOneSessionId) : NO_ID_TROPHY_DEFINED;
    }

    public int getTrophyAllQuizFinishedCategoryId(int categoryId)
    {
        // categoryId is not used, so every category maps to the same trophy id.
        return mContext.getResources().getInteger(R.integer.trophyFinishAllQuizOfOneCategoryId);
    }

    public int getTrophyLaunchAppNumberId(int number)
    {
        // The threshold comes from the minimumAppLaunchRequired resource; if it were 100, then 100
        // launches returns the id and 99 returns -1.
        return (number >= getMinimumRequiredLaunchForTrophy()) ? mContext.getResources().getInteger(R.integer.trophyStartTheApp100TimesId) : NO_ID_TROPHY_DEFINED;
    }

    public int getMinimumRequiredLaunchForTrophy() {
        return mContext.getResources().getInteger(R.integer.minimumAppLaunchRequired);
    }

    public int getTrophyNumberQuizFinishInEachCategoryId(int number)
    {
        // Any count of at least 1 qualifies; zero or a negative count returns -1.
        return (number >= 1) ? mContext.getResources().getInteger(R.integer.trophyOneQuizFinishedInEachCategoryId) : NO_ID_TROPHY_DEFINED;
    }

    public int getMinimumQuizFinishedInARow() {
        return mContext.getResources().getInteger(R.integer.minimumQuizFinishInARow);
    }

    public int getTrophyFirstTipsReadId() {
        return mContext.getResources().getInteger(R.integer.trophyFirstTipsReadId);
    }

    public int getTrophyAllTipsReadId() {
        return mContext.getResources().getInteger(R.integer.trophyAllTipsReadId);
    }
}
