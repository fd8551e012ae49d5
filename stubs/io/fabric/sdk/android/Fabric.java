// Stand-in for Fabric (not served here; crash reporting is a service that is not rebuilt): starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	private Fabric()
	{
	}

	public static void with(Context context, Object... kits)
	{
	}
}
