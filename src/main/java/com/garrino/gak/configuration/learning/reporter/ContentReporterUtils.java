/*
 * Tells whether content reporting is active for quizzes or lessons by checking a scope flag
 * against the activation scope of the reporter config in the global learning config.
 */
package com.garrino.gak.configuration.learning.reporter;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.LearningConfig;
import com.garrino.gak.configuration.learning.ReporterConfig;
import com.garrino.genericak.utils.GenericAKUtils;

public class ContentReporterUtils {

    // Activation scope flag for quizzes
    public static boolean isEnabledForQuiz(){
        return checkFlagActivated(2);
    }

    // Activation scope flag for lessons
    public static boolean isEnabledForLesson(){
        return checkFlagActivated(1);
    }

    /**
     * Returns false when no reporter config is declared or it is null; otherwise the result is
     * GenericAKUtils.needParameter on the activation scope and the flag, with 2 for quizzes and 1
     * for lessons.
     */
    public static boolean checkFlagActivated(int flagToTest){
        boolean flagActivated = false;
        LearningConfig learningConfig = GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig();

        if (learningConfig.hasReporterConfig()){
            ReporterConfig config = learningConfig.getReporterConfig();
            if (config != null) {
                flagActivated = GenericAKUtils.needParameter(GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getReporterConfig().getActivationScope(), flagToTest);
            }
        }
        return flagActivated;
    }
}
