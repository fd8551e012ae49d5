/*
 * Builds a QuizConfiguration for three quiz kinds (standard, summary and generated) from the
 * matching QuizConfig in the global configurator's learning config. The three public entry points
 * differ only in which QuizConfig they hand to retrieveFor, which fills a fresh builder. Toggle
 * options come from one parameter integer, checked against fourteen power-of-two masks through
 * GenericAKUtils.needParameter. Validation mode, media controls and countdown length are copied
 * from their own getters.
 */
package com.garrino.genericak.ui.activities.learning;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.learning.QuizConfig;
import com.garrino.genericak.utils.GenericAKUtils;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;

public class GAKQuizConfiguration
{
    /**
     * Each mask is a distinct power of two from 0x1 to 0x2000, so all fourteen options fit in one
     * int; for example, 0x300 combines COUNTDOWNENABLED and READONLY.
     */
    static final int MEDIALOADEDFROINTERNET = 0x1;
    static final int LESSONACCESSENABLED = 0x2;
    static final int EXPLANATIONACCESSENABLED = 0x4;
    static final int EXPLANATIONSHOWNWITHOUTERROR =0x8;
    static final int EMPTYEXPLANATIONSHOWN = 0x10;
    static final int NOANSWERALLOWED = 0x20;
    static final int ALWAYSAUTOADVANCEENABLED = 0x40;
    static final int AUTOADVANCEENABLEDEXCEPTINVALIDATIONMODE = 0x80;
    static final int COUNTDOWNENABLED = 0x100;
    static final int READONLY = 0x200;
    static final int SHOWVALIDANSWERENABLED = 0x400;
    static final int SOUNDAUTOPLAYENABLED = 0x0800;
    static final int CANUSERCHANGEEXCLUSIVEANSWER = 0x1000;
    static final int NEXTQUIZBUTTONENABLED = 0x2000;

    // Get QuizConfiguration for standard quizzes
    public static QuizConfiguration retrieveForQuiz()
    {
        return retrieveFor(GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getQuizStandardConfig());
    }

    // Get QuizConfiguration for quiz summaries
    public static QuizConfiguration retrieveForQuizSummary()
    {
        return retrieveFor(GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getQuizSummaryConfig());
    }

    // Get QuizConfiguration for generated quizzes
    public static QuizConfiguration retrieveForQuizGenerated()
    {
        return retrieveFor(GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getQuizGeneratedConfig());
    }

    /**
     * All three public methods share this method, and each call uses a new builder, so returned
     * configurations never share builder state; the toggles are applied first, then the settings
     * that are not flags.
     */
    private static QuizConfiguration retrieveFor(QuizConfig quizViewConfig)
    {
        QuizConfiguration.Builder builder = new QuizConfiguration.Builder();

        parseToggeableParameters(builder, quizViewConfig.getQuizParameters());

        // The stored integer is turned into a ValidationMode value through fromInt rather than
        // passed on raw.
        builder.setValidationMode(Quiz.ValidationMode.fromInt(quizViewConfig.getValidationMode()));
        builder.setMediaSoundControls(quizViewConfig.getMediaSoundControls());
        builder.setMediaVideoControls(quizViewConfig.getMediaVideoControls());
        // The countdown length is set whether or not the COUNTDOWNENABLED bit is present, because
        // the flag and the length are separate settings.
        builder.setCountdownTimerInitialLength(quizViewConfig.getCountDownDuration());

        return builder.build();
    }

    /**
     * Passes the same parameter int with each mask in turn and sets one builder option from each
     * result.
     */
    private static void parseToggeableParameters(QuizConfiguration.Builder builder, int parameters)
    {
        builder.setIsMediaLoadedFromInternet(GenericAKUtils.needParameter(parameters, MEDIALOADEDFROINTERNET))
               .setIsLessonAccessEnabled(GenericAKUtils.needParameter(parameters, LESSONACCESSENABLED))
               .setIsExplanationAccessEnabled(GenericAKUtils.needParameter(parameters, EXPLANATIONACCESSENABLED))
               .setIsExplanationShownWithoutError(GenericAKUtils.needParameter(parameters, EXPLANATIONSHOWNWITHOUTERROR))
               .setIsEmptyExplanationShown(GenericAKUtils.needParameter(parameters, EMPTYEXPLANATIONSHOWN))
               .setIsNoAnswerAllowed(GenericAKUtils.needParameter(parameters, NOANSWERALLOWED))
               .setIsAlwaysAutoAdvanceEnabled(GenericAKUtils.needParameter(parameters, ALWAYSAUTOADVANCEENABLED))
               .setIsAutoAdvanceEnabledExceptInValidationMode(GenericAKUtils.needParameter(parameters, AUTOADVANCEENABLEDEXCEPTINVALIDATIONMODE))
               .setIsCountdownEnabled(GenericAKUtils.needParameter(parameters, COUNTDOWNENABLED))
               .setIsReadOnly(GenericAKUtils.needParameter(parameters, READONLY))
               .setIsShowValidAnswerEnabled(GenericAKUtils.needParameter(parameters, SHOWVALIDANSWERENABLED))
               .setIsSoundAutoPlayEnabled(GenericAKUtils.needParameter(parameters, SOUNDAUTOPLAYENABLED))
               .setCanUserChangeExclusiveAnswer(GenericAKUtils.needParameter(parameters, CANUSERCHANGEEXCLUSIVEANSWER))
               .setIsNextQuizButtonEnabled(GenericAKUtils.needParameter(parameters, NEXTQUIZBUTTONENABLED));
    }
}
