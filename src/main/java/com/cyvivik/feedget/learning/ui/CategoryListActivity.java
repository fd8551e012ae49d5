package com.cyvivik.feedget.learning.ui;

import android.app.Activity;

/**
 * Category list screen. Its Mode tells the category fragments which lists a category leads to.
 */
public class CategoryListActivity extends Activity {

    /**
     * Stored in extras and arguments as value(). The quiz modes lead to quiz lists, the lesson
     * modes to lesson lists; the level modes also filter by level.
     */
    public enum Mode {
        QUIZ(1),
        LESSON(2),
        QUIZ_LEVEL(3),
        LESSON_LEVEL(4);

        private final int mValue;

        Mode(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        /**
         * An unknown value gives QUIZ, the default mode.
         */
        public static Mode fromInt(int value) {
            for (Mode mode : values()) {
                if (mode.mValue == value) {
                    return mode;
                }
            }
            return QUIZ;
        }
    }
}
