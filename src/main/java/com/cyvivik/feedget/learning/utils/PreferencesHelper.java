/*
 * Reads and writes two kinds of settings in the default SharedPreferences: an on/off flag for each
 * tip card and the lesson text size.
 */
package com.cyvivik.feedget.learning.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * Classe permettant de récuperer et de reenregistrer une preference
 *
 */
public class PreferencesHelper {

	private static String KEY_TEXT_SIZE_LESSON = "com.cyvivik.feedget.learning.KEY_TEXT_SIZE_LESSON";
	/**
	 * Used as a prefix, with the tip identifier appended to make one key for each tip.
	 */
	private static String KEY_CARD_TIPS_ENABLED = "KEY_CARD_TIPS_ENABLED";


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void commitOrApply(SharedPreferences.Editor editor)
	{
		// commit writes at once and returns a result; apply writes in the background. apply is
		// used from Gingerbread on.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
		{
			editor.commit();
		}
		else
		{
			editor.apply();
		}
	}

	public static boolean isCardTipsEnabled(Context context, String tipIdentifier){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Unset keys default to true, so a tip stays shown until it is dismissed. The key is the
		// prefix followed by the identifier, e.g. "KEY_CARD_TIPS_ENABLED" + "Intro".
		return settings.getBoolean(KEY_CARD_TIPS_ENABLED + tipIdentifier, true);
	}
	public static void setCardTipsEnabled(Context context, String tipIdentifier, boolean enable){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_CARD_TIPS_ENABLED+tipIdentifier, enable);
		commitOrApply(editor);
	}

	public static int getLessonTextSize(Context ctx){
		// Stays 10 when ctx is null or no size has been saved.
		int lessonTextSize = 10;
		if(ctx != null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			lessonTextSize = settings.getInt(KEY_TEXT_SIZE_LESSON, 10);
		}

		return lessonTextSize;
	}
	@SuppressLint("CommitPrefEdits")
	public static void setLessonTextSize(Context ctx, int textSize){
		// A null context writes nothing.
		if(ctx != null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt(KEY_TEXT_SIZE_LESSON, textSize);
			commitOrApply(editor);
	}
}
}
