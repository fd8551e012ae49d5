/*
 * Turns learning-progress broadcasts into user events and hands each one to a single matching
 * service. Static builders create the start-quiz, end-quiz, share-score and app-launch intents.
 * Each builder takes its action string from the application's learning progress engine and puts
 * its data in extras. onReceive compares an incoming action with those same engine actions and
 * asks GenericAKUserEvent to build a UserEvent from the extras. It then forwards the event in an
 * ".ACTION_EVENT" intent, made explicit by createExplicitFromImplicitIntent before startService,
 * so delivery needs exactly one resolvable service. Builders and receiver agree through the
 * engine's action strings and the extra keys.
 */
package com.garrino.genericak.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.garrino.genericak.GenericAKLearningProgressEngine;
import com.garrino.genericak.model.GenericAKUserEvent;
import com.garrino.genericak.utils.GenericAKUtils;
import com.cyvivik.feedget.gamification.model.UserEvent;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;

import java.util.List;

public class ProgressEventReceiver extends ProgressReceiver
{
	////////////////////////////////////////////////////////////////
	// Constantes                                                 //
	////////////////////////////////////////////////////////////////

	public static final String ACTION_CATEGORY_OPEN = ".ACTION_CATEGORY_OPEN";
	public static final String ACTION_LESSON_OPEN = ".ACTION_LESSON_OPEN";
	public static final String ACTION_QUIZ_START = ".ACTION_QUIZ_START";
	public static final String ACTION_QUIZ_END = ".ACTION_QUIZ_END";
	public static final String ACTION_QUIZ_PAUSE = ".ACTION_QUIZ_PAUSE";
	public static final String ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS = "ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS";
	public static final String ACTION_SHARE_SCORE = ".ACTION_SHARE_SCORE";
	public static final String ACTION_CATEGORY_CHANGE_STATE = ".ACTION_CATEGORY_CHANGE_STATE";
	public static final String ACTION_APP_START = ".ACTION_APP_START";

	public static final String EXTRA_TYPE_QUIZ = "com.garrino.genericak.EXTRA_TYPE_QUIZ";
	public static final String EXTRA_QUIZ_MAX_MARK = "com.garrino.genericak.EXTRA_QUIZ_MAX_MARK";
	public static final String EXTRA_IS_PREMIUM_QUIZ = "com.garrino.genericak.EXTRA_IS_PREMIUM_QUIZ";
	public static final String EXTRA_IS_COMPLETE_QUIZ = "com.garrino.genericak.EXTRA_IS_COMPLETE_QUIZ";
	public static final String EXTRA_APP_LAUNCH_NUMBER = "com.garrino.genericak.EXTRA_APP_LAUNCH_NUMBER";


	private static final String TAG = ProgressEventReceiver.class.getSimpleName();

	////////////////////////////////////////////////////////////////
	// Méthodes statiques                                         //
	////////////////////////////////////////////////////////////////

	/**
	 * Créé une version explicite d'un Intent implicite, en supposant qu'il n'y ait qu'une seule correspondance
	 * @return the resolved intent, or null unless there is exactly one match
	 */
	public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent)
	{
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
		// queryIntentServices lists every service whose filter matches; with none, or with two
		// services declaring the same action, the size check fails and no service is chosen.
		if (resolveInfo == null || resolveInfo.size() != 1)
		{
			return null;
		}
		ResolveInfo serviceInfo = resolveInfo.get(0);
		String packageName = serviceInfo.serviceInfo.packageName;
		String className = serviceInfo.serviceInfo.name;
		ComponentName component = new ComponentName(packageName, className);
		// The copy constructor keeps the action and extras of the implicit intent, so only the
		// target component is added here.
		Intent explicitIntent = new Intent(implicitIntent);
		explicitIntent.setComponent(component);
		return explicitIntent;
	}

	public static Intent getShareScoreEvent(long timestamp)
	{
		// The cast requires the engine to be a GenericAKLearningProgressEngine, otherwise a
		// ClassCastException is thrown before any intent exists.
		Intent intent = new Intent(((GenericAKLearningProgressEngine)KTLearningApplication.getInstance().getLearningProgressEngine()).getShareScoreAction());
		// Literal keys carry the com.cyvivik.feedget.learning prefix. Keys added by this package
		// come from the EXTRA_ constants above.
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		return intent;
	}

	public static Intent getStartQuizEvent(int quizId, long timestamp, boolean isGeneratedQuiz, boolean isPremiumQuiz, boolean isCompleteQuiz)
	{
		// The action is read from the engine at call time, the same string onReceive later
		// compares with equalsIgnoreCase.
		Intent intent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getStartQuizAction());
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		// The complete and premium flags use this package's own keys.
		intent.putExtra(ProgressEventReceiver.EXTRA_IS_COMPLETE_QUIZ, isCompleteQuiz);
		intent.putExtra(ProgressEventReceiver.EXTRA_IS_PREMIUM_QUIZ, isPremiumQuiz);
		return intent;
	}

	public static Intent getEndQuizEvent(int quizId, float mark, float maxMark, long timestamp, boolean isGeneratedQuiz, boolean isPremiumQuiz, boolean isCompleteQuiz)
	{
		Intent intent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
		intent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		intent.putExtra(ProgressEventReceiver.EXTRA_IS_COMPLETE_QUIZ, isCompleteQuiz);
		intent.putExtra(ProgressEventReceiver.EXTRA_IS_PREMIUM_QUIZ, isPremiumQuiz);
		return intent;
	}

	/**
	 * This category overload carries the category id instead of the premium and complete flags, so
	 * a reader of those flags gets the Bundle default of false.
	 */
	public static Intent getEndQuizEvent(int quizId, float mark, float maxMark, long timestamp, boolean isGeneratedQuiz, int categoryId)
	{
		Intent intent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
		intent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		return intent;
	}

	/**
	 * Same extras as the category overload, plus EXTRA_TYPE_QUIZ holding the quiz type.
	 */
	public static Intent getEndQuizEvent(int quizId, float mark, float maxMark, long timestamp, boolean isGeneratedQuiz, int categoryId, int typeQuiz)
	{
		Intent intent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_MARK", mark);
		intent.putExtra(EXTRA_QUIZ_MAX_MARK, maxMark);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_TIMESTAMP", timestamp);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
		intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
		intent.putExtra(EXTRA_TYPE_QUIZ, typeQuiz);

		return intent;
	}

	/**
	 * The launch count travels under EXTRA_APP_LAUNCH_NUMBER; as with share score, the engine must
	 * be a GenericAKLearningProgressEngine for the cast.
	 */
	public static Intent getAppLaunchEvent(int appLaunchNumber)
	{
		Intent intent = new Intent(((GenericAKLearningProgressEngine)KTLearningApplication.getInstance().getLearningProgressEngine()).getStartAppAction());
		intent.putExtra(EXTRA_APP_LAUNCH_NUMBER,appLaunchNumber);
		return intent;
	}

	////////////////////////////////////////////////////////////////
	// Implémentation de ProgressReceiver                         //
	////////////////////////////////////////////////////////////////

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		Bundle extras = intent.getExtras();
		// An intent without extras is dropped even when its action matches, so each builder above
		// must put at least one extra, which all of them do.
		if (extras == null)
		{
			return;
		}

		String actionIntent = intent.getAction();
		UserEvent event = null;
		// The engine is fetched from the application on every broadcast, and all action
		// comparisons below use it.
		LearningProgressEngine progressEngine = KTLearningApplication.getInstance().getLearningProgressEngine();

		// Branches are tried in order and the first equal action wins; equalsIgnoreCase returns
		// false for a null action, so an intent without an action falls through with event still
		// null.
		if (progressEngine.getUpdateQuizProgressCategoryAction().equalsIgnoreCase(actionIntent))
		{
			event = GenericAKUserEvent.createFromProgressCategoryEvent(extras);
		}
		else if (progressEngine.getEndQuizAction().equalsIgnoreCase(actionIntent))
		{
			event = GenericAKUserEvent.createFromFinishQuizEvent(extras);
		}
		else if (progressEngine.getStartQuizAction().equalsIgnoreCase(actionIntent))
		{
			event = GenericAKUserEvent.createFromStartQuizEvent(extras);
		}
		else if (((GenericAKLearningProgressEngine)progressEngine).getShareScoreAction().equalsIgnoreCase(actionIntent))
		{
			event = GenericAKUserEvent.createFromShareScoreEvent(extras);
		}
		else if (progressEngine.getOpenLessonAction().equalsIgnoreCase(actionIntent))
		{
			event = GenericAKUserEvent.createFromReadLessonEvent(extras);
		}
		else if ((((GenericAKLearningProgressEngine)progressEngine).getStartAppAction()).equalsIgnoreCase(actionIntent))
		{
			event = GenericAKUserEvent.createFromStartAppEvent(extras);
		}


		// An unmatched action, or a factory that returns null, ends here without starting
		// anything.
		if (event != null)
		{
			Intent intentService = new Intent();
			// The service is addressed by action only, so the next step resolves it to a single
			// component.
			intentService.setAction(GenericAKUtils.prependPackageName(".ACTION_EVENT"));
			intentService.putExtra("com.cyvivik.feedget.gamification.EXTRA_USER_EVENT", event);

			Intent implicitIntent = createExplicitFromImplicitIntent(context, intentService);
			// Aucun service unique ne correspond : rien à démarrer
			if (implicitIntent != null)
			{
				context.startService(implicitIntent);
			}
		}
	}
}
