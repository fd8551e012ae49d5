/*
 * Represents one purchasable product: a required SKU and an optional AdWordConfig style id, with
 * the AdWordConfig itself parsed lazily on first request. Reading it needs the analytics entity to
 * be configured with an AdWord conversion id.
 */
package com.garrino.gak.entities.inApp.config;

import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.analytics.ConfigAnalytics;
import com.garrino.gak.entities.analytics.EntityAnalytics;
import com.garrino.genericak.R;
import com.garrino.genericak.utils.PrefUtils;

public class ProductItem
{
	private String mSku;
	private AdWordConfig mAdWordConfig;
	/**
	 * -1 when the product style has no adWordConfig attribute; hasAdWordConfig tests for that
	 * value.
	 */
	private int mAdWordConfigId;


	private ProductItem()
	{

	}


	// region ! PRODUCT ITEM CONFIG !

	public static ProductItem parse(int productItemId)
	{
		ProductItem    productItem = new ProductItem();
		TypedArray productItemAttributes;


		productItemAttributes = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(productItemId, R.styleable.EntityInApp_DataConfig_ProductItem);

		productItem.mSku = ConfigHelper.needString(
				productItemAttributes,
				R.styleable.EntityInApp_DataConfig_ProductItem_sku,
				"EntityInApp > DataConfig > ProductItem > sku");

		// getResourceId returns the default -1 when the attribute is missing, which keeps this
		// attribute optional.
		productItem.mAdWordConfigId = productItemAttributes.getResourceId(R.styleable.EntityInApp_DataConfig_ProductItem_adWordConfig, -1);

		productItemAttributes.recycle();

		return productItem;
	}

	// endregion

	// region ! GETTER-SETTER !

	public String getSku()
	{
		return this.mSku;
	}

	public AdWordConfig getAdWordConfig()
	{
		// The analytics DataConfig must hold a non-empty adWordConversionId; otherwise the
		// exception from parameterIsRequired is thrown before any parsing.
		if (!((ConfigAnalytics) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAnalytics.class).getConfig()).getDataConfig().hasAdWordConversionId())
		{
			throw ConfigHelper.parameterIsRequired(
					"EntityAnalytics > DataConfig  > adWordConversionId",
					PrefUtils.Global.getCurrentContestNode());
		}

		if (this.mAdWordConfig == null)
		{
			// With an id of -1, AdWordConfig.parse skips reading, so check hasAdWordConfig first
			// to avoid a null label and value.
			this.mAdWordConfig = AdWordConfig.parse(this.mAdWordConfigId);
		}

		return this.mAdWordConfig;
	}

	public boolean hasAdWordConfig()
	{
		return this.mAdWordConfigId != -1;
	}

	// endregion
}
