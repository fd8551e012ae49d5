/*
 * Lets a view holder receive the shared list of configured level items.
 */
package com.garrino.gak.ui.home.pages.base.pager;

import com.garrino.gak.configuration.home.pages.level.LevelItem;

import java.util.ArrayList;

public interface LevelItemsOwner {
    void setLevelItems(ArrayList<LevelItem> levelItems);
}
