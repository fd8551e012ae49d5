/*
 * Holds a product's conversion label and value, parsed from an AdWordConfig style; an id of -1
 * yields an object whose fields stay null.
 */
package com.garrino.gak.entities.inApp.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class AdWordConfig
{
	private String mLabel;
	private String mValue;


	private AdWordConfig()
	{

	}


	// region ! ADWORD CONFIG !

	public static AdWordConfig parse(int productItemId)
	{
		AdWordConfig    adWordConfig = new AdWordConfig();
		TypedArray      adWordConfigAttributes;


		// -1 is the value ProductItem stores when a product has no adWordConfig attribute, so
		// parsing is skipped and both getters return null.
		if (productItemId != -1)
		{
			adWordConfigAttributes = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(productItemId, R.styleable.EntityInApp_DataConfig_ProductItem_AdWordConfig);

			adWordConfig.mLabel = ConfigHelper.needString(
					adWordConfigAttributes,
					R.styleable.EntityInApp_DataConfig_ProductItem_AdWordConfig_label,
					"EntityInApp > DataConfig > ProductItem > AdWordConfig > label");

			adWordConfig.mValue = adWordConfigAttributes.getString(R.styleable.EntityInApp_DataConfig_ProductItem_AdWordConfig_label);

			// Recycled only inside the branch, since no TypedArray exists when the id is -1.
			adWordConfigAttributes.recycle();
		}


		return adWordConfig;
	}

	// endregion

	// region ! INNER GETTER-SETTER !

	public String getLabel()
	{
		return this.mLabel;
	}

	public String getValue()
	{
		return this.mValue;
	}

	// endregion
}
