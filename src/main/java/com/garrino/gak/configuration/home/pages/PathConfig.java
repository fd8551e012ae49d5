/*
 * Keeps the id of an integer array of excluded categories, which parse reads from a style
 * resource. The array itself is resolved only when getExcludedCategoryArray is first called.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;

public class PathConfig {

    private int excludedCategoryArrayId = -1;
    private int[] excludedCategoryArray;

    private PathConfig() {
    }

    public static PathConfig parse(int pathConfigId) {
        PathConfig result = new PathConfig();

        if (pathConfigId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(pathConfigId, R.styleable.HomeConfig_PageConfig_PathConfig);

            // -1 marks an absent attribute, which matches the field's initial value when parse
            // gets -1.
            result.excludedCategoryArrayId = a.getResourceId(R.styleable.HomeConfig_PageConfig_PathConfig_excludedCategories, -1);

            a.recycle();
        }

        return result;
    }

    public int[] getExcludedCategoryArray() {

        // Loaded lazily on first access, then cached
        if (excludedCategoryArray == null) {
            if (excludedCategoryArrayId != -1) {
                // This reads from the app context's resources, not from the themed context used in
                // parse.
                excludedCategoryArray = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getIntArray(excludedCategoryArrayId);
            } else {
                // An empty array stands for no exclusions, so callers get a non-null result in
                // both cases.
                excludedCategoryArray = new int[0];
            }
        }

        return excludedCategoryArray;
    }
}
