/*
 * Reads the analytics entity's style to record the resource id of its data configuration, then
 * builds that DataConfig lazily on first request. parse must run before getDataConfig, because the
 * getter parses whatever id parse stored.
 */
package com.garrino.gak.entities.analytics;

import android.content.Context;
import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.EntityConfig;
import com.garrino.gak.entities.analytics.config.DataConfig;
import com.garrino.genericak.R;

public class ConfigAnalytics implements EntityConfig
{
    /**
     * Resource id set by parse; it keeps the int default of 0 until parse has run.
     */
    private int mDataConfigId;
    private DataConfig mDataConfig;


    // region ! ENTITY CONFIG !

    @Override
    public void parse(int entityStyle)
    {
        TypedArray    entityAttributes;
        Context       baseContext = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext();


        entityAttributes = baseContext.obtainStyledAttributes(entityStyle, R.styleable.EntityAnalytics);

        mDataConfigId = ConfigHelper.needResourceId(entityAttributes,
                R.styleable.EntityAnalytics_dataConfig,
                "EntityAnalytics > dataConfig");
        // Recycled once the id is copied out, since the TypedArray must not be read after this.
        entityAttributes.recycle();
    }

    // endregion

    // region ! GETTER METHODS !

    public DataConfig getDataConfig()
    {
        // Parsed once and cached, so later calls return the same DataConfig.
        if (this.mDataConfig == null)
        {
            this.mDataConfig = DataConfig.parse(this.mDataConfigId);
        }
        return this.mDataConfig;
    }

    // endregion
}
