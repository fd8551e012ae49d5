/*
 * Turns the lesson parameter integer from the global configurator's learning config into a
 * LessonConfiguration by passing it, together with one power-of-two mask per option, to
 * GenericAKUtils.needParameter and feeding each result into the builder.
 */
package com.garrino.genericak.ui.activities.learning;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.utils.GenericAKUtils;
import com.cyvivik.feedget.learning.model.LessonConfiguration;

public class GAKLessonConfiguration
{
    /**
     * The masks are distinct powers of two, so one int can hold all three options; for example,
     * 0x5 combines HIDEQUIZACCESSWHENEMPTY and CANUSERCHANGETEXTSIZE.
     */
    private static final int HIDEQUIZACCESSWHENEMPTY = 0x1;
    private static final int LINKEDQUIZACCESSDISPLAYED = 0x2;
    private static final int CANUSERCHANGETEXTSIZE = 0x4;

    public static LessonConfiguration retrieveConfig()
    {
        LessonConfiguration.Builder builder = new LessonConfiguration.Builder();

        parseToggeableParameters(builder, GAKConfigurator.GAK_CONFIGURATOR.getLearningConfig().getLessonConfig().getLessonParameters());

        return builder.build();
    }

    private static void parseToggeableParameters(LessonConfiguration.Builder builder, int parameters)
    {
        builder.setIsHideQuizAccessWhenEmpty(GenericAKUtils.needParameter(parameters, HIDEQUIZACCESSWHENEMPTY))
               .setIsLinkedQuizAccessDisplayed(GenericAKUtils.needParameter(parameters, LINKEDQUIZACCESSDISPLAYED))
               .setCanUserChangeTextSize(GenericAKUtils.needParameter(parameters, CANUSERCHANGETEXTSIZE));
    }
}
