package com.garrino.gak.entities.ads.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class DfpConfig {


    private String idBanner;
    private String idInterstitial;

    private DfpConfig() {

    }

    public static DfpConfig parse(int dfpConfigId) {
        DfpConfig result = new DfpConfig();
        // For id -1 nothing is read and an instance with both ids null is returned.
        if (dfpConfigId != -1) {
            TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR
                    .getContestThemedContext().obtainStyledAttributes(dfpConfigId, R.styleable.EntityAds_DataConfig_DfpConfig);
            // The banner id is required, while the interstitial id is optional and falls back to a
            // default.
            result.idBanner = ConfigHelper.needString(typedArray, R.styleable.EntityAds_DataConfig_DfpConfig_idBanner, "EntityAds > DataConfig > DfpConfig > idBanner");
            result.idInterstitial = ConfigHelper.getString(typedArray, R.styleable.EntityAds_DataConfig_DfpConfig_idInterstitial, "");
            typedArray.recycle();
        }
        return result;
    }

    public String getIdBanner() {
        return idBanner;
    }

    public String getIdInterstitial() {
        return idInterstitial;
    }
}
