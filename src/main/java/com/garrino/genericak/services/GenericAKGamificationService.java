/*
 * Turns user events into trophy awards. handleNewEvent accepts only GenericAKUserEvent instances
 * flagged as this site's and routes each verb and entity pair to check methods. These methods read
 * quiz, lesson and category progress through the content resolver, or read counts from the event
 * extras and a stored counter, and ask the application's gamification engine which trophy id
 * matches. Every award goes through markTrophyAchieved or obtainProgressTrophy, which skip -1 and
 * trophies already achieved. They then update or insert the trophy row, log an analytics view and
 * may send a local broadcast.
 */
package com.garrino.genericak.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.TrophyListCursorLoader;
import com.garrino.genericak.model.GenericAKUserEvent;
import com.garrino.genericak.provider.gamification.GenericAKGamificationContract;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.garrino.genericak.utils.CategoryUtils;
import com.garrino.genericak.utils.GenericAKUtils;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.gamification.services.GamificationService;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.provider.LearningContract;

/**
 * Service listening gamification events in a separate thread.
 * 
 */
public class GenericAKGamificationService extends GamificationService {

	/**
	 * Used as the log tag and also passed to the superclass constructor as the service name.
	 */
	private static final String TAG = GenericAKGamificationService.class.getSimpleName();

	/**
	 * Only a suffix; getAction prepends the package name to build the full action string.
	 */
	public static final String ACTION_EVENT_GAMIFICATION = ".ACTION_EVENT";
	/**
	 * Launch count read by checkAppStartRules; a missing extra reads as 0.
	 */
	public static final String EXTRA_APP_LAUNCH_NUMBER = "com.garrino.genericak.EXTRA_APP_LAUNCH_NUMBER";
	/**
	 * Holds a QuizGenType ordinal, compared against MINI in checkGeneratedQuizFinishRules.
	 */
	public static final String EXTRA_TYPE_QUIZ = "com.garrino.genericak.EXTRA_TYPE_QUIZ";
    /**
     * Mark and max mark are read as floats and divided to get the success ratio passed to the
     * engine.
     */
    public static final String EXTRA_QUIZ_MAX_MARK = "com.garrino.genericak.EXTRA_QUIZ_MAX_MARK";
    public static final String EXTRA_QUIZ_MARK = "com.garrino.genericak.EXTRA_QUIZ_MARK";
	public static final String EXTRA_IS_GENERATED_QUIZ = "com.garrino.genericak.EXTRA_IS_GENERATED_QUIZ";
	public static final String EXTRA_IS_COMPLETE_QUIZ = "com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ";
	public static final String EXTRA_IS_PREMIUM_QUIZ = "com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ";
	public static final String EXTRA_OLD_PROGRESS = "com.garrino.genericak.EXTRA_OLD_PROGRESS";
	public static final String EXTRA_NEW_PROGRESS = "com.garrino.genericak.EXTRA_NEW_PROGRESS";

    public GenericAKGamificationService() {
        super(TAG);
    }

	@Override
	public String getAction() {
		// The prefixed action is built on each call instead of being stored.
		return GenericAKUtils.prependPackageName(ACTION_EVENT_GAMIFICATION);
	}

	@Override
	protected void handleNewEvent(UserEvent event) {
		// Events of any other type, or from another site, are dropped without logging.
		if(event != null && event instanceof GenericAKUserEvent) {
			GenericAKUserEvent eventGenericTOEIC = (GenericAKUserEvent) event;
			if (eventGenericTOEIC.isGenericAKSite()) {
				if(eventGenericTOEIC.isFinishVerb() && eventGenericTOEIC.isQuizEntity()) {
					// The per-quiz checks run before the global check, so the first-finish
					// trophies are written before the all-quizzes query reads the trophy state.
					checkQuizFinishRules(eventGenericTOEIC);
					checkAllQuizFinishRules(eventGenericTOEIC);
				}
				else if(eventGenericTOEIC.isStartVerb() && eventGenericTOEIC.isQuizEntity()) {
					checkQuizStartRules(eventGenericTOEIC);
					// Runs on every quiz start; a restart trophy needs an earlier finished play of
					// this quiz, so a quiz never finished before awards nothing here.
					checkQuizRestartRules(event);
				}
				else if(eventGenericTOEIC.isShareVerb() && eventGenericTOEIC.isScoreEntity()) {
					checkSharingScoreRules(event);
				}
				else if(eventGenericTOEIC.isReadVerb() && eventGenericTOEIC.isLessonEntity()) {
					checkFirstReadLessonsRules(event);
					checkAllReadlessonsRules(event);
				}
				else if(eventGenericTOEIC.isStartVerb() && eventGenericTOEIC.isAppEntity()) {
					checkAppStartRules(event);
				}
                else if(eventGenericTOEIC.isPurchasedVerb() && eventGenericTOEIC.isAppEntity()) {
                    // markTrophyAchieved returns at once for -1, so a purchase event writes no
                    // trophy in this branch.
                    markTrophyAchieved(-1);
                }
			}
		}
	}

    /**
     * Generated quizzes are excluded; repeat starts cost only one query, because
     * markTrophyAchieved skips a trophy already achieved.
     */
    protected void checkQuizStartRules(UserEvent event) {
        //Check the first quiz started (generated quizzes excluded)
        boolean isGeneratedQuiz = event.getExtras().getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        if(!isGeneratedQuiz) {
            int firstQuizStartTrophyId = ((GenericAKApplication)KTLearningApplication.getInstance())
                    .getGamificationEngine().getTrophyFirstQuizStartId();
            markTrophyAchieved(firstQuizStartTrophyId);
        }
    }

    /**
     * Finds the last finished play of the started quiz, reads that play's best mark against the
     * quiz total, and awards the restart trophy the engine picks for that ratio.
     */
    protected void checkQuizRestartRules(UserEvent event) {
        int entityId = event.getEntityId();
        String colUserQuizId = "user_quiz.user_quiz_id";
        String colUserQuizBestMark = "user_quiz.best_mark";
        // Indexes match positions in the projection below (0 is quiz.id), so reordering the
        // projection means changing these too.
        int indexColUserQuizBestMark = 1;
        String colQuizTotalMark = "quiz.total_mark";
        int indexColQuizTotalMark = 2;
        String[] projection = new String[]{
                "quiz.id",
                //a null best_mark is read as 0
                "COALESCE(" + colUserQuizBestMark + ",0)",
                colQuizTotalMark
        };
        String[] projectionUser = new String[] {colUserQuizId};
        String endTimeColum = "user_quiz.end_time";
        // Rows with no end time are plays never finished and are left out of both queries.
        String conditionNotEndTime = endTimeColum + " NOT NULL";
        Cursor cursorListUserQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.buildUserQuizListUriWithQuizId(entityId), projectionUser, conditionNotEndTime, null, null);
        if(cursorListUserQuiz != null) {
            // An empty list means the quiz was never finished; nothing is awarded and the cursor
            // is still closed.
            if(cursorListUserQuiz.moveToFirst()) {
                //get the last quiz played
                cursorListUserQuiz.moveToPosition(cursorListUserQuiz.getCount() - 1);
                // Column 0 of the list cursor is user_quiz_id, which selects the quiz row for that
                // specific play.
                Cursor cursorFinishedQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizUriWithId(entityId, cursorListUserQuiz.getInt(0)), projection, conditionNotEndTime, null, null);
                if(cursorFinishedQuiz != null) {
                    if(cursorFinishedQuiz.moveToFirst()) {
                        // The float cast keeps the division fractional: best 7 and total 10 gives
                        // 0.7, not 0; a total of 0 gives Infinity or NaN rather than an exception.
                        float quizPercentSuccess = (float) cursorFinishedQuiz.getInt(indexColUserQuizBestMark) / cursorFinishedQuiz.getInt(indexColQuizTotalMark);
                        int trophyAllQuizFinishedCategoryId = ((GenericAKApplication)KTLearningApplication.getInstance())
                                .getGamificationEngine().getTrophyRestartQuizWithScoreId(quizPercentSuccess);
                        markTrophyAchieved(trophyAllQuizFinishedCategoryId);
                    }
                    cursorFinishedQuiz.close();
                }
            }
            cursorListUserQuiz.close();
        }
    }
    
	/**
	 * Called when user finish a Quiz event to check all trophy relative to a quiz finished
	 * @param event the event relative to the quiz (allow to get quiz information)
	 */
	protected void checkQuizFinishRules(UserEvent event) {
		// The extras are read with defaults: false for the generated flag, 0 for the type and 0.0
		// for the marks.
		Bundle eventExtras = event.getExtras();
		boolean isGeneratedQuiz = eventExtras.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
		int typeQuiz = eventExtras.getInt(EXTRA_TYPE_QUIZ);
        float quizMark = eventExtras.getFloat(EXTRA_QUIZ_MARK);
        float quizMaxMark = eventExtras.getFloat(EXTRA_QUIZ_MAX_MARK);

        // Generated quizzes follow their own trophy path and skip the streak, count and category
        // checks below.
        if(isGeneratedQuiz) {
			checkGeneratedQuizFinishRules(quizMark, quizMaxMark, typeQuiz);
		}
		else {
            //Check the first quiz finished
            int firstQuizFinishTrophyId = ((GenericAKApplication)KTLearningApplication.getInstance())
                    .getGamificationEngine().getTrophyFirstQuizFinishId();
            markTrophyAchieved(firstQuizFinishTrophyId);

			//Check quiz score
            float quizPercentSuccess = quizMark / quizMaxMark;
            int trophyQuizFinishWithScoreId = ((GenericAKApplication)KTLearningApplication.getInstance())
                    .getGamificationEngine().getTrophyQuizFinishWithScoreId(quizPercentSuccess);
			markTrophyAchieved(trophyQuizFinishWithScoreId);
			
			// Runs after the score trophies; these three read the provider, so they depend on the
			// finished quiz already being stored with its end time.
			checkNumberFinishedQuizRules(event);
			checkFullCategoryFinishedRules(event);
			checkNbQuizFinishedInEachCategory(event);
		}
	}
	
	/**
	 * Called when user finish a Generated Quiz event to check all trophy relative to a quiz finished
	 * @param quizMark the mark obtained
	 * @param quizMaxMark the maximum mark of the quiz
	 * @param typeQuiz the ordinal of the generated quiz type
	 */
	protected void checkGeneratedQuizFinishRules(float quizMark, float quizMaxMark, int typeQuiz) {
		// Only the MINI ordinal goes to the mini-quiz rules; every other type, including the
		// default 0 when the extra is absent, takes the full generated path.
		if(typeQuiz == QuizDataType.QuizGenType.MINI.ordinal()) {
			checkGeneratedMiniQuizFinishRules(quizMark, quizMaxMark);
		}
		else {
            //Check the first generated quiz finished
            int firstGeneratedQuizFinishTrophyId = ((GenericAKApplication)KTLearningApplication.getInstance())
                    .getGamificationEngine().getTrophyFirstGeneratedQuizFinishId();
            markTrophyAchieved(firstGeneratedQuizFinishTrophyId);

			//Check quiz score
            float quizPercentSuccess = quizMark / quizMaxMark;
            int trophyGeneratedQuizFinishWithScoreId = ((GenericAKApplication)KTLearningApplication.getInstance())
                    .getGamificationEngine().getTrophyGeneratedQuizFinishWithScoreId(quizPercentSuccess);
			markTrophyAchieved(trophyGeneratedQuizFinishWithScoreId);
						
			// The biggest-quiz check runs only for non-mini generated quizzes.
			checkBiggestGeneratedQuizFinish();
		}
	}
	
	private void checkGeneratedMiniQuizFinishRules(float quizMark, float quizMaxMark) {
		Log.i(TAG, "The Quiz event is for a Generated Quiz of mini quiz type");

        // Same ratio as the other finish rules: 3 out of 5 gives 0.6.
        float quizPercentSuccess = quizMark / quizMaxMark;
        int trophyGeneratedMiniQuizFinishWithScoreId = ((GenericAKApplication)KTLearningApplication.getInstance())
                .getGamificationEngine().getTrophyMiniQuizFinishWithScoreId(quizPercentSuccess);
        markTrophyAchieved(trophyGeneratedMiniQuizFinishWithScoreId);

	}

	/**
	 * Get the biggest generated quiz (with the highest number of question) and mark the trophy relative to that case if it is finished
	 */
	private void checkBiggestGeneratedQuizFinish() {
		// The aggregate makes the query return one row, built around the generated quiz with the
		// most questions.
		String biggestNbQuestionColumn = "MAX( generated_quiz.nb_question)";
		String endTimeColum = "user_quiz.end_time";
		int indexUserQuizEndTimeColumn = 2;
		String[] projection = new String[] {"generated_quiz.id", biggestNbQuestionColumn, endTimeColum};

		Uri uriQuizList = GenericAKLearningContract.QuizTable.makeGeneratedQuiz(GenericAKLearningContract.QuizTable.buildQuizListUri());
		Cursor cursorFinishedQuiz = getContentResolver().query(uriQuizList, projection, null, null, null);
		if(cursorFinishedQuiz != null) {
			// An end time above 0 counts as finished; an empty result or an end time of 0 or less
			// awards nothing.
			if(cursorFinishedQuiz.moveToFirst() && cursorFinishedQuiz.getLong(indexUserQuizEndTimeColumn) > 0) {
                int trophyBiggestGeneratedQuizFinished = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyBiggestGeneratedQuizFinished();
                markTrophyAchieved(trophyBiggestGeneratedQuizFinished);
			}
			cursorFinishedQuiz.close();
		}
	}

	protected void checkNumberFinishedQuizRules(UserEvent event) {
		// The stored streak counter goes up on each finished non-generated quiz and is never reset
		// in this class; the incremented value is read back to choose the streak trophy.
		PrefUtils.Global.incrementNbQuizInARow();
		int quizFinishedInARow = PrefUtils.Global.getNbQuizInARow();
        int trophyNumberQuizInARowFinishId = ((GenericAKApplication)KTLearningApplication.getInstance())
                .getGamificationEngine().getTrophyNumberQuizFinishInRowId(quizFinishedInARow);
		markTrophyAchieved(trophyNumberQuizInARowFinishId);

		String colUserQuizEndTime = "user_quiz.end_time";
		// The bound argument "0" makes this end_time > 0 and NOT NULL, so only plays with a real
		// end time count.
		String conditionNotReadLesson = colUserQuizEndTime + ">? AND " + colUserQuizEndTime + " IS NOT NULL";

		//Select the distinct finished quizzes
		Cursor cursorFinishedQuiz = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizListUri(), new String[] {"DISTINCT quiz.id"}, conditionNotReadLesson, new String[]{"0"}, null);
		if(cursorFinishedQuiz != null) {
			// The count is taken before moving; a false moveToFirst means zero finished quizzes,
			// and no trophy is awarded.
			int numberFinishedQuiz = cursorFinishedQuiz.getCount();
			if(cursorFinishedQuiz.moveToFirst()) {
                int trophyNumberQuizFinishId = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyNumberQuizFinishId(numberFinishedQuiz);
				markTrophyAchieved(trophyNumberQuizFinishId);
			}
			cursorFinishedQuiz.close();
		}
	}

	protected void checkFullCategoryFinishedRules(UserEvent event) {
		// Read under the learning library's extra key; when it is absent the id is 0.
		int categoryIdQuiz = event.getExtras().getInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID");
		String colUserQuizEndTime = "user_quiz.end_time";
		// Selects quizzes still unfinished, with end time 0 or NULL; the trophy is awarded only
		// when none remain.
		String conditionNotEndTime = colUserQuizEndTime + "=? OR " +  colUserQuizEndTime +" IS NULL";

		Cursor cursorFinishedQuizForCategory = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizListUriWithCategoryId(categoryIdQuiz), new String[] {"quiz.id"}, conditionNotEndTime, new String[]{"0"}, null);
		if(cursorFinishedQuizForCategory != null) {
			// An empty cursor means every quiz in the category has an end time, so the
			// category-complete trophy for that id is awarded.
			if(!cursorFinishedQuizForCategory.moveToFirst()) {
                int trophyAllQuizFinishedCategoryId = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyAllQuizFinishedCategoryId(categoryIdQuiz);
				markTrophyAchieved(trophyAllQuizFinishedCategoryId);
			}
			cursorFinishedQuizForCategory.close();
		}
	}
	
	private void checkNbQuizFinishedInEachCategory(UserEvent event) {
		// COUNT(user_quiz.end_time) skips NULLs, so column 2 counts only finished quizzes per
		// category.
		String[] proj = {"category_quiz.category_fk_id", "COUNT(category_quiz.quiz_fk_id)", "COUNT(user_quiz.end_time)"};
		Cursor numberQuizFinishedByCategoryCursor =	getContentResolver().query(GenericAKLearningContract.QuizTable.buildUserQuizFinishedByCategory(), proj, null, null, null);
		if( numberQuizFinishedByCategoryCursor != null && numberQuizFinishedByCategoryCursor.moveToFirst()){
			// Seeded from the first row, then lowered across all rows: finished counts 3, 1 and 5
			// give 1, the number finished in every category.
			int numberMinQuizFinishedInEachCategory = numberQuizFinishedByCategoryCursor.getInt(2 );
			do {
				int numberQuizFinishedForTheCategory = numberQuizFinishedByCategoryCursor.getInt(2);
				numberMinQuizFinishedInEachCategory = Math.min(numberMinQuizFinishedInEachCategory, numberQuizFinishedForTheCategory );
			}
			while(numberQuizFinishedByCategoryCursor.moveToNext());
			// The cursor is closed before the engine call because it is not read again.
			numberQuizFinishedByCategoryCursor.close();
            int trophyAllQuizFinishedCategoryId = ((GenericAKApplication)KTLearningApplication.getInstance())
                    .getGamificationEngine().getTrophyNumberQuizFinishInEachCategoryId(numberMinQuizFinishedInEachCategory);
            markTrophyAchieved(trophyAllQuizFinishedCategoryId);
		}
	}

	protected void checkAllQuizFinishRules(UserEvent event) {
		String colUserQuizEndTime = "user_quiz.end_time";
		// Same unfinished test as the category rule, but over the whole quiz list; no rows left
		// means all quizzes are finished.
		String conditionNotEndTime = colUserQuizEndTime + "=? OR " +  colUserQuizEndTime +" IS NULL";

		Cursor cursorFinishedQuizForCategory = getContentResolver().query(GenericAKLearningContract.QuizTable.buildQuizListUri(), new String[] {"quiz.id"}, conditionNotEndTime, new String[]{"0"}, null);
		if(cursorFinishedQuizForCategory != null) {
			if(!cursorFinishedQuizForCategory.moveToFirst()) {
                int trophyAllQuizFinishedCategoryId = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyAllQuizFinishId();
                markTrophyAchieved(trophyAllQuizFinishedCategoryId);
			}
			cursorFinishedQuizForCategory.close();
		}
	}
	
	/**
	 * Method called to check the rules about the first lesson and the first tips read
	 * @param event the event relative to the lesson read
	 */
	protected void checkFirstReadLessonsRules(UserEvent event) {
		int lessonId = event.getEntityId();
		
		//Check if the first lesson has been read (excluding the no path categories)
		String conditionCategory = getConditionToExcludeNoPathCategories("lesson.category_fk_id");
		// The query returns the lesson only if it passes the category condition, so reading a
		// lesson in an excluded category awards nothing.
		Cursor cursorLesson = getContentResolver().query(GenericAKLearningContract.LessonTable.buildLessonUriWithId(lessonId), new String[] {"lesson.id"}, conditionCategory, null, null);
		if(cursorLesson != null) {
			if(cursorLesson.moveToFirst()) {
                int idTrophyFirstLessonRead = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyFirstLessonReadId();
                markTrophyAchieved(idTrophyFirstLessonRead);
			}
			cursorLesson.close();
		}
		
		//Check if the first tips has been read
		String conditionForSpecialCategory = getConditionToGetTipsCategories("lesson.category_fk_id");
		Cursor cursorTips = getContentResolver().query(GenericAKLearningContract.LessonTable.buildLessonUriWithId(lessonId), new String[] {"lesson.id"}, conditionForSpecialCategory, null, null);
		if(cursorTips != null) {
			if(cursorTips.moveToFirst()) {
                int idTrophyFirstTipsRead = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyFirstTipsReadId();
                markTrophyAchieved(idTrophyFirstTipsRead);
			}
			cursorTips.close();
		}
	}
	
	/**
	 * Method called to check the rules about all lessons and all tips read
	 * @param event the event relative to the lesson read
	 */
	protected void checkAllReadlessonsRules(UserEvent event) {
		String colUserLesssonIsRead = "user_lesson.is_read";
		// The parentheses keep the OR grouped when the category condition is ANDed after it,
		// giving "(is_read=? OR is_read IS NULL) AND <category>".
		String conditionNotRead = "(" + colUserLesssonIsRead + "=? OR " +  colUserLesssonIsRead +" IS NULL)";

		//Check if all lessons has been read (excluding the no path categories)
		String conditionToExcludeNoPathCategories = getConditionToExcludeNoPathCategories("lesson.category_fk_id");
		// When no categories are excluded, the query checks every lesson.
		String conditionNotReadForLesson = conditionNotRead;
		if(!TextUtils.isEmpty(conditionToExcludeNoPathCategories)) {
			conditionNotReadForLesson = conditionNotReadForLesson  + " AND " + conditionToExcludeNoPathCategories;
		}
		Cursor cursorAllLessons = getContentResolver().query(GenericAKLearningContract.LessonTable.buildLessonListUri(), new String[] {"lesson.id"} , conditionNotReadForLesson, new String[]{"0"}, null);
		if(cursorAllLessons != null) {
			// No unread lesson left, where is_read is 0 or NULL, awards the all-lessons trophy.
			if(!cursorAllLessons.moveToFirst()) {
                int idTrophyAllLessonRead = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyAllLessonReadId();
                markTrophyAchieved(idTrophyAllLessonRead);
			}
			cursorAllLessons.close();
		}
		
		//Check is all tips has been read
		String conditionToGetTipscategories = getConditionToGetTipsCategories("lesson.category_fk_id");
		String conditionNotReadForTips = conditionNotRead;
		if(!TextUtils.isEmpty(conditionToGetTipscategories)) {
			conditionNotReadForTips = conditionNotReadForTips + " AND " + conditionToGetTipscategories;
		}
		// Reuses the same "0" argument for the single placeholder in the not-read part.
		Cursor cursorAllTips = getContentResolver().query(GenericAKLearningContract.LessonTable.buildLessonListUri(), new String[] {"lesson.id"} , conditionNotReadForTips, new String[]{"0"}, null);
		if(cursorAllTips != null) {
			if(!cursorAllTips.moveToFirst()) {
                int idTrophyAllTipsRead = ((GenericAKApplication)KTLearningApplication.getInstance())
                        .getGamificationEngine().getTrophyAllTipsReadId();
                markTrophyAchieved(idTrophyAllTipsRead);
			}
			cursorAllTips.close();
		}
	}
	
	protected void checkAppStartRules(UserEvent event) {
		// The engine maps the launch count to a trophy; obtainProgressTrophy awards it without a
		// broadcast.
		int nbAppLaunch = event.getExtras().getInt(EXTRA_APP_LAUNCH_NUMBER);
        int trophyLaunchAppNumberId = ((GenericAKApplication)KTLearningApplication.getInstance())
                .getGamificationEngine().getTrophyLaunchAppNumberId(nbAppLaunch);
        obtainProgressTrophy(trophyLaunchAppNumberId);
	}
	
	/**
	 * Returns a cursor already on its first row, or null when there is no cursor or no row; the
	 * caller must close a non-null result.
	 */
	protected Cursor getCursorCategoriesProgress(int parentId) {
		Cursor cursorCategories = getContentResolver().query(GenericAKLearningContract.CategoryTable.buildCategoryUriWithParentId(parentId), new String[] {"user_category.quiz_progress"}, null, null, "category.position ASC");
		if(cursorCategories != null) {
			if(!cursorCategories.moveToFirst()) {
				cursorCategories.close();
				cursorCategories = null;
			}
		}
		return cursorCategories;
	}
	
	protected Cursor getCursorTrophyList() {
		// Only rows with hidden=0 are returned, ordered by id, with the projection shared with
		// TrophyListCursorLoader.
		Cursor cursorTrophies = getContentResolver().query(GenericAKGamificationContract.TrophyTable.buildTrophyUri(), TrophyListCursorLoader.PROJ_LIST.COLS, "trophy.hidden=0", null, "id");
		if(cursorTrophies != null) {
			if(!cursorTrophies.moveToFirst()) {
				cursorTrophies.close();
				cursorTrophies = null;
			}
		}
		return cursorTrophies;
	}
	
	/**
	 * Returns null when the quiz has no rows; otherwise the factory builds it from rows ordered by
	 * question position, and the cursor is closed on both paths.
	 */
	protected Quiz getQuiz(UserEvent event) {
		int entityId = event.getEntityId();
		Quiz quiz = null;
		Cursor quizCursor = getContentResolver().query(LearningContract.QuizTable.buildQuizUriWithId(entityId), QuizCursorLoader.PROJ_DETAIL.COLS, null, null, "quiz_question.position ASC");
		if(quizCursor != null) {
			if(quizCursor.moveToFirst()) {
				quiz = Quiz.FACTORY.createFromCursor(quizCursor);
				quizCursor.close();
			}
			else {
				quizCursor.close();
			}
		}
		return quiz;
	}
	
	protected void checkSharingScoreRules(UserEvent event)
	{
        // The share trophy is awarded through the progress path, so it sends no broadcast.
        int tropheShareScoreId = ((GenericAKApplication)KTLearningApplication.getInstance())
                .getGamificationEngine().getTrophyShareScoreId();
		obtainProgressTrophy(tropheShareScoreId);
	}
	
	/**
	 * Same guards as markTrophyAchieved(int), but it writes with notify false.
	 */
	protected void obtainProgressTrophy(int trophyId) {
		if(trophyId != -1 && !isTrophyAchieved(trophyId)) {
			markTrophyAchieved(trophyId, false);
		}
	}

	/**
	 * A trophy that cannot be read is considered achieved
	 */
	protected boolean isTrophyAchieved(int trophyId) {
		// Starts at true, so a null cursor or a missing trophy row counts as achieved and blocks
		// any write for that id.
		boolean isAchieved = true;
		Cursor trophyCursor = getContentResolver().query(GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), new String[]{"achieved"}, null, null, null);
		
		if(trophyCursor != null) {
			if(trophyCursor.moveToFirst()) {
				// Only the value 1 counts as achieved; 0, or any other number, counts as not yet
				// achieved.
				isAchieved = trophyCursor.getInt(trophyCursor.getColumnIndex("achieved")) == 1;
				trophyCursor.close();
			}
			else {
				trophyCursor.close();
			}
		}
		return isAchieved;
	}
	
	/**
	 * Method to call to mark a trophy achieved
	 * @param trophyId the trophy id, -1 is ignored
	 */
	protected void markTrophyAchieved(int trophyId) {
		// Both guards make calls idempotent: once a trophy reads as achieved, later calls do no
		// write, analytics or broadcast.
		if(trophyId != -1 && !isTrophyAchieved(trophyId)) {
			markTrophyAchieved(trophyId, true);
		}
	}

	/**
	 * Method called to mark the trophy achieved and update the user status
	 * @param  trophyId the trophy id
	 * @param  notify whether to broadcast the achievement
	 */
	protected void markTrophyAchieved(int trophyId, boolean notify) {
		ContentValues values = new ContentValues();
		values.put("achieved", 1);
		
		ContentResolver contentResolver = getContentResolver();
		// One query serves two uses: isUserTrophyExist reads trophy_fk_id to choose update or
		// insert, and name_id is read afterwards for analytics.
		Cursor trophyCursor = getContentResolver().query(GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), new String[]{"trophy_fk_id", "name_id"}, null, null, null);
		// isUserTrophyExist also moves the cursor to its first row, which the name_id read below
		// relies on.
		if(isUserTrophyExist(trophyCursor, trophyId)){
			contentResolver.update(GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), values, null, null);
		}
		else {
			// No user trophy row with this id exists yet, so a new one is inserted with achieved
			// set to 1.
			contentResolver.insert(GenericAKGamificationContract.TrophyTable.buildTrophyUriWithId(trophyId), values);
		}
		
		// The name comes from the row read before the write; an empty name skips the analytics
		// call.
		String trophyName = trophyCursor.getString(trophyCursor.getColumnIndex("name_id"));
		if(!TextUtils.isEmpty(trophyName)) {
			GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingEventUnlockTrophy, trophyName));
		}
		if(trophyCursor != null && !trophyCursor.isClosed()) {
			trophyCursor.close();
		}

		// The broadcast goes out only after the row is written, so receivers that read the
		// provider see the trophy as achieved.
		if(notify) {
			notifyTrophyAchieved(trophyId);
		}
	}

	protected boolean isUserTrophyExist(Cursor trophyCursor,  int trophyId) {
		boolean res = false;
		if(trophyCursor != null) {
			if(trophyCursor.moveToFirst()) {
				// A matching trophy_fk_id means the user row exists; any other value, including 0
				// from a NULL column, leads to an insert.
				int trophyFkId = trophyCursor.getInt(trophyCursor.getColumnIndex("trophy_fk_id"));
				res = (trophyId == trophyFkId);
			}
		}
		return res;
	}

	protected void notifyTrophyAchieved(int trophyId) {
		Intent trophyAchievedIntent = new Intent("com.cyvivik.garrino.toeic.ACTION_TROPHY_ACHIEVED");
		trophyAchievedIntent.putExtra("com.cyvivik.garrino.toeic.EXTRA_TROPHY_ID", trophyId);
		// LocalBroadcastManager delivers only to receivers registered inside this app process,
		// with the trophy id as an int extra.
		LocalBroadcastManager.getInstance(this).sendBroadcast(trophyAchievedIntent);
	}

	protected String getConditionToExcludeNoPathCategories(String columNameToCheck) {
		// Stays empty when no category is excluded; checkAllReadlessonsRules tests for that before
		// adding it with AND, while checkFirstReadLessonsRules passes it directly as the
		// selection.
		String selectionExcludeId = "";

		int[] idsList = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getPathConfig().getExcludedCategoryArray();
		if(idsList.length > 0) {
			selectionExcludeId = CategoryUtils.makeSelectionArgs(columNameToCheck, idsList, false);
		}

		return selectionExcludeId;
	}

	protected String getConditionToGetTipsCategories( String columNameToCheck) {
		int idRoot = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getListingConfigTip().getIdRoot();
		// Always built from the single configured tips root id, so callers get a condition string
		// to AND in.
		return CategoryUtils.makeSelectionArgs(columNameToCheck, new int[]{idRoot}, true);
	}
}
