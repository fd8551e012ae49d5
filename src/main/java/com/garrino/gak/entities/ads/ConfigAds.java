package com.garrino.gak.entities.ads;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.EntityConfig;
import com.garrino.gak.entities.ads.config.DataConfig;
import com.garrino.genericak.R;

public class ConfigAds implements EntityConfig {
    private int dataConfigId;
    private DataConfig dataConfig;

    @Override
    public void parse(int parentTheme) {
        final TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR
                .getContestThemedContext().obtainStyledAttributes(parentTheme, R.styleable.EntityAds);
        // Only the DataConfig resource id is read here; the nested configuration is parsed lazily.
        dataConfigId = ConfigHelper.needResourceId(typedArray, R.styleable.EntityAds_dataConfig, "EntityAds > dataConfig");
        typedArray.recycle();
    }

    public DataConfig getDataConfig() {
        // Parsed on first access and then cached; parse must have set dataConfigId before this.
        if (dataConfig == null)
            dataConfig = DataConfig.parse(dataConfigId);
        return dataConfig;
    }


}
