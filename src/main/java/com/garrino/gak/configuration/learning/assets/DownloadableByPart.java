/*
 * Reads a version and three URLs for assets downloaded in parts (categories, base for one quiz,
 * all quizzes) from a style resource into a read-only holder. Lookup, the sentinel check and
 * recycling follow the same pattern as DownloadableAll.
 */
package com.garrino.gak.configuration.learning.assets;

import android.content.Context;
import android.content.res.TypedArray;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.ConfigHelper;
import com.garrino.genericak.R;

public class DownloadableByPart {
	
	private int version;
	private String urlCategories;
	private String urlBaseOneQuiz;
	private String urlAllQuiz;
	
	private DownloadableByPart() {
	}
	
	public static DownloadableByPart parse(int downloadableByPartId){
		
    	// Get custom theme attributes
		DownloadableByPart downloadableByPart = new DownloadableByPart();
		
		// For the -1 sentinel no attributes are read, so the holder returns version 0 and all
		// three URLs null.
		if (downloadableByPartId != ConfigHelper.NOT_THEMED_VALUE){
			Context contextThemed = GAKConfigurator.GAK_CONFIGURATOR.getContestThemedContext();
			TypedArray a = contextThemed.obtainStyledAttributes(downloadableByPartId, R.styleable.LearningConfig_AssetsConfig_DownloadableByPart);
			
			// needInt and needString throw ConfigException with the attribute path when a value is
			// missing, -1 for the int, or null or empty for the strings.
			downloadableByPart.version = ConfigHelper.needInt(a, R.styleable.LearningConfig_AssetsConfig_DownloadableByPart_version, "LearningConfig > AssetsConfig > DownloadableByPart > version");
			downloadableByPart.urlCategories = ConfigHelper.needString(a, R.styleable.LearningConfig_AssetsConfig_DownloadableByPart_urlCategories, "LearningConfig > AssetsConfig > DownloadableByPart > urlCategories");
			downloadableByPart.urlBaseOneQuiz = ConfigHelper.needString(a, R.styleable.LearningConfig_AssetsConfig_DownloadableByPart_urlBaseOneQuiz, "LearningConfig > AssetsConfig > DownloadableByPart > urlBaseOneQuiz");
			// Unlike the other URLs this one is optional: plain getString leaves it null when
			// unset and throws nothing.
			downloadableByPart.urlAllQuiz = a.getString(R.styleable.LearningConfig_AssetsConfig_DownloadableByPart_urlAllQuiz);
			
			/*
			 * Recycle the TypedArray, to be re-used by a later caller. After calling this function you must no longer use it.
			 */
			a.recycle();
		}
		
		return downloadableByPart;
	}

	public int getVersion() {
		return version;
	}

	public String getUrlCategories() {
		return urlCategories;
	}

	public String getUrlBaseOneQuiz() {
		return urlBaseOneQuiz;
	}

	/**
	 * Can be null even after a themed parse, so callers must check it.
	 */
	public String getUrlAllQuiz() {
		return urlAllQuiz;
	}
}
