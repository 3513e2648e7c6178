/*
 * Drives AppRater against a bare Robolectric Activity and the "apprater" shared preferences. The
 * prompt helper seeds played time and first-launch time, then calls showRateDialog with its third
 * argument true. It then runs the main looper and returns the latest dialog, or null if none was
 * shown. The click helper finds a Button by its text in the dialog's view tree and performs a
 * click. The tests cover opt-out, what each button does to preferences, finishing and started
 * intents, and the conditions that suppress the dialog.
 */
package com.obvovia.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvovia.google.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
	/**
	 * This is three minutes plus one millisecond, 180001 ms. The not-due test shows that exactly
	 * 180000 ms is not enough, so play time must strictly exceed three minutes.
	 */
	private static final long DUE = 3 * 60000 + 1;
	private Activity act;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Mode 0 is Context.MODE_PRIVATE.
		prefs = act.getSharedPreferences("apprater", 0);
	}

	@Test
	public void optOutStopsCountingPlayTimeAndLaunches() throws Exception {
		// With the opt-out set, the roughly 30 ms between begin and finish must not be added to
		// the stored 1000, and app_launched must not create launch_count.
		prefs.edit().putBoolean(PreferenceUtils.DONT_SHOW_AGAIN, true).putLong("lastPlaySumTime", 1000).commit();
		AppRater.recordPlayBegin(act);
		Thread.sleep(30);
		AppRater.recordPlayFinish(act);
		AppRater.app_launched(act);
		assertEquals(1000, prefs.getLong("lastPlaySumTime", 0));
		assertFalse(prefs.contains("launch_count"));
	}

	@Test
	public void noThanksStoresOptOutAndFinishes() {
		Dialog d = prompt(DUE, System.currentTimeMillis());
		assertTrue(d.isShowing());
		assertFalse(act.isFinishing());
		// "No thanks" both stores the opt-out and finishes the activity.
		click(d, act.getString(R.string.nothanks));
		assertTrue(prefs.getBoolean(PreferenceUtils.DONT_SHOW_AGAIN, false));
		assertTrue(act.isFinishing());
	}

	@Test
	public void remindLaterFinishesWithoutOptOut() {
		click(prompt(DUE, System.currentTimeMillis()), act.getString(R.string.remindlater));
		// "Remind later" must leave the opt-out key absent, not merely false.
		assertFalse(prefs.contains(PreferenceUtils.DONT_SHOW_AGAIN));
		assertTrue(act.isFinishing());
	}

	@Test
	public void rateOpensMarketPage() {
		AppRater.app_launched(act);
		Dialog d = prompt(DUE, System.currentTimeMillis());
		// The rate button's text is the rateit string, a space, then the app name.
		click(d, act.getString(R.string.rateit) + " " + act.getString(R.string.app_name));
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// The started intent is a market details URI for this package.
		assertEquals("market://details?id=" + act.getPackageName(), i.getDataString());
	}

	@Test
	public void notDueFinishesWithoutDialog() {
		assertNull(prompt(3 * 60000, System.currentTimeMillis()));
		assertTrue(act.isFinishing());
		// setUp builds a fresh activity because the first one is already finishing; prompt
		// rewrites both preference keys anyway.
		setUp();
		// 3 * 86400000 ms is three days, so with a first launch three days and one second ago, due
		// play time still shows no dialog.
		assertNull(prompt(DUE, System.currentTimeMillis() - 3 * 86400000L - 1000));
		assertTrue(act.isFinishing());
	}

	@Test
	public void optOutSuppressesDialog() {
		prefs.edit().putBoolean(PreferenceUtils.DONT_SHOW_AGAIN, true).putLong("lastPlaySumTime", DUE).commit();
		// With the third argument false and the opt-out set, no dialog appears and the activity
		// keeps running. With true, as in prompt, it finishes instead.
		AppRater.showRateDialog(act, AppRater.getEditor(act), false, AppRater.FOR_GOOGLE);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(act.isFinishing());
		assertNull(prompt(DUE, System.currentTimeMillis()));
		assertTrue(act.isFinishing());
	}

	private Dialog prompt(long played, long firstLaunch) {
		// commit writes synchronously, so showRateDialog reads the seeded values.
		prefs.edit().putLong("lastPlaySumTime", played).putLong("date_firstlaunch", firstLaunch).commit();
		AppRater.showRateDialog(act, AppRater.getEditor(act), true, AppRater.FOR_GOOGLE);
		// Idling runs posted work so that a dialog queued by showRateDialog is showing before it
		// is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, String text) {
		View b = find(d.getWindow().getDecorView(), text);
		// The button text is the failure message, naming the button that was not found.
		assertNotNull(text, b);
		b.performClick();
	}

	/**
	 * Searches depth-first and returns the first Button whose text equals the given string, or
	 * null.
	 */
	private static View find(View v, String text) {
		if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}
}
