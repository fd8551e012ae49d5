package com.garrino.gak.entities.ads.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;

/**
 * Holds resource ids for each ad provider section, where -1 marks a section absent from the theme.
 */
public class DataConfig {

    private int dfpConfigId;
    private int smartConfigId;

    private DfpConfig dfpConfig;
    private SmartConfig smartConfig;

    private DataConfig() {

    }

    public static DataConfig parse(int dataConfigId) {
        DataConfig result = new DataConfig();
        TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR
                .getContestThemedContext().obtainStyledAttributes(dataConfigId, R.styleable.EntityAds_DataConfig);
        // The -1 defaults are what hasDfpConfig and hasSmartConfig test against.
        result.dfpConfigId = typedArray.getResourceId(R.styleable.EntityAds_DataConfig_dfpConfig, -1);
        result.smartConfigId = typedArray.getResourceId(R.styleable.EntityAds_DataConfig_smartConfig, -1);
        typedArray.recycle();
        return result;
    }

    public boolean hasDfpConfig() {
        return dfpConfigId != -1;
    }

    public boolean hasSmartConfig() {
        return smartConfigId != -1;
    }

    /**
     * Parsed once and cached; with id -1 the result is an empty object, not null.
     */
    public DfpConfig getDfpConfig() {
        if (dfpConfig == null)
            dfpConfig = DfpConfig.parse(dfpConfigId);
        return dfpConfig;
    }

    public SmartConfig getSmartConfig() {
        if (smartConfig == null)
            smartConfig = SmartConfig.parse(smartConfigId);
        return smartConfig;
    }
}
