package com.cyvivik.feedget.learning;

/**
 * Names of the progress broadcast actions, each prefixed with the application package name.
 */
public class LearningProgressEngine {

    public String getOpenCategoryAction() {
        return prependPackageName(".ACTION_CATEGORY_OPEN");
    }

    public String getUpdateQuizProgressCategoryAction() {
        return prependPackageName(".ACTION_UPDATE_CATEGORY_QUIZ_PROGRESS");
    }

    public String getChangeStateCategoryAction() {
        return prependPackageName(".ACTION_CATEGORY_CHANGE_STATE");
    }

    public String getOpenLessonAction() {
        return prependPackageName(".ACTION_LESSON_OPEN");
    }

    public String getStartQuizAction() {
        return prependPackageName(".ACTION_QUIZ_START");
    }

    public String getPauseQuizAction() {
        return prependPackageName(".ACTION_QUIZ_PAUSE");
    }

    public String getEndQuizAction() {
        return prependPackageName(".ACTION_QUIZ_END");
    }

    private static String prependPackageName(String action) {
        return KTLearningApplication.getInstance().getPackageName() + action;
    }
}
