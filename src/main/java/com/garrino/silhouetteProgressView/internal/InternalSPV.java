package com.garrino.silhouetteProgressView.internal;

import android.graphics.Canvas;

/**
 * Lets internal helpers draw the host view's ordinary content while its overridden onDraw is
 * bypassed.
 */
public interface InternalSPV {

	/**
	 * Simply call the draw function of the super class
	 *
	 * @param canvas The canvas where the drawing take place 
	 */
	void onDrawSuper(Canvas canvas);
}
