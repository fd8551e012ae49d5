/*
 * Holds the listing page's root id and item option, which parse reads once from a style resource;
 * an id of -1 leaves both at 0.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class ListingConfig {

    private int idRoot;
    private int itemConfig;

    private ListingConfig() {
    }

    public static ListingConfig parse(int listingCategoryId) {
        ListingConfig result = new ListingConfig();

        if (listingCategoryId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(listingCategoryId, R.styleable.HomeConfig_PageConfig_ListingConfig);

            // The label includes the style's resource name from getResourceName, so when there are
            // several listing styles the message shows which one is being read.
            result.idRoot = ConfigHelper.needInt(a, R.styleable.HomeConfig_PageConfig_ListingConfig_idRoot, "HomeConfig > PageConfig > ListingConfig > " + GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourceName(listingCategoryId) + " > idRoot");
            // This attribute is optional, and a missing itemConfig reads as 0.
            result.itemConfig = a.getInt(R.styleable.HomeConfig_PageConfig_ListingConfig_itemConfig, 0);

            a.recycle();
        }

        return result;
    }

    public int getIdRoot() {
        return idRoot;
    }

    public int getItemConfig() {
        return itemConfig;
    }

}
