/*
 * Holds the analytics identifiers read from a data configuration style, each passed an empty
 * string as its default, with checks that tell whether each one was set.
 */
package com.garrino.gak.entities.analytics.config;

import android.content.res.TypedArray;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class DataConfig
{
	private String mGoogleAnalyticsId;
	private String mAdWordConversionId;


	/**
	 * Private so instances come only from parse.
	 */
	private DataConfig()
	{

	}


	// region ! DATA CONFIG !

	public static DataConfig parse(int dataConfigId)
	{
		DataConfig     dataConfig = new DataConfig();
		TypedArray     dataAttributes;


		// The style is resolved through the configurator's themed context, the same one
		// ConfigAnalytics uses for the entity style.
		dataAttributes = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(dataConfigId, R.styleable.EntityAnalytics_DataConfig);

		dataConfig.mGoogleAnalyticsId = ConfigHelper.getString(
				dataAttributes,
				R.styleable.EntityAnalytics_DataConfig_googleAnalyticsId,
			   	"");

		dataConfig.mAdWordConversionId = ConfigHelper.getString(
				dataAttributes,
				R.styleable.EntityAnalytics_DataConfig_adWordConversionId,
				"");
		// Recycled after both strings are copied.
		dataAttributes.recycle();

		return dataConfig;
	}

	// endregion

	// region ! GETTER-SETTER METHODS !

	public String getGoogleAnalyticsId()
	{
		return this.mGoogleAnalyticsId;
	}

	public String getAdWordConversionId()
	{
		return this.mAdWordConversionId;
	}

	public boolean hasGoogleAnalyticsId()
	{
		// TextUtils.isEmpty counts both null and "" as empty, so an id given as an empty string
		// reads as absent.
		return !TextUtils.isEmpty(this.mGoogleAnalyticsId);
	}

	public boolean hasAdWordConversionId()
	{
		return !TextUtils.isEmpty(this.mAdWordConversionId);
	}

	// endregion
}
