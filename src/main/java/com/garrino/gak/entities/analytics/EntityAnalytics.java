/*
 * Describes the analytics entity: the GAKConfig attribute that holds its style, ConfigAnalytics as
 * the configuration type built from it, and a start step that does nothing.
 */
package com.garrino.gak.entities.analytics;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.genericak.R;

public class EntityAnalytics extends EntityDescription<ConfigAnalytics>
{
    // region ! ENTITY DESCRIPTION !

    @Override
    public int getAttr()
    {
        return R.styleable.GAKConfig_entityAnalytics;
    }

    @Override
    public void loadAndStartEntity()
    {
        // Nothing to do
    }

    @Override
    public Class<ConfigAnalytics> getConfigType()
    {
        return ConfigAnalytics.class;
    }

    // endregion
}
