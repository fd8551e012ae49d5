/*
 * Builds the quiz settings object from a theme attribute and a fallback style: parse either reads
 * six integer settings or, with no attribute, returns an instance left at Java defaults.
 */
package com.garrino.gak.configuration.learning;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

/**
 * Parse QuizConfig object
 */

public class QuizConfig {

    private int quizParameters;
    private int validationMode;
    private int mediaSoundControls;
    private int mediaVideoControls;
    private int countDownDuration;
    private int nbFreeAccessible;

    private QuizConfig() {}

    public static QuizConfig parse(int styleResId, int quizAttr) {
        QuizConfig quizConfig = new QuizConfig();

        // Quiz config is only read when a quiz attribute is given, with the style as default
        if (quizAttr != -1) {
            // With no AttributeSet, values come from the style that quizAttr resolves to in the
            // theme; styleResId is used only when that attribute is 0 or not found in the theme.
            TypedArray ta = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(null, R.styleable.LearningConfig_QuizConfig, quizAttr, styleResId);

            // Parsing specific QuizConfig attributes
            quizConfig.quizParameters = ta.getInt(R.styleable.LearningConfig_QuizConfig_quizParameters, 0);
            // Only the validation mode is required; the other reads fall back to 0 or -1.
            quizConfig.validationMode = ConfigHelper.needInt(ta, R.styleable.LearningConfig_QuizConfig_validationMode,
                    "LearningConfig > QuizConfig > validationMode");
            quizConfig.mediaSoundControls = ta.getInt(R.styleable.LearningConfig_QuizConfig_mediaSoundControls, 0);
            quizConfig.mediaVideoControls = ta.getInt(R.styleable.LearningConfig_QuizConfig_mediaVideoControls, 0);
            // The countdown and free-access count default to -1 only on this path; when quizAttr
            // is -1 the block is skipped and both stay 0, like every other field.
            quizConfig.countDownDuration = ta.getInt(R.styleable.LearningConfig_QuizConfig_countdownDuration, -1);
            quizConfig.nbFreeAccessible = ta.getInt(R.styleable.LearningConfig_QuizConfig_nbFreeAccessible, -1);

            ta.recycle();
        }

        return quizConfig;
    }

    /*
     * Getters to access to the parsed QuizConfig data
     */

    public int getQuizParameters() {
        return quizParameters;
    }

    public int getValidationMode() {
        return validationMode;
    }

    public int getMediaSoundControls() {
        return mediaSoundControls;
    }

    public int getMediaVideoControls() {
        return mediaVideoControls;
    }

    public int getCountDownDuration() {
        return countDownDuration;
    }

    public int getNbFreeAccessible() {
        return nbFreeAccessible;
    }

}
