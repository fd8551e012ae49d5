/*
 * Reads the in-app purchase screen texts from a UI configuration style: a list of advantage
 * wordings and an optional array of AdvantageHeaderItem styles. When exactly one product is
 * configured, it also reads a free-try text, a main wording and a buy button label. The product
 * count comes from the configured in-app entity's DataConfig, so that config is parsed first if it
 * was not already.
 */
package com.garrino.gak.entities.inApp.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.gak.entities.inApp.EntityInApp;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class UiConfig
{
	private String mAdvantageFreeTry;
	private String mBuyActionLabel;
	private String mAdvantageMainWording;
	private ArrayList<String> mAdvantagesWording;
	private ArrayList<AdvantageHeaderItem> mAdvantageHeaderItems;

	private UiConfig()
	{
		// Created here so getAdvantageHeaderItems returns an empty list, not null, when no header
		// array is configured.
		mAdvantageHeaderItems = new ArrayList<AdvantageHeaderItem>();
	}

	// region ! UI CONFIG !

	public static UiConfig parse(int uiConfigId)
	{
		UiConfig    uiConfig = new UiConfig();
		TypedArray  uiAttributes;


		uiAttributes = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(uiConfigId, R.styleable.EntityInApp_UiConfig);

		uiConfig.mAdvantagesWording = ConfigHelper.needStringArray(
				uiAttributes,
				R.styleable.EntityInApp_UiConfig_advantagesWording,
				"EntityInApp > UiConfig > advantagesWording");

		extractAdvantageHeaderItems(uiAttributes, uiConfig);

		// Single-product check: with one ProductItem the three fields below are read; with two or
		// more they stay null, so getAdvantageFreeTry, getAdvantageMainWording and
		// getBuyActionLabel return null.
		if ( ((ConfigInApp) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityInApp.class).getConfig()).getDataConfig().getProductItems().size() == 1 )
		{
			uiConfig.mAdvantageFreeTry = ConfigHelper.getString(
					uiAttributes,
					R.styleable.EntityInApp_UiConfig_advantageFreeTry,
					"");

			uiConfig.mAdvantageMainWording = ConfigHelper.getString(
					uiAttributes,
					R.styleable.EntityInApp_UiConfig_advantageMainWording,
					"");

			// Unlike the two texts above, the buy label goes through needString in the
			// single-product case.
			uiConfig.mBuyActionLabel = ConfigHelper.needString(
					uiAttributes,
					R.styleable.EntityInApp_UiConfig_buyActionLabel,
					"EntityInApp > UiConfig > buyActionLabel undefined");
		}

		// Recycled only after the header items and the single-product fields are read, since both
		// use uiAttributes.
		uiAttributes.recycle();

		return uiConfig;
	}


	private static void extractAdvantageHeaderItems(TypedArray             uiAttributes,
	                                                UiConfig               uiConfig)
	{
		TypedArray    typedItemArray;
		int           advantageHeaderItemArrayId;
		int           advantageHeaderItemId;


		// AdvantageHeaderItemArray is optional
		advantageHeaderItemArrayId = uiAttributes.getResourceId(R.styleable.EntityInApp_UiConfig_advantageHeaderItemArray, -1);

		// -1 means the attribute is absent, leaving the list empty; an array that is present must
		// hold a resource id at every position.
		if (advantageHeaderItemArrayId != -1)
		{
			typedItemArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().getResources().obtainTypedArray(advantageHeaderItemArrayId);
			for (int pos = 0; pos < typedItemArray.length(); pos++)
			{
				advantageHeaderItemId = ConfigHelper.needResourceId(
						typedItemArray,
						pos,
						"EntityInApp > DataConfig > advantageHeaderItemArray[" + pos + "]");
				AdvantageHeaderItem advantageHeaderItem = AdvantageHeaderItem.parse(advantageHeaderItemId);
				uiConfig.mAdvantageHeaderItems.add(advantageHeaderItem);
			}
			typedItemArray.recycle();
		}
	}

	// endregion

	// region ! GETTER-SETTER METHODS !

	public String getAdvantageFreeTry()
	{
		return this.mAdvantageFreeTry;
	}

	public String getBuyActionLabel()
	{
		return this.mBuyActionLabel;
	}

	public String getAdvantageMainWording()
	{
		return this.mAdvantageMainWording;
	}

	public ArrayList<String> getAdvantagesWording()
	{
		return this.mAdvantagesWording;
	}

	public ArrayList<AdvantageHeaderItem> getAdvantageHeaderItems ()
	{
		return this.mAdvantageHeaderItems;
	}

	// endregion
}
