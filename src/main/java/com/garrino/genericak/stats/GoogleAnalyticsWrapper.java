/*
 * Sends screen views and events to Google Analytics, using the tracking id from the configured
 * analytics entity. The constructor only works out whether analytics and a Google Analytics id are
 * configured. The Tracker is created lazily by ensureTracker on the first send, with the local
 * dispatch period set to 10 seconds. Every public method does nothing unless both flags are true,
 * and the resource-id overloads resolve the string before delegating to the String versions.
 */
package com.garrino.genericak.stats;

import android.content.Context;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.analytics.ConfigAnalytics;
import com.garrino.gak.entities.analytics.EntityAnalytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsWrapper
{

	private static final String TAG = GoogleAnalyticsWrapper.class.getSimpleName();

	private static final boolean LOG_INSTEAD_TRACK = false;

	private Tracker tracker = null;
	private final Context context;
	private boolean analyticsEnabled = false;
	private boolean googleAnalyticsEnabled = false;

	public GoogleAnalyticsWrapper(Context context)
	{
		this.context = context;
		analyticsEnabled = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAnalytics.class) == null ? false : true;
		if (analyticsEnabled) {
			googleAnalyticsEnabled = ((ConfigAnalytics) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAnalytics.class)
					.getConfig()).getDataConfig().hasGoogleAnalyticsId();
		}
	}

	/**
	 * Synchronized so that two first calls from different threads cannot each create a tracker;
	 * once set, the tracker is never replaced.
	 */
	private synchronized void ensureTracker()
	{
		if (tracker == null) {
			GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(10);
			tracker = GoogleAnalytics.getInstance(context).newTracker(((ConfigAnalytics) GAKConfigurator.GAK_CONFIGURATOR
					.getEntityConfigured(EntityAnalytics.class).getConfig()).getDataConfig().getGoogleAnalyticsId());
		}
	}

	public void trackView(int screenNameResId)
	{
		if (isGoogleAnalyticsEnable()) {
			trackView(context.getString(screenNameResId));
		}
	}

	private boolean isGoogleAnalyticsEnable()
	{
		return (analyticsEnabled && googleAnalyticsEnabled);
	}

	public void trackView(String screenName)
	{
		if (isGoogleAnalyticsEnable()) {
			ensureTracker();
			// The tracker keeps the screen name as state, so setting it and sending the hit happen
			// under the tracker's lock, which stops another thread's screen name from being
			// attached to this hit.
			synchronized (tracker) {
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

	public void trackAction(int screenNameResId, String actionName)
	{
		if (isGoogleAnalyticsEnable()) {
			trackAction(context.getString(screenNameResId), actionName);
		}
	}

	public void trackAction(String screenName, String actionName)
	{
		if (isGoogleAnalyticsEnable()) {
			ensureTracker();
			synchronized (tracker) {
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.EventBuilder().setAction(actionName).build());
			}
		}
	}

	public void trackEvent(String category, String action, String label, Long value)
	{
		if (isGoogleAnalyticsEnable()) {
			ensureTracker();
			// Empty or null fields are left unset rather than sent as empty strings; for example
			// trackEvent("quiz", "start", null, null) sends only a category and an action.
			HitBuilders.EventBuilder eventBuilderBuilder = new HitBuilders.EventBuilder();
			if (!TextUtils.isEmpty(category)) {
				eventBuilderBuilder.setCategory(category);
			}
			if (!TextUtils.isEmpty(action)) {
				eventBuilderBuilder.setAction(action);
			}
			if (!TextUtils.isEmpty(label)) {
				eventBuilderBuilder.setLabel(label);
			}
			// The value is a boxed Long so that null can mean no value, which is distinct from 0.
			if (value != null) {
				eventBuilderBuilder.setValue(value.longValue());
			}
			tracker.send(eventBuilderBuilder.build());
		}
	}
}
