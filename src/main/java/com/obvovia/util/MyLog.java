/*
 * Sends verbose log messages to Android's Log under one fixed tag.
 */
package com.obvovia.util;

import android.util.Log;

public class MyLog {
	public static final String TAG ="funfun";
	public static void v(String msg){
		Log.v(TAG, msg);
	}
	 
}
