/*
 * Supplies the base progress engine with the action strings it uses for category, lesson, quiz,
 * share and app-start events. Each string is built by passing a fixed suffix to
 * GenericAKUtils.prependPackageName, so the actions are scoped to the running package. The
 * share-score and app-start getters are not overrides; they are extra actions added by this class.
 */
package com.garrino.genericak;

import com.garrino.genericak.utils.GenericAKUtils;
import com.cyvivik.feedget.learning.LearningProgressEngine;

public class GenericAKLearningProgressEngine extends LearningProgressEngine {

    @Override
    public String getOpenCategoryAction() {
        return GenericAKUtils.prependPackageName(".ACTION_CATEGORY_OPEN");
    }

    @Override
    public String getUpdateQuizProgressCategoryAction() {
        return GenericAKUtils.prependPackageName("ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS");
    }

    @Override
    public String getChangeStateCategoryAction() {
        return GenericAKUtils.prependPackageName(".ACTION_CATEGORY_CHANGE_STATE");
    }

    @Override
    public String getOpenLessonAction() {
        return GenericAKUtils.prependPackageName(".ACTION_LESSON_OPEN");
    }

    @Override
    public String getStartQuizAction() {
        return GenericAKUtils.prependPackageName(".ACTION_QUIZ_START");
    }

    @Override
    public String getPauseQuizAction() {
        return GenericAKUtils.prependPackageName(".ACTION_QUIZ_PAUSE");
    }

    @Override
    public String getEndQuizAction() {
        return GenericAKUtils.prependPackageName(".ACTION_QUIZ_END");
    }

    public String getShareScoreAction() {
        return GenericAKUtils.prependPackageName(".ACTION_SHARE_SCORE");
    }

    public String getStartAppAction() {
        return GenericAKUtils.prependPackageName(".ACTION_APP_START");
    }
}
