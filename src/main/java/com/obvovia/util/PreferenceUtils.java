/*
 * Thin wrappers over Context.getSharedPreferences in mode 0 that return named preferences or their
 * editor, and save a single boolean with a synchronous commit.
 */
package com.obvovia.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

	
	/**
	 * AppRater reads and writes its opt-out flag under this key in the "apprater" preferences.
	 */
	public static String DONT_SHOW_AGAIN="dontshowagain"; 
	public static SharedPreferences getPreference(Context pContext,String preferenceName) {
		SharedPreferences settings = pContext.getSharedPreferences(
				preferenceName, 0);
		return settings;
	}

	public static SharedPreferences.Editor getEditor( Context pContext,String preferenceName) {
		SharedPreferences settings = getPreference(pContext, preferenceName);
		if (settings != null) {
			return settings.edit();
		} else {
			return null;
		}
	}
	public static void saveBoolean(Context pContext, String preferenceName, String parmName, boolean savedValue){
		SharedPreferences.Editor editor = getEditor(pContext, preferenceName);
		// Uses the editor without a null check, relying on getEditor returning one.
		editor.putBoolean(parmName, savedValue);
		editor.commit(); 
	}
}
