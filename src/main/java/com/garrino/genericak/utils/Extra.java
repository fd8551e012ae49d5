/*
 * Shared string keys, each equal to its own name, plus the id and flag values that pair with them.
 * The class holds only constants, so every member is read statically.
 */
package com.garrino.genericak.utils;

public class Extra {

    public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    public static final String EXTRA_CATEGORY_NAME = "EXTRA_CATEGORY_NAME";
    public static final String EXTRA_LEVEL_ID = "EXTRA_LEVEL_ID";
    public static final String EXTRA_LESSON_ID = "EXTRA_LESSON_ID";
    public static final String EXTRA_NB_LESSON = "EXTRA_NB_LESSON";
    public static final String EXTRA_IS_TIPS_LESSON = "EXTRA_IS_TIPS_LESSON";
    public static final String EXTRA_NB_QUIZ = "EXTRA_NB_QUIZ";
    public static final String EXTRA_IS_GENERATED_QUIZ = "EXTRA_IS_GENERATED_QUIZ";
    public static final String EXTRA_NB_CATEGORY = "EXTRA_NB_CATEGORY";
    public static final String EXTRA_CATEGORY_MODE = "EXTRA_CATEGORY_MODE";
    public static final String EXTRA_QUIZ_MODE = "EXTRA_QUIZ_MODE";
    public static final String EXTRA_QUIZ_GENERATED_TYPE = "EXTRA_QUIZ_GENERATED_TYPE";
    /**
     * The category id value 0 is reserved for the root.
     */
    public static final int ROOT_CATEGORY_ID = 0;
    /**
     * Level and lesson both use -1 as their not-set value, so a value compared against either
     * constant matches both.
     */
    public static final int UNDEFINED_LEVEL_ID = -1;
    public static final int UNDEFINED_LESSON_ID = -1;
    /**
     * Both boolean defaults are false.
     */
    public static final boolean DEFAULT_IS_TIPS_LESSON = false;
    public static final boolean DEFAULT_IS_GENERATED_QUIZ = false;

}
