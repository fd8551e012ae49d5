/*
 * Builds the list of purchasable products from a data configuration style. The style names an
 * array resource, and each entry of that array is the style of one ProductItem. Products keep the
 * array's order and can be looked up by SKU. Their SKUs are gathered into a cached list on first
 * request.
 */
package com.garrino.gak.entities.inApp.config;

import android.content.res.TypedArray;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

import java.util.ArrayList;

public class DataConfig
{
	/**
	 * Filled once by extractProductItems; getProductItems hands out this same list, not a copy.
	 */
	private ArrayList<ProductItem> mProductItems;
	private ArrayList<String> mSkuList;


	private DataConfig()
	{
		this.mProductItems = new ArrayList<>();
	}


	// region ! DATA CONFIG !

	public static DataConfig parse(int dataConfigId)
	{
		DataConfig    dataConfig = new DataConfig();
		TypedArray    dataAttributes;


		dataAttributes = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().obtainStyledAttributes(dataConfigId, R.styleable.EntityInApp_DataConfig);
		extractProductItems(dataAttributes, dataConfig);
		dataAttributes.recycle();

		return dataConfig;
	}

	private static void extractProductItems(TypedArray                 uiAttributes,
	                                        DataConfig                 dataConfig)
	{
		TypedArray    typedItemArray;
		int           productItemArrayId;
		int           productItemId;


		productItemArrayId = ConfigHelper.needResourceId(
				uiAttributes,
				R.styleable.EntityInApp_DataConfig_productItemArray,
				"EntityInApp > DataConfig > productItemArray");

		typedItemArray = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext().getResources().obtainTypedArray(productItemArrayId);
		// Each position must hold a resource id; the index goes into the label, e.g.
		// "productItemArray[2]" for the third entry.
		for (int pos = 0; pos < typedItemArray.length(); pos++)
		{
			productItemId = ConfigHelper.needResourceId(
					typedItemArray,
					pos,
					"EntityInApp > DataConfig > productItemArray[" + pos + "]");
			ProductItem productItem = ProductItem.parse(productItemId);
			dataConfig.mProductItems.add(productItem);
		}
		typedItemArray.recycle();
	}

	// endregion

	// region ! GETTER-SETTER METHODS !

	public ArrayList<ProductItem> getProductItems()
	{
		return this.mProductItems;
	}

	public ProductItem getProductItemById(String productItemSku)
	{
		for (ProductItem item : this.mProductItems)
		{
			if (TextUtils.equals(productItemSku, item.getSku()))
			{
				return item;
			}
		}

		// A missing SKU is treated as a configuration error, so callers never get null back.
		throw new ConfigException("can't find productItemSku " + productItemSku);
	}

	public ArrayList<String> getSkuListFromProductitemArray()
	{
		if (mSkuList == null)
		{
			mSkuList = new ArrayList<String>();
		}

		// Filled only while empty, so an empty product list leaves it empty and the loop runs
		// again on the next call; once filled, it is returned as is.
		if (mSkuList.isEmpty())
		{
			for (ProductItem item : getProductItems())
			{
				mSkuList.add(item.getSku());
			}
		}

		return mSkuList;
	}

	// endregion
}
