/*
 * Holds the notification entity's predefined notification descriptions, resolved in two stages.
 * parse only records the id of the array resource. The first call to getPredefinedConfigArray
 * reads that array, parses each entry and caches the list.
 */
package com.garrino.gak.entities.notification.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class DataConfig {

    //*** in AttrS
    private int predefinedConfigArrayId = -1;

    //*** OBTAINED DATA
    private ArrayList<NotificationDescription> predefinedConfigArray;

    private DataConfig() {

    }

    public static DataConfig parse(int dataConfigId) {
        DataConfig result = new DataConfig();

        // When dataConfigId is -1, predefinedConfigArrayId stays -1 and the getter later yields an
        // empty list.
        if (dataConfigId != -1) {
            TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(dataConfigId, R.styleable.EntityNotification_DataConfig);

            result.predefinedConfigArrayId = typedArray.getResourceId(R.styleable.EntityNotification_DataConfig_predefinedNotificationDescriptionArray, -1);

            typedArray.recycle();
        }

        return result;
    }

    public ArrayList<NotificationDescription> getPredefinedConfigArray() {
        if (this.predefinedConfigArray == null) {
            this.predefinedConfigArray = extractPredefinedConfig();
        }

        return this.predefinedConfigArray;
    }

    private ArrayList<NotificationDescription> extractPredefinedConfig() {
        ArrayList<NotificationDescription> result = new ArrayList<NotificationDescription>();

        if (this.predefinedConfigArrayId != -1) {
            // Read through the app context's resources, while parse used the themed context.
            TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getAppContext().getResources().obtainTypedArray(this.predefinedConfigArrayId);

            for(int i = 0; i < typedArray.length(); i++) {
                // Entries that are not resource ids are skipped instead of failing, so the list
                // can be shorter than the array.
                int resourceId = typedArray.getResourceId(i, -1);
                if (resourceId != -1) {
                    result.add(NotificationDescription.parse(resourceId));
                }
            }

            typedArray.recycle();
        }

        return result;
    }
}
