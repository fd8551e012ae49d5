package com.cyvivik.feedget.learning.model;

/**
 * Display options of the lesson screen. Every option is off unless set through the {@link Builder}.
 */
public class LessonConfiguration {

    protected final boolean mIsLinkedQuizAccessDisplayed;
    protected final boolean mIsHideQuizListAccessWhenEmpty;
    protected final boolean mCanUserChangeTextSize;

    protected LessonConfiguration(Builder builder) {
        mIsLinkedQuizAccessDisplayed = builder.mIsLinkedQuizAccessDisplayed;
        mIsHideQuizListAccessWhenEmpty = builder.mIsHideQuizAccessWhenEmpty;
        mCanUserChangeTextSize = builder.mCanUserChangeTextSize;
    }

    /**
     * @return true to show the button opening the quizzes linked to the lesson
     */
    public boolean isLinkedQuizAccessDisplayed() {
        return mIsLinkedQuizAccessDisplayed;
    }

    /**
     * @return true to keep the linked quiz button hidden while the lesson has no linked quiz
     */
    public boolean isHideQuizListAccessWhenEmpty() {
        return mIsHideQuizListAccessWhenEmpty;
    }

    /**
     * @return true to offer the text size menu item
     */
    public boolean canUserChangeTextSize() {
        return mCanUserChangeTextSize;
    }

    public static class Builder {

        private boolean mIsLinkedQuizAccessDisplayed = false;
        private boolean mIsHideQuizAccessWhenEmpty = false;
        private boolean mCanUserChangeTextSize = false;

        public Builder setIsLinkedQuizAccessDisplayed(boolean isLinkedQuizAccessDisplayed) {
            mIsLinkedQuizAccessDisplayed = isLinkedQuizAccessDisplayed;
            return this;
        }

        public Builder setIsHideQuizAccessWhenEmpty(boolean isHideQuizAccessWhenEmpty) {
            mIsHideQuizAccessWhenEmpty = isHideQuizAccessWhenEmpty;
            return this;
        }

        public Builder setCanUserChangeTextSize(boolean canUserChangeTextSize) {
            mCanUserChangeTextSize = canUserChangeTextSize;
            return this;
        }

        public LessonConfiguration build() {
            return new LessonConfiguration(this);
        }
    }
}
