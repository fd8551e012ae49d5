/*
 * Reads the notification entity's style for the resource id of its data config, builds that
 * DataConfig on first request and keeps it afterwards.
 */
package com.garrino.gak.entities.notification;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.EntityConfig;
import com.garrino.gak.entities.notification.config.DataConfig;
import com.garrino.genericak.R;

public class ConfigNotification implements EntityConfig {

    //*** in AttrS
    private int dataConfigId;

    //*** DATA CONFIGS
    private DataConfig dataConfig;

    @Override
    public void parse(int id) {
        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(id, R.styleable.EntityNotification);

        // Optional here: the id is -1 when the attribute is absent, and DataConfig.parse then
        // returns a config with no predefined notifications.
        this.dataConfigId = typedArray.getResourceId(R.styleable.EntityNotification_dataConfig, -1);

        typedArray.recycle();
    }

    public DataConfig getDataConfig() {
        if (this.dataConfig == null) {
            this.dataConfig = DataConfig.parse(dataConfigId);
        }

        return this.dataConfig;
    }
}
