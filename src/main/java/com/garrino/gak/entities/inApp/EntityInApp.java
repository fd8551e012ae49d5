/*
 * Describes the in-app entity: the GAKConfig attribute holding its style, ConfigInApp as its
 * configuration type, and a start step that initialises the billing manager.
 */
package com.garrino.gak.entities.inApp;

import com.garrino.gak.entities.EntityDescription;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.genericak.R;

public class EntityInApp extends EntityDescription<ConfigInApp>
{
	// region ! ENTITY DESCRIPTION !

	@Override
	public int getAttr()
	{
		return R.styleable.GAKConfig_entityInApp;
	}

	@Override
	public Class<ConfigInApp> getConfigType()
	{
		return ConfigInApp.class;
	}

	@Override
	public void loadAndStartEntity()
	{
		HillaryAkaBillManager.init();
	}

	// endregion
}
