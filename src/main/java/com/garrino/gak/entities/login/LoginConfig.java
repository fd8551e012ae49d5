/*
 * Reads the login entity's style to get the resource id of its data config, then parses that data
 * config on first request and keeps it.
 */
package com.garrino.gak.entities.login;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.EntityConfig;
import com.garrino.gak.entities.login.config.DataConfig;
import com.garrino.genericak.R;

public class LoginConfig implements EntityConfig {

    //*** in AttrS
    private int dataConfigId;

    //*** DATA CONFIGS
    private DataConfig dataConfig;

    @Override
    public void parse(int id) {
        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(id, R.styleable.EntityLogin);

        // parse must run before getDataConfig; otherwise dataConfigId is still 0 when it is handed
        // to DataConfig.parse.
        this.dataConfigId = ConfigHelper.needResourceId(typedArray, R.styleable.EntityLogin_dataConfig, "EntityRate > dataConfig");

        typedArray.recycle();
    }

    public DataConfig getDataConfig() {
        // The first call parses, and later calls return the same cached object.
        if (this.dataConfig == null) {
            this.dataConfig = DataConfig.parse(dataConfigId);
        }

        return this.dataConfig;
    }
}
