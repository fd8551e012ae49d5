/*
 * Category list that reuses the parent's click routing with QUIZ as its stored mode;
 * buildBundle(int, String) delegates to the parent's three-argument builder.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.category.CategoryDataType;

public class RecyclerFragmentCategoryQuiz extends RecyclerFragmentCategory {

    public static Bundle buildDefaultBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_CATEGORY_MODE", CategoryDataType.CategoryMode.QUIZ.ordinal());

        return bundle;
    }

    public static Bundle buildBundle(int categoryId, String categoryName) {
        return buildBundle(CategoryDataType.CategoryMode.QUIZ, categoryId, categoryName);
    }

}
