/*
 * Application entry point for the app. It configures shared services at startup and supplies
 * app-specific components to the GenericAKApplication base class. The base class appears to call
 * the overridden hooks to get the theme root, screen flow, license key and the learning and
 * quiz-mark engines. The two engines are created lazily on first request and then reused.
 */
package com.garrino.bts;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.garrino.api.DigiApi;
import com.garrino.api.serviceShared.Config;
import com.garrino.bts.configurator.BtsConfigurator;
import com.garrino.bts.configurator.BtsQuizMarkEngine;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ScreenFlow;
import com.garrino.gak.entities.inApp.ConfigInApp;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKLearningProgressEngine;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.QuizMarkEngine;

import io.fabric.sdk.android.Fabric;

public class BtsApplication extends GenericAKApplication implements
	ConfigInApp.CompletionListener
{
	// /////////////////////////////////////////////////////
	// /// Contructor

	public BtsApplication()
	{
	}

	// /////////////////////////////////////////////////////
	// /// Statics

	public static BtsApplication getInstance()
	{
		// Casts the instance stored by the base class. This throws ClassCastException if that
		// instance is not a BtsApplication, and returns null if it has not been set yet.
		return (BtsApplication)GenericAKApplication.sAppInstance;
	}

	// /////////////////////////////////////////////////////
	// /// Override from GenericAKApplication/App/Application

	@Override
	public void onCreate()
	{
		super.onCreate();
        // These run after super.onCreate() in this order: the server mode is set to production,
        // then BtsConfigurator is registered so it gets contest-change callbacks, then crash
        // reporting starts.
        DigiApi.Config.setServerModePrefix(Config.ApiMode.PROD);
        GAKConfigurator.addConfiguratorListener(BtsConfigurator.BTS_CONFIGURATOR);
		Fabric.with(this, new Crashlytics());
	}

	@Override
	public int onNeedContestTreeThemeRootId()
	{
		return (R.style.Bts);
	}

	@Override
	public ScreenFlow getScreenFlow()
	{
		return (new ScreenFlow());
	}

	// //////////////////////////
	// /// Learning Engine

	@Override
	public synchronized LearningProgressEngine getLearningProgressEngine()
	{
		// The method is synchronized, so concurrent first calls still create only one engine, and
		// later calls return that same instance.
		if (this.mLearningProgressEngine == null)
			this.mLearningProgressEngine = new GenericAKLearningProgressEngine();

		return (this.mLearningProgressEngine);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate. Otherwise classes stored in secondary
		// dex files cannot be loaded on runtimes without native multidex support.
		MultiDex.install(this);
	}

	@Override
	public String needLicenseKey()
	{
		return "YOUR_LICENSE_PUBLIC_KEY";
	}

	@Override
	public synchronized QuizMarkEngine getQuizMarkEngine()
	{
		// The same lazy, synchronized pattern as the learning engine, here returning a single
		// BtsQuizMarkEngine.
		if (this.mQuizMarkEngine == null)
			this.mQuizMarkEngine = new BtsQuizMarkEngine();

		return (this.mQuizMarkEngine);
	}
}
