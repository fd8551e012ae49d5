package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;

import com.garrino.gak.configuration.home.pages.level.LevelConfigUtils;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.ui.adapters.GenericAKQuestionCursorAdapter;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

import java.util.Date;

public class GenericAKGeneratedQuizDetailActivity extends GenericAKQuizDetailActivity
{
    public static final String TAG = GenericAKGeneratedQuizDetailActivity.class.getSimpleName();

    // Paramètre extra de l'activité transmis au service de quiz
    protected String[] mSelectedCategories;
    protected int levelQuiz;

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return GAKQuizConfiguration.retrieveForQuizGenerated();
    }

    @Override
    protected void bindView()
    {
        super.bindView();
        // Generated quizzes turn off swiping between questions in the pager.
        mViewPager.setIsPagingEnabled(false);
    }

    /**
     * Initialisation des variables par défaut de l'activité
     */
    @Override
    protected void initArgsWithStartIntent() {

        super.initArgsWithStartIntent();

        Intent intent = getIntent();
        // With no intent, these fields keep their earlier values, and levelQuiz stays 0.
        if (intent != null) {
            // Récuperation du type de quiz
            mTypeGeneratedQuiz = QuizDataType.QuizGenType.values()[intent.getIntExtra("EXTRA_QUIZ_GENERATED_TYPE", QuizDataType.QuizGenType.MEGA.ordinal())];

            // This is null when the extra is absent and is passed on to the quiz service as it is.
            mSelectedCategories = intent.getStringArrayExtra("com.cyvivik.feedget.learning.EXTRA_SELECTED_CATEGORIES");

            // Récupération du niveau
            levelQuiz = intent.getIntExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", -1);
        }
    }

    /**
     * Construction de l'adapter utilisé dans le pageview
     */
    @Override
    protected GenericAKQuestionCursorAdapter buildAdapter() {
        // Only LEVEL quizzes need the level-aware adapter; every other type uses the parent's
        // adapter.
        return mTypeGeneratedQuiz == QuizDataType.QuizGenType.LEVEL ?
                new GenericAKQuestionCursorAdapter(getSupportFragmentManager(), mQuizConfiguration, mCategoryId, mQuizListMode, mIsGeneratedQuiz, mTypeGeneratedQuiz, levelQuiz) :
                super.buildAdapter();
    }

    /**
     * Initialisation du Quiz avec l'id transmis.
     * Demande au service d'initialiser le Quiz, ou charge les médias si un quiz utilisateur existe déjà.
     */
    @Override
    protected void initQuiz() {
        // dispatch an request if we can change the answer
        if (!mQuizConfiguration.isReadOnly()) {

            // some media was already loaded
            if (mUserQuizId != -1) {
                dispatchLoadMedia();
            } else {
                // No user quiz exists yet, so the service is asked to build one from the
                // categories, type and level.
                Intent start = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
                start.setAction("com.cyvivik.feedget.learning.ACTION_INIT_QUIZ");
                start.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
                start.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
                start.putExtra("com.cyvivik.feedget.learning.EXTRA_SELECTED_CATEGORIES", mSelectedCategories);
                start.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_TYPE", mTypeGeneratedQuiz.ordinal());
                start.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", levelQuiz);
                startService(start);
            }
        }
    }

    @Override
    protected void sendEndQuizEvent() {
        // No end event is sent before the quiz has loaded or when it is read-only.
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent intent = ProgressEventReceiver.getEndQuizEvent(mQuizId, mQuiz.getCurrentMark(), mQuiz.getTotalMark(), new Date().getTime(), mIsGeneratedQuiz, mCategoryId, mTypeGeneratedQuiz.ordinal());
            sendBroadcast(intent);
        }
    }

    /**
     * Renseigne les textes du bandeau infos du test blanc.
     * si levels configurés, renseigne le nom du niveau à la place du titre
     * sinon, title et subTitle restent inchangés
     */
    @Override
    protected void setInfoPanelTitle(String title, String subTitle) {
        // The level name replaces the title only when levels are enabled and this is a LEVEL quiz.
        if(LevelConfigUtils.isLevelsEnabled() && (mTypeGeneratedQuiz == QuizDataType.QuizGenType.LEVEL)) {
            String levelLabel = LevelConfigUtils.getLevelItemName(levelQuiz);
            super.setInfoPanelTitle(levelLabel, subTitle);

        } else {
            super.setInfoPanelTitle(title, subTitle);
        }
    }

    public String[] getSelectedCategories()
    {
        return mSelectedCategories;
    }
}
