/*
 * Static helpers over the level section of the shared GAKConfigurator home config: they list level
 * items, look up one item's name or description by level, and test levels against the two
 * configured premium thresholds.
 */
package com.garrino.gak.configuration.home.pages.level;

import com.garrino.gak.GAKConfigurator;

import java.util.ArrayList;

public class LevelConfigUtils {

    public static int NO_LEVEL_DEFINED = -1;

    public static ArrayList<LevelItem> getLevelItems() {
        return GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getLevelConfig().getLevelItemArray();
    }

    private static LevelItem getLevelItem(int level) {
        return GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getLevelConfig().getLevelItemByLevel(level);
    }

    public static String getLevelItemName(int level) {
        return getLevelItem(level).getName();
    }

    public static String getLevelItemDescription(int level) {
        return getLevelItem(level).getDescription();
    }

    public static boolean needPremiumAccessForDefinedQuiz(int level) {
        int premiumLevel = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getLevelConfig().getPremiumLevelForDefinedQuiz();
        // With a threshold of 3, level 2 is free and level 3 needs premium.
        return level >= premiumLevel;
    }

    public static boolean needPremiumAccessForGeneratedQuiz(int level) {
        // Defaults to true, so an undefined level (-1) needs premium; level 0 also does, and with
        // threshold 3, level 2 is free.
        boolean needPremiumAccessForGeneratedQuiz = true;

        if (level != NO_LEVEL_DEFINED) {
            int premiumLevel = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getLevelConfig().getPremiumLevelForGeneratedQuiz();
            needPremiumAccessForGeneratedQuiz = level == 0 || level >= premiumLevel;
        }

        return needPremiumAccessForGeneratedQuiz;
    }

    public static boolean isLevelsEnabled() {
        // Levels count as enabled as soon as one level item exists.
        return !GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getPageConfig().getLevelConfig().getLevelItemArray().isEmpty();
    }
}
