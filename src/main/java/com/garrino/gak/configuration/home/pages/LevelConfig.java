/*
 * Reads the level page settings from a style resource: a list of LevelItem entries built from an
 * array resource of style ids, plus two integer thresholds for defined and generated quizzes. When
 * parse gets -1 it returns an empty list and zero thresholds. Once parsing is done,
 * getLevelItemByLevel looks up a single entry by its level number.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.home.pages.level.LevelItem;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class LevelConfig {

    private ArrayList<LevelItem> levelItemArray = new ArrayList<>();
    private int premiumLevelForDefinedQuiz;
    private int premiumLevelForGeneratedQuiz;

    private LevelConfig() {
    }

    public static LevelConfig parse(int levelConfigId) {
        LevelConfig result = new LevelConfig();

        if (levelConfigId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(levelConfigId, R.styleable.HomeConfig_PageConfig_LevelConfig);

            // extractLevelItems and both needInt reads use a, so all of them must run before
            // a.recycle().
            extractLevelItems(a, result);

            result.premiumLevelForDefinedQuiz = ConfigHelper.needInt(a, R.styleable.HomeConfig_PageConfig_LevelConfig_premiumLevelForDefinedQuiz, "HomeConfig > PageConfig > LevelConfig > premiumLevelForDefinedQuiz");
            result.premiumLevelForGeneratedQuiz = ConfigHelper.needInt(a, R.styleable.HomeConfig_PageConfig_LevelConfig_premiumLevelForGeneratedQuiz, "HomeConfig > PageConfig > LevelConfig > premiumLevelForGeneratedQuiz");

            a.recycle();
        }

        return result;
    }

    private static void extractLevelItems(TypedArray a, LevelConfig result) {
        int levelArrayId = ConfigHelper.needResourceId(a, R.styleable.HomeConfig_PageConfig_LevelConfig_levelItemArray, "HomeConfig > PageConfig > LevelConfig > levelItemArray");
        TypedArray aa = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().getResources().obtainTypedArray(levelArrayId);

        // Each array slot is read as a resource id, and the label includes the index (for example
        // levelItemArray[2]) so a bad slot can be located.
        for (int pos = 0; pos < aa.length(); pos++) {
            int levelItemId = ConfigHelper.needResourceId(aa, pos, "HomeConfig > PageConfig > LevelConfig > levelItemArray[" + pos + "]");
            LevelItem item = LevelItem.parse(levelItemId);
            result.levelItemArray.add(item);
        }

        aa.recycle();
    }

    public ArrayList<LevelItem> getLevelItemArray() {
        return levelItemArray;
    }

    /**
     * Scans the list in order and returns the first item whose getLevel equals level, so with
     * duplicate levels the earlier entry wins. With items at levels 1, 2 and 3, asking for 2
     * returns the second item. Asking for 5, or for any level on an empty list, throws
     * ConfigException.
     */
    public LevelItem getLevelItemByLevel(int level) {
        for (LevelItem levelItem : levelItemArray) {
            if (levelItem.getLevel() == level) {
                return levelItem;
            }
        }
        throw new ConfigException("can't find level " + level);
    }

    public int getPremiumLevelForDefinedQuiz() {
        return premiumLevelForDefinedQuiz;
    }

    public int getPremiumLevelForGeneratedQuiz() {
        return premiumLevelForGeneratedQuiz;
    }
}
