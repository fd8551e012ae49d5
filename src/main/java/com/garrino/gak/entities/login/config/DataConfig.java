/*
 * Holds the login screen's icon, title and subscription advantage items, all read from a style
 * resource. parse reads the icon and title as required attributes. It then follows an optional
 * array reference, parses each entry as an AdvantageSubscribeItem and appends the items in array
 * order. Both TypedArrays are recycled once read. The setters let callers replace any value after
 * parsing.
 */
package com.garrino.gak.entities.login.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.AdvantageSubscribeItem;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class DataConfig {

    private int iconResId;
    private String title;

    /**
     * Starts empty, so the getter returns an empty list when the style names no advantage array.
     */
    private ArrayList<AdvantageSubscribeItem> advantageSubscribeItems = new ArrayList<AdvantageSubscribeItem>();

    public static DataConfig parse(int dataConfigId) {
        DataConfig result = new DataConfig();

        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(dataConfigId, R.styleable.EntityLogin_DataConfig);

        // Icon and title are both required; the label strings name the attribute path in
        // ConfigHelper's report.
        result.iconResId = ConfigHelper.needResourceId(typedArray, R.styleable.EntityLogin_DataConfig_iconLogin, "EntityLogin > dataConfig > iconResId");
        result.title = ConfigHelper.needString(typedArray, R.styleable.EntityLogin_DataConfig_titleLogin, "EntityLogin > dataConfig > title");

        extractAdvantageSubscriberItems(typedArray, result);

        typedArray.recycle();

        return result;
    }

    private static void extractAdvantageSubscriberItems(TypedArray typedArray, DataConfig loginConfig){
        // -1 is returned when the attribute is absent, and in that case no items are added.
        int advantageSubscribeItemArrayId = typedArray.getResourceId(R.styleable.EntityLogin_DataConfig_advantageSubscribeArray, -1);
        if(advantageSubscribeItemArrayId != -1) {
            // The referenced resource is read as a plain typed array through Resources, so each of
            // its entries is itself a resource id pointing to an item style.
            TypedArray typedUlArrayArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().getResources().obtainTypedArray(advantageSubscribeItemArrayId);
            for(int pos = 0; pos < typedUlArrayArray.length(); ++pos) {
                // Every entry must be a resource id. pos goes into the label so that a bad entry
                // can be located; for example, the third entry is reported as index 2.
                int advantageSubscriberItemId = ConfigHelper.needResourceId(typedUlArrayArray, pos,
                        "EntityLogin > advantageSubscriberItemArray[" + pos + "]");

                AdvantageSubscribeItem item = AdvantageSubscribeItem.parse(advantageSubscriberItemId);
                loginConfig.advantageSubscribeItems.add(item);
            }
            typedUlArrayArray.recycle();
        }
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<AdvantageSubscribeItem> getAdvantageSubscribeItems() {
        // Returns the live list, so a caller's changes alter this config.
        return advantageSubscribeItems;
    }

    public void setAdvantageSubscribeItems(ArrayList<AdvantageSubscribeItem> advantageSubscribeItems) {
        this.advantageSubscribeItems = advantageSubscribeItems;
    }
}
