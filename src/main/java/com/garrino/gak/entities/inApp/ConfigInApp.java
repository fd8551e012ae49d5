/*
 * Configures the in-app entity. parse reads two resource ids from the entity style, and the data
 * and UI configurations are parsed from them lazily on first get. A JavaConfig created up front
 * receives a license key asked of the application object. onNeedConfigCompletion only succeeds
 * when the app context implements CompletionListener. parse must run first, because both getters
 * parse the ids it stores.
 */
package com.garrino.gak.entities.inApp;

import android.content.Context;
import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ConfigException;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.gak.entities.EntityConfigIncomplete;
import com.garrino.gak.entities.inApp.config.DataConfig;
import com.garrino.gak.entities.inApp.config.JavaConfig;
import com.garrino.gak.entities.inApp.config.UiConfig;
import com.garrino.genericak.R;

public class ConfigInApp implements EntityConfigIncomplete
{
	private int mDataConfigId;
	private DataConfig mDataConfig;

	private int mUiConfigId;
	private UiConfig mUiConfig;

	private JavaConfig mJavaConfig;


	public ConfigInApp()
	{
		// Created in the constructor so getJavaConfig never returns null, even before completion
		// sets the license key.
		this.mJavaConfig = new JavaConfig();
	}


	/**
	 * Implemented by the application object to supply the license key at completion time.
	 */
	public interface  CompletionListener extends EntityConfigIncomplete.CompletionListener
	{
		String needLicenseKey();
	}


	// region ! ENTITY CONFIG !

	@Override
	public void parse(int entityStyle)
	{
		TypedArray    entityAttributes;
		Context       baseContext = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext();


		entityAttributes = baseContext.obtainStyledAttributes(entityStyle, R.styleable.EntityInApp);

		this.mDataConfigId = ConfigHelper.needResourceId(entityAttributes,
				R.styleable.EntityInApp_dataConfig,
				"EntityInApp > dataConfig");

		this.mUiConfigId = ConfigHelper.needResourceId(entityAttributes,
				R.styleable.EntityInApp_uiConfig,
				"EntityInApp > uiConfig");

		entityAttributes.recycle();
	}

	// endregion

	// region ! GETTER METHODS !

	public DataConfig getDataConfig()
	{
		if (this.mDataConfig == null)
		{
			// Cached after the first call; UiConfig.parse also goes through this getter to count
			// product items.
			this.mDataConfig = DataConfig.parse(this.mDataConfigId);
		}
		return this.mDataConfig;
	}

	public UiConfig getUiConfig()
	{
		if (this.mUiConfig == null)
		{
			this.mUiConfig = UiConfig.parse(this.mUiConfigId);
		}
		return this.mUiConfig;
	}

	// endregion

	// region ! ENTITY CONFIG INCOMPLETE !

	@Override
	public void onNeedConfigCompletion()
	{
		// The application context must itself implement CompletionListener; any other type raises
		// ConfigException before anything is set.
		if (!(GAKConfigurator.GAK_CONFIGURATOR.getAppContext() instanceof CompletionListener))
		{
			throw new ConfigException("Application need implements " + CompletionListener.class.getSimpleName());
		}

		CompletionListener listener = (ConfigInApp.CompletionListener) GAKConfigurator.GAK_CONFIGURATOR.getAppContext();
		this.mJavaConfig.setLicenseKey(listener.needLicenseKey());
	}

	// endregion

	// region ! GETTER-SETTER METHODS !

	public JavaConfig getJavaConfig()
	{
		return this.mJavaConfig;
	}

	// endregion
}
