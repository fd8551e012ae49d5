package com.garrino.gak.entities.inApp.config;

/**
 * In-app settings given at run time rather than by the theme. The license key is the one the
 * Application returns from ConfigInApp.CompletionListener.needLicenseKey().
 */
public class JavaConfig
{
	private String mLicenseKey;


	public JavaConfig()
	{

	}


	// region ! GETTER-SETTER METHODS !

	public String getLicenseKey()
	{
		return this.mLicenseKey;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.mLicenseKey = licenseKey;
	}

	// endregion
}
