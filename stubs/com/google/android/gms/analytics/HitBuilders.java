// Stand-in for play-services-analytics (not served here; Google Analytics is a service that is not rebuilt): builders that make plain maps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders
{
	private HitBuilders()
	{
	}

	public static class ScreenViewBuilder
	{
		public ScreenViewBuilder()
		{
		}

		public Map<String, String> build()
		{
			Map<String, String> hit = new HashMap<String, String>();
			// This stub uses plain keys such as "type", while the real builders use Measurement
			// Protocol names such as "&t".
			hit.put("type", "screenview");
			return hit;
		}
	}

	public static class EventBuilder
	{
		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder()
		{
			mHit.put("type", "event");
		}

		public EventBuilder setCategory(String category)
		{
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action)
		{
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label)
		{
			mHit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value)
		{
			mHit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build()
		{
			return new HashMap<String, String>(mHit);
		}
	}
}
