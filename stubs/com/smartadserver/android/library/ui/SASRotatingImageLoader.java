// Stand-in for the SmartAdServer SDK (not served here; the ad server is a service that is not rebuilt): a plain empty loader view.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

public class SASRotatingImageLoader extends View
{
	public SASRotatingImageLoader(Context context)
	{
		super(context);
	}
}
