/*
 * Reads two integer lesson settings from a style resource through the themed context and exposes
 * them unchanged.
 */
package com.garrino.gak.configuration.learning;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;

/**
 * Parse LessonConfig object
 */

public class LessonConfig {

    private int lessonParameters;
    private int nbFreeAccessible;

    private LessonConfig() {}

    public static LessonConfig parse(int resId) {
        LessonConfig lessonConfig = new LessonConfig();

        TypedArray ta = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resId, R.styleable.LearningConfig_LessonConfig);

        // Parsing specific LessonConfig attributs
        lessonConfig.lessonParameters = ta.getInt(R.styleable.LearningConfig_LessonConfig_lessonParameters, 0);
        // Absent attributes give 0 for the lesson parameters and -1 for the free-access count;
        // neither is required, unlike the needInt reads in the other configs.
        lessonConfig.nbFreeAccessible = ta.getInt(R.styleable.LearningConfig_LessonConfig_nbFreeAccessible, -1);

        // Recycled once both ints are copied out.
        ta.recycle();

        return lessonConfig;
    }

    /*
     * Getters to access to the parsed LessonConfig data
     */

    public int getLessonParameters() {
        return lessonParameters;
    }

    public int getNbFreeAccessible() {
        return nbFreeAccessible;
    }

}
