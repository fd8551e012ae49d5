package com.garrino.gak.entities.ads;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.gak.entities.ads.internal.AdsEngine;
import com.garrino.genericak.R;

public class EntityAds extends EntityDescription<ConfigAds> {

    private AdsEngine mAdsEngine = null;

    @Override
    public int getAttr() {
        return R.styleable.GAKConfig_entityAds;
    }

    @Override
    public Class<ConfigAds> getConfigType() {
        return ConfigAds.class;
    }

    @Override
    public void loadAndStartEntity() {
        // getConfig throws ConfigException when no configuration was parsed for this entity.
        mAdsEngine = AdsEngine.buildAdsEngine(getConfig());
    }

    public AdsEngine getEngine() {
        // The engine is built on first access and reused afterwards.
        if (mAdsEngine == null)
            loadAndStartEntity();
        return mAdsEngine;
    }
}
