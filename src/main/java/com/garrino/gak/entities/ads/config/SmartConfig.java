package com.garrino.gak.entities.ads.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

/**
 * Smart ad settings read from a theme style resource.
 */
public class SmartConfig {

    private int idSite;

    private String idPage;

    private int idBannerFormat;

    private int idInterstitialFormat;

    private SmartConfig() {

    }

    public static SmartConfig parse(int smartConfigId) {
        SmartConfig result = new SmartConfig();
        // With id -1 nothing is read, leaving idSite and both formats at 0 rather than -1, and
        // idPage null.
        if (smartConfigId != -1) {
            TypedArray typedArray = GAKConfigurator.GAK_CONFIGURATOR
                    .getContestThemedContext().obtainStyledAttributes(smartConfigId, R.styleable.EntityAds_DataConfig_SmartConfig);
            result.idSite = ConfigHelper.needInt(typedArray, R.styleable.EntityAds_DataConfig_SmartConfig_idSite, "EntityAds > DataConfig > SmartConfig > idSite");
            result.idPage = ConfigHelper.needString(typedArray, R.styleable.EntityAds_DataConfig_SmartConfig_idPage, "EntityAds > DataConfig > SmartConfig > idPage");
            // Format ids are optional and read as -1 when the attribute is absent.
            result.idBannerFormat = typedArray.getInt(R.styleable.EntityAds_DataConfig_SmartConfig_idBannerFormat, -1);
            result.idInterstitialFormat = typedArray.getInt(R.styleable.EntityAds_DataConfig_SmartConfig_idInterstitialFormat, -1);
            typedArray.recycle();
        }
        return result;
    }

    public int getIdSite() {
        return idSite;
    }

    public String getIdPage() {
        return idPage;
    }

    public int getIdBannerFormat() {
        return idBannerFormat;
    }

    public int getIdInterstitialFormat() {
        return idInterstitialFormat;
    }
}
