/*
 * Builds the About page settings from a style resource: parse reads the header image, then
 * extractAboutItems walks an array resource whose entries are style ids, each handed to
 * AboutItem.parse. Both the style attributes and the array come from the themed context supplied
 * by GAK_CONFIGURATOR, and each TypedArray is recycled once it has been read.
 */
package com.garrino.gak.configuration.home.pages;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.pages.about.AboutItem;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class AboutConfig {

    private int headerImageResId;
    private ArrayList<AboutItem> aboutItemArray = new ArrayList<>();

    private AboutConfig() {
    }

    public static AboutConfig parse(int aboutConfigId) {
        AboutConfig result = new AboutConfig();

        // An id of -1 means there is no About style, and the result keeps header 0 and an empty
        // item list.
        if (aboutConfigId != -1) {
            TypedArray a = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(aboutConfigId, R.styleable.HomeConfig_PageConfig_AboutConfig);

            result.headerImageResId = a.getResourceId(R.styleable.HomeConfig_PageConfig_AboutConfig_headerImage, 0);

            // This call must come before a.recycle() because it still reads the aboutItemArray
            // attribute from a.
            extractAboutItems(a, result);

            a.recycle();
        }

        return result;
    }

    private static void extractAboutItems(TypedArray a, AboutConfig result) {
        int aboutItemArrayId = ConfigHelper.needResourceId(a, R.styleable.HomeConfig_PageConfig_AboutConfig_aboutItemArray, "HomeConfig > PageConfig > AboutConfig > aboutItemArray");
        TypedArray aa = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().getResources().obtainTypedArray(aboutItemArrayId);

        // Items are added in array order, so position 0 in the resource is the first entry of
        // getAboutItemArray.
        for (int pos = 0; pos < aa.length(); pos++) {
            int aboutItemId = ConfigHelper.needResourceId(aa, pos, "HomeConfig > PageConfig > AboutConfig > aboutItemArray[" + pos + "]");
            AboutItem item = AboutItem.parse(aboutItemId);
            result.aboutItemArray.add(item);
        }

        aa.recycle();
    }

    public ArrayList<AboutItem> getAboutItemArray() {
        return aboutItemArray;
    }

    public int getHeaderImageResId() {
        return headerImageResId;
    }
}
