/*
 * Contract for the view that shows a download: a subclass gives its layout, binds widgets from the
 * inflated view, then gets each download state with the current progress value.
 */
package com.garrino.gak.media.downloader.base;

import android.content.Context;
import android.view.View;

public abstract class BaseDownloadViewAdapter {

	protected Context context;

	public BaseDownloadViewAdapter(Context context) {
		this.context = context;
	}

	public abstract int getLayoutId();

	public abstract void bindView(View view);
	
	public abstract void updateOnStarted(float progress);

	public abstract void updateOnProgressed(float progress);
	
	public abstract void updateOnCompleted(float progress);
	
	public abstract void updateOnFailed(float progress);

}
