// Stand-in for Crashlytics (not served here; crash reporting is a service that is not rebuilt): a kit that reports nothing.
package com.crashlytics.android;

public class Crashlytics
{
	public Crashlytics()
	{
	}
}
