/*
 * Tracks launches and accumulated play time in the "apprater" shared preferences and uses them to
 * decide when to offer a rating dialog. app_launched stores the first launch date and fills the
 * static app title and package fields that the dialog and store links read later. recordPlayBegin
 * and recordPlayFinish form a pair that adds each session's elapsed milliseconds to a stored
 * total. showRateDialog prompts once the total passes the play threshold within the day window,
 * optionally finishing the activity. Once "No thanks" saves the opt-out flag, the tracking and
 * dialog methods return early.
 */
package com.obvovia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovia.google.free.R;

public class AppRater {

	/**
	 * showRateDialog shows the prompt only while now is earlier than first launch plus this many
	 * days; 3 days is 259,200,000 ms.
	 */
	private final static int DAYS_NOT_SHOWT = 3; // in days
	/**
	 * showRateDialog multiplies this by 60000, so 3 means the stored total must exceed 180,000 ms.
	 */
	private final static long PLAY_SUM_TIME = 3; // in minutes
	/**
	 * app_launched replaces this; until it runs, dialog texts and market links use this value.
	 */
	private static String APP_TITLE = "YOUR-APP-NAME";
	private static String APP_PNAME = "YOUR-PACKAGE-NAME";
	
	/**
	 * Start of the current session in epoch ms, kept only in memory and 0 until recordPlayBegin
	 * runs in this process.
	 */
	private static long mBeginPlayTime; 
	
	public final static int FOR_GOOGLE=0;
	public final static int FOR_AMAZON=1; 
	/**
	 * Call before showRateDialog so the title and package are filled in; the first launch date is
	 * written once because it stays nonzero afterwards.
	 */
	public static void app_launched(Activity mContext) {
		APP_TITLE = mContext.getResources().getString(R.string.app_name);
		APP_PNAME = mContext.getPackageName();
	
		SharedPreferences prefs = mContext.getSharedPreferences(
				"apprater", 0);
		if (prefs.getBoolean(PreferenceUtils.DONT_SHOW_AGAIN, false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			editor.putLong("date_firstlaunch", System.currentTimeMillis());
		}

		editor.commit();
	}

	/**
	 * Returns null once the user has opted out; showRateDialog accepts that null and then shows
	 * no dialog.
	 */
	public static SharedPreferences.Editor getEditor(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(
				"apprater", 0);
		if(prefs.getBoolean(PreferenceUtils.DONT_SHOW_AGAIN, false)){
			return null;
		}
		return prefs.edit();
	}
	public static void recordPlayBegin(Activity mContext){
		mBeginPlayTime = System.currentTimeMillis(); 
	}
	/**
	 * Adds now minus mBeginPlayTime to the stored total, so recordPlayBegin must run first; a
	 * stored 100,000 ms plus a 90,000 ms session gives 190,000, over the 180,000 threshold.
	 */
	public static void recordPlayFinish(Activity mContext){
		 
		SharedPreferences prefs = mContext.getSharedPreferences(
				"apprater", 0);
		if (prefs.getBoolean(PreferenceUtils.DONT_SHOW_AGAIN, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		long lastPlaySumTime = prefs.getLong("lastPlaySumTime", 0);
		long curPlaySumTime = lastPlaySumTime +(System.currentTimeMillis()-mBeginPlayTime);
		editor.putLong("lastPlaySumTime", curPlaySumTime);
		editor.commit();
	}
	
	public static void showRateDialog(final Activity mContext, final SharedPreferences.Editor editor,final boolean exit,final int forWhichMarket) {
		
		SharedPreferences prefs = mContext.getSharedPreferences(
				"apprater", 0);
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// With no recorded first launch, now is used, so the day window counts as still open.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
		}
		long lastPlaySumTime = prefs.getLong("lastPlaySumTime", 0);
        // With exit set, the activity finishes even after opting out, so callers can use this
        // method as their exit path.
        if(prefs.getBoolean(PreferenceUtils.DONT_SHOW_AGAIN, false)){
        	if(exit){
        		mContext.finish();
        	}
        	return;
        }
        long playTime = PLAY_SUM_TIME*60000;
		// With a total of 200,000 ms and a first launch two days ago, the dialog shows; past day
		// three, or at 180,000 ms or less, the else branch runs.
		if (lastPlaySumTime > playTime
				&& System.currentTimeMillis() < date_firstLaunch
						+ (DAYS_NOT_SHOWT * 24 * 60 * 60 * 1000)) {
			final Dialog dialog = new Dialog(mContext);
			dialog.setTitle(mContext.getResources().getString(R.string.rateit)+" "+APP_TITLE);

			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(mContext);
			tv.setText(mContext.getResources().getString(R.string.show_rate,APP_TITLE));
			tv.setWidth(240);
			tv.setPadding(4, 0, 4, 10);
			ll.addView(tv);

			Button b1 = new Button(mContext);
			b1.setText(mContext.getResources().getString(R.string.rateit)+" "+APP_TITLE);
			b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Any value other than FOR_GOOGLE and FOR_AMAZON opens nothing and only closes the
					// dialog.
					switch(forWhichMarket){
					case FOR_GOOGLE:
						mContext.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + APP_PNAME)));
						break;
					case FOR_AMAZON:
						Intent goToAppstore = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + APP_PNAME));
						goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(goToAppstore);
						break;
					default:
						
					}
					
					// Rating closes the dialog but does not finish the activity, even when exit is
					// true.
					dialog.dismiss();
				}
			});
			ll.addView(b1);

			Button b3 = new Button(mContext);
			b3.setText(mContext.getResources().getString(R.string.nothanks));
			b3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only this button saves the opt-out; with a null editor the choice is not
					// stored, so the dialog can appear again.
					if (editor != null) {
						editor.putBoolean(PreferenceUtils.DONT_SHOW_AGAIN, true);
						editor.commit();
					}
					dialog.dismiss();
					if (exit) {

						mContext.finish();

					}
				}
			});
			ll.addView(b3);

			Button b2 = new Button(mContext);
			b2.setText(mContext.getResources().getString(R.string.remindlater));
			// Nothing is saved here, so the dialog can reappear on a later call while its
			// conditions still hold.
			b2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					if (exit) {
						mContext.finish();
					}
				}
			});
			ll.addView(b2);

			dialog.setContentView(ll);
			dialog.show();
		} else {
			if (exit) {
				mContext.finish();
			}
		}

	}
	/**
	 * FOR_GOOGLE opens Google Play and FOR_AMAZON opens Amazon; any other value does nothing.
	 */
	public static void showAllMyApp(Context mContext,int whichMarket) {
		switch(whichMarket){
		case FOR_GOOGLE:
			Intent goToGooglePlay = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://search?q=pub:Sample Games Studio"));
			goToGooglePlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goToGooglePlay);
			break;
		case FOR_AMAZON:
			Intent goToAppstore = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" +
					mContext.getPackageName() + "&showAll=1"));
			goToAppstore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(goToAppstore);

			break;
		
		}
	
	}
	/**
	 * The new-task flag lets a context that is not an activity start the store page for the given
	 * package.
	 */
	public static void showPayApp(Context mContext, String proPackageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=" + proPackageName));
		mContext.startActivity(intent);

	}
}
