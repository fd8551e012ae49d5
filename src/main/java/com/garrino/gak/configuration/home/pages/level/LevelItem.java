/*
 * Holds one level entry read from a style resource: its level number, name, description and icon
 * resource id, all filled by parse and read back through getters.
 */
package com.garrino.gak.configuration.home.pages.level;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class LevelItem {

    private int level;
    private String name;
    private String description;
    private int iconResId;

    private LevelItem() {}

    public static LevelItem parse(int resId) {
        LevelItem levelItem = new LevelItem();

        // Attributes are read through the contest-themed context, while the resource name comes
        // from the app context's resources; the TypedArray stays open until every attribute is
        // read and is recycled after.
        TypedArray ta = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(resId, R.styleable.HomeConfig_PageConfig_LevelConfig_LevelItem);

        // The resource name goes into each attribute's label, such as "HomeConfig > PageConfig >
        // LevelConfig > LevelItem " followed by that name and " > level", so a label points at the
        // exact style entry.
        String resName = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources()
                .getResourceName(resId);

        levelItem.level = ConfigHelper.needInt(ta, R.styleable.HomeConfig_PageConfig_LevelConfig_LevelItem_level,
                "HomeConfig > PageConfig > LevelConfig > LevelItem " + resName + " > level");

        levelItem.name = ConfigHelper.needString(ta, R.styleable.HomeConfig_PageConfig_LevelConfig_LevelItem_name,
                "HomeConfig > PageConfig > LevelConfig > LevelItem " + resName + " > name");

        levelItem.description = ConfigHelper.needString(ta, R.styleable.HomeConfig_PageConfig_LevelConfig_LevelItem_description,
                "HomeConfig > PageConfig > LevelConfig > LevelItem " + resName + " > description");

        levelItem.iconResId = ConfigHelper.needResourceId(ta, R.styleable.HomeConfig_PageConfig_LevelConfig_LevelItem_icon,
                "HomeConfig > PageConfig > LevelConfig > LevelItem " + resName + " > icon");

        ta.recycle();

        return levelItem;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getIconResId() {
        return iconResId;
    }
}
