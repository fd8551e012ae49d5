/*
 * Reads one integer, statItems, for the stats page from a style resource; an id of -1 skips the
 * read and leaves it at 0.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class StatConfig {

    private int statItems;

    private StatConfig() {
    }

    public static StatConfig parse(int statConfigId) {
        StatConfig result = new StatConfig();

        if (statConfigId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(statConfigId, R.styleable.HomeConfig_PageConfig_StatConfig);

            // The TypedArray must still be open here, so recycle comes only after this read.
            result.statItems = ConfigHelper.needInt(a, R.styleable.HomeConfig_PageConfig_StatConfig_statItems, "HomeConfig > PageConfig > StatConfig > statItems");

            a.recycle();
        }

        return result;
    }

    public int getStatItems() {
        return statItems;
    }
}
