/*
 * Builds one About entry's title and description from a style resource id taken from AboutConfig's
 * item array; parse reads both strings and recycles the TypedArray before returning.
 */
package com.garrino.gak.configuration.home.pages.about;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class AboutItem {

    private String title;
    private String description;

    private AboutItem() {}

    public static AboutItem parse(int aboutItemId) {
        AboutItem result = new AboutItem();

        // Unlike the page configs, this has no -1 check, so every id passed in is read as a style.
        TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(aboutItemId, R.styleable.HomeConfig_PageConfig_AboutConfig_AboutItem);

        // The resource name is resolved once and put into both labels, so each message points to
        // the exact item style.
        String aboutItemName = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().getResourceName(aboutItemId);

        result.title = ConfigHelper.needString(a, R.styleable.HomeConfig_PageConfig_AboutConfig_AboutItem_title, "HomeConfig > PageConfig > AboutConfig > AboutItem " + aboutItemName + " > title");
        result.description = ConfigHelper.needString(a, R.styleable.HomeConfig_PageConfig_AboutConfig_AboutItem_description, "HomeConfig > PageConfig > AboutConfig > AboutItem " + aboutItemName + " > description");
        a.recycle();

        return result;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

}
