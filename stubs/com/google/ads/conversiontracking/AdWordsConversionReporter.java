// Stand-in for AdWords conversion tracking (not served here; AdWords is a service that is not rebuilt): reports go nowhere.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter
{
	private AdWordsConversionReporter()
	{
	}

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable)
	{
	}
}
