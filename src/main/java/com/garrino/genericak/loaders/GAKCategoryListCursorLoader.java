/*
 * Loads the child categories of a parent category, adding quiz, lesson and child counts to the
 * parent loader's projection. Constructors without a mode build the URI from LearningContract.
 * Those with a mode use GenericAKLearningContract and pass in a filter chosen by
 * getSelectionCategory, so only categories with children or matching content are kept.
 */
package com.garrino.genericak.loaders;

import android.content.Context;

import com.garrino.gak.ui.home.pages.category.CategoryDataType;
import com.garrino.genericak.provider.learning.GenericAKLearningContract;
import com.cyvivik.feedget.learning.loaders.CategoryListCursorLoader;
import com.cyvivik.feedget.learning.provider.LearningContract;

import java.util.Arrays;

public class GAKCategoryListCursorLoader extends CategoryListCursorLoader {

    public GAKCategoryListCursorLoader(Context context, int categoryId) {
        this(context, categoryId, null, null);
    }

    public GAKCategoryListCursorLoader(Context context, int categoryId, CategoryDataType.CategoryMode categoryMode) {
        this(context, categoryId, null, null, categoryMode);
    }

    public GAKCategoryListCursorLoader(Context context, int categoryId, String selection, String[] selectionArgs) {
        super(context, LearningContract.CategoryTable.buildCategoryUriWithParentId(categoryId), PROJ_FULL.COLS, selection, selectionArgs, "category.position ASC");
    }

    public GAKCategoryListCursorLoader(Context context, int categoryId, String selection, String[] selectionArgs, CategoryDataType.CategoryMode categoryMode) {
        super(context, GenericAKLearningContract.CategoryTable.buildCategoryUriWithParentId(categoryId, getSelectionCategory(categoryMode)), PROJ_FULL.COLS, selection, selectionArgs, "category.position ASC");
    }

    /**
     * Maps a mode to a SQL condition that is handed to the URI builder. QUIZ keeps categories with
     * children or quizzes, LESSON keeps those with children or lessons, and HAS_CHILD keeps those
     * with any of the three. Any other mode yields null, and a null mode throws in the switch.
     */
    private static String getSelectionCategory(CategoryDataType.CategoryMode categoryMode) {
        String selectionCategorie = null;
        switch (categoryMode) {
            case QUIZ:
                selectionCategorie = "nb_child > 0 OR nb_quiz_total > 0";
                break;
            case LESSON:
                selectionCategorie = "nb_child > 0 OR nb_lesson > 0";
                break;
            case HAS_CHILD:
                selectionCategorie = "nb_child > 0 OR nb_lesson > 0 OR nb_quiz_total > 0";
        }


        return selectionCategorie;
    }

    /**
     * Copies the parent's PROJ_FULL.COLS into a longer array and writes the extra names into the
     * tail slots in order. With a parent of length n and two extras, they go to n and n+1.
     */
    private static String[] extendWith(String... strings) {
        String[] copy = Arrays.copyOf(CategoryListCursorLoader.PROJ_FULL.COLS, CategoryListCursorLoader.PROJ_FULL.COLS.length + strings.length);
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];
            copy[copy.length - strings.length + i] = string;
        }
        return copy;
    }

    public interface PROJ_FULL extends CategoryListCursorLoader.PROJ_FULL {
        String[] COLS = extendWith(
                "nb_quiz_total",
                "nb_quiz_ended",
                "nb_quiz_premium",
                "nb_lesson",
                "nb_lesson_readed",
                "nb_child"
        );
        /**
         * These indices assume the parent projection has exactly 16 columns, so the six appended
         * names land at 16 to 21. Changing the parent's column count shifts them.
         */
        int NB_QUIZ = 16;
        int NB_QUIZ_DONE = 17;
        int NB_QUIZ_PREMIUM = 18;
        int NB_LESSON = 19;
        int NB_LESSON_READ = 20;
        int NB_CHILD = 21;
    }
}
