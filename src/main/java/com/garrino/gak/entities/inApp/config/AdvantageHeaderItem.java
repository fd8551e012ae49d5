/*
 * Holds one advantage header entry of the in-app UI, made of a title, a description and an icon
 * resource id. All three are read from the style whose id UiConfig passes in.
 */
package com.garrino.gak.entities.inApp.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class AdvantageHeaderItem
{
	private String mTitle;
	private String mDescription;
	private int mIcon;


	/**
	 * Private so entries are created only through parse.
	 */
	private AdvantageHeaderItem()
	{

	}


	// region ! ADVANTAGE HEADER ITEM CONFIG !

	public static AdvantageHeaderItem parse(int AdvantageHeaderItemId)
	{
		AdvantageHeaderItem    AdvantageHeaderItemConfig = new AdvantageHeaderItem();
		TypedArray              dataAttributes;


		// The attributes are read against the EntityInApp_UiConfig_AdvantageHeaderItem styleable,
		// so the indexes used below refer to that array.
		dataAttributes = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(AdvantageHeaderItemId, R.styleable.EntityInApp_UiConfig_AdvantageHeaderItem);

		AdvantageHeaderItemConfig.mTitle = ConfigHelper.needString(
										dataAttributes,
										R.styleable.EntityInApp_UiConfig_AdvantageHeaderItem_title,
										"EntityInApp > UiConfig > AdvantageHeaderItem > title");

		AdvantageHeaderItemConfig.mDescription = ConfigHelper.needString(
										dataAttributes,
										R.styleable.EntityInApp_UiConfig_AdvantageHeaderItem_description,
										"EntityInApp > UiConfig > AdvantageHeaderItem > description");

		// The icon is kept as a resource id, not a loaded drawable, so callers resolve it
		// themselves.
		AdvantageHeaderItemConfig.mIcon = ConfigHelper.needResourceId(
										dataAttributes,
										R.styleable.EntityInApp_UiConfig_AdvantageHeaderItem_icon,
									    "EntityInApp > UiConfig > AdvantageHeaderItem > icon");
		// Recycled once all three values are copied out; the TypedArray must not be read after
		// this.
		dataAttributes.recycle();

		return AdvantageHeaderItemConfig;
	}

	// endregion

	// region ! GETTER-SETTER METHODS !

	public String getTitle()
	{
		return this.mTitle;
	}

	public String getDescription()
	{
		return this.mDescription;
	}

	public int getIcon()
	{
		return this.mIcon;
	}

	// endregion
}
