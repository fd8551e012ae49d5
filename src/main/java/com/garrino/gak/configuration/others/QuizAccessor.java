/*
 * Decides whether the user may start a quiz and, if so, calls the listener's onAccessQuiz;
 * otherwise it may ask the user to log in or show a premium offer. A pending quiz starts at once,
 * and so does a free, non-generated quiz for a user with free access. In every other case, a user
 * who is connected or logs in through the authentication dialog has the profile loaded and the
 * subscription status checked asynchronously, and the answer is handled on the main thread. A quiz
 * is free by its defined type or, for a generated quiz, by its level's premium setting.
 */
package com.garrino.gak.configuration.others;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.garrino.api.DigiApi;
import com.garrino.api.userProfile.ws.model.User;
import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.utils.DialogUtils;
import com.garrino.genericak.GenericAKApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class QuizAccessor {

    /**
     * Static, so it is shared by every caller: set while the premium dialog is shown and cleared
     * only by its dismiss listener.
     */
    private static boolean premiumDialogVisible = false;

	public interface QuizAccessorListener {
		void onAccessQuiz();
	}

	/**
	 * Passes -1 as the level, which is only consulted for generated quizzes.
	 */
	public static void checkAccessForQuiz(final Activity activity, final int quizType, boolean isPendingQuiz, final boolean isAGeneratedQuiz, final QuizAccessorListener launchedListener) {
		checkAccessForQuizByLevel(activity,quizType, isPendingQuiz, isAGeneratedQuiz, -1, launchedListener);
	}

	public static void checkAccessForQuizByLevel(final Activity activity, final int quizType, boolean isPendingQuiz, final boolean isAGeneratedQuiz, final int levelQuiz, final QuizAccessorListener launchedListener){
		
		boolean hasFreeAccess = GenericAKApplication.getInstance().getUserEngine().hasUserFreeAccess();

		// A pending quiz always starts. Otherwise direct access needs free access, a free quiz and
		// a non-generated quiz, so a generated quiz that is not pending always goes through the
		// subscription check. Example: hasFreeAccess true, quizType not PREMIUM and
		// isAGeneratedQuiz false starts at once.
		if ((isPendingQuiz) || ((hasFreeAccess && isFreeAccessQuiz(isAGeneratedQuiz, quizType, levelQuiz))&&!isAGeneratedQuiz)) {

			/**
			 * User have access because it is a pendingQuiz or Free quiz
			 */
			launchedListener.onAccessQuiz();

		} else if (DigiApi.RxAuth.isConnected()){

			/**
			 * User is already authenticated
			 */
			syncSSO(activity, quizType, isAGeneratedQuiz, levelQuiz, launchedListener);
		}
		else{

			/**
			 * User is needing to be authenticated to reach one more quiz
			 */
			DialogUtils.authenticationAlert(activity, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Runs only when the user clicks in the authentication dialog, so declining
					// leaves the quiz unstarted.
					QuizAccessor.syncSSO(activity, quizType, isAGeneratedQuiz, levelQuiz, launchedListener);

				}
			}, null);
		}
	}

	/**
	 * Loads the user profile, then asks for the subscription status. onError is empty, so if
	 * either step fails neither the listener nor the premium dialog runs.
	 */
	private static void syncSSO(final Activity activity,  final int quizType, final boolean isAGeneratedQuiz, final int levelQuiz, final QuizAccessorListener launchedListener )
	{
		DigiApi.UserProfile.me().flatMap(new Func1<User, Observable<Boolean>>() {
			@Override
			public Observable<Boolean> call(User user) {
				return DigiApi.RxAuth.isSubscribed();
			}})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {}

					@Override
					public void onError(Throwable throwable) {}

					@Override
					public void onNext(Boolean isPremium) {
						// Premium users get any quiz and others only free ones. Example: a
						// generated quiz whose level needs premium access, requested by a
						// non-premium user, leads to the premium offer.
						if (isPremium || isFreeAccessQuiz(isAGeneratedQuiz, quizType, levelQuiz)) {
                            if (launchedListener != null) {
								launchedListener.onAccessQuiz();
                            }
						}
                        else
                        {
                            /**
                             * User have not access do dialog for beInAppBilling
                             */
                            askToBecomePremium(activity);
                        }
					}
				});

	}

	private static boolean isFreeAccessQuiz(boolean isAGeneratedQuiz, int quizType, int levelQuiz) {

		/**
		 * Value of isAGeneratedQuiz discriminate between a generatedQuiz and a definedQuiz
		 * If user asked for a definedQuiz, quizType args is from QuizDefType
		 * If user asked for a generatedQuiz, levelQuiz is checked instead
		 */
		return isAGeneratedQuiz ? isFreeGeneratedQuiz(levelQuiz) : isFreeDefinedQuiz(quizType);
	}

    /**
     * Compares with the ordinal of PREMIUM, so quizType must be a QuizDefType ordinal; every other
     * value counts as free.
     */
    private static boolean isFreeDefinedQuiz(int quizType) {
        /**
         * If quizDataType is PREMIUM, it is not a free quiz
         */
        return quizType != QuizDataType.QuizDefType.PREMIUM.ordinal();
    }

	private static boolean isFreeGeneratedQuiz(int levelQuiz) {

		/**
		 * If this level needs premium access for generated quizzes, it is not a free quiz
		 */
        return !LevelConfigUtils.needPremiumAccessForGeneratedQuiz(levelQuiz);
	}

    private static void askToBecomePremium(final Activity activity){

        // The check and set keep a second premium dialog from opening while one is shown, even if
        // several access checks fail in a row.
        if (!premiumDialogVisible) {
            premiumDialogVisible = true;

            DialogUtils.premiumAlert(activity,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens in-app billing; the visibility flag is cleared later, when the
                            // dialog is dismissed.
                            HillaryAkaBillManager.showInAppBilling(activity);
                        }
                    }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    premiumDialogVisible = false;
                }
            });
        }
    }

    /**
     * True only for the PREMIUM ordinal, the exact inverse of the rule used to grant access to
     * defined quizzes.
     */
    public static boolean needPremiumAccessForDefinedQuiz(int quizDefType) {
        return !isFreeDefinedQuiz(quizDefType);
    }
}
