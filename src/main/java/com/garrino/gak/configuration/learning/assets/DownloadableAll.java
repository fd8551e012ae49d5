/*
 * Builds a read-only holder with the version and URL of one downloadable asset bundle, read from a
 * style resource through parse, the only way to create one.
 */
package com.garrino.gak.configuration.learning.assets;

import android.content.Context;
import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class DownloadableAll {
	
	private int version;
	private String url;
	
	
	private DownloadableAll() {
	}
	
	public static DownloadableAll parse(int downloadableAllId){
		
    	// Get custom theme attributes
		DownloadableAll downloadableAll = new DownloadableAll();
		
		// With the -1 sentinel nothing is read, so the returned holder keeps version 0 and a null
		// url, and callers must handle that unset state.
		if (downloadableAllId != ConfigHelper.NOT_THEMED_VALUE){
			Context contextThemed = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext();
			TypedArray a = contextThemed.obtainStyledAttributes(downloadableAllId, R.styleable.LearningConfig_AssetsConfig_DownloadableAll);
			
			// needInt throws ConfigException when version is absent or set to -1, and needString
			// does the same when url is null or empty.
			downloadableAll.version = ConfigHelper.needInt(a, R.styleable.LearningConfig_AssetsConfig_DownloadableAll_version, "LearningConfig > AssetsConfig > DownloadableAll > version");
			downloadableAll.url = ConfigHelper.needString(a, R.styleable.LearningConfig_AssetsConfig_DownloadableAll_url, "LearningConfig > AssetsConfig > DownloadableAll > url");
			
			/*
			 * Recycle the TypedArray, to be re-used by a later caller. After calling this function you must no longer use it.
			 */
			a.recycle();
		}
		
		return downloadableAll;
	}

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}
}
