/*
 * Reads a media folder's required base path and optional trailing path from a style resource into
 * a read-only holder built through parse.
 */
package com.garrino.gak.configuration.learning.assets;

import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class MediaFolder {
	
	private String pathBase;
	private String pathEnd;
	
	private MediaFolder() {
	}
	
	public static MediaFolder parse(int mediaFolderId){
		
    	// Get custom theme attributes
		MediaFolder mediaFolder = new MediaFolder();
		
			// There is no sentinel check here, so the id goes straight to obtainStyledAttributes
			// and must name a real style.
			ContextThemeWrapper contextThemed = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext();
			TypedArray a = contextThemed.obtainStyledAttributes(mediaFolderId, R.styleable.LearningConfig_AssetsConfig_MediaFolder);
			
			mediaFolder.pathBase = ConfigHelper.needString(a, R.styleable.LearningConfig_AssetsConfig_MediaFolder_pathBase, "LearningConfig > AssetsConfig > MediaFolder > pathBase");
			// pathBase throws ConfigException when null or empty; pathEnd falls back to an empty
			// string when null, so it is never null.
			mediaFolder.pathEnd = ConfigHelper.getString(a, R.styleable.LearningConfig_AssetsConfig_MediaFolder_pathEnd, "");
			a.recycle();
		
		return mediaFolder;
	}

	public String getPathBase() {
		return pathBase;
	}

	public String getPathEnd() {
		return pathEnd;
	}
}
