/*
 * Starts DrawActivity on the sample picture with external storage mounted, then drives the menu
 * popup and its five items: save, share, buy, help and add lock. It also covers the back key's
 * exit dialog, the launch and play-time counts in the "apprater" preferences, and the cleanup on
 * destroy. Dialogs, toasts, started intents and files on disk are checked after idling the main
 * looper so posted work has run.
 */
package com.obvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvovia.google.free.R;
import com.obvovia.util.DecodeThread;
import com.obvovia.util.LruCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 7 to 15: the menu popup, its items, the back key, usage counting and closing. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	private ActivityController<DrawActivity> controller;
	private DrawActivity activity;

	@Before
	public void start() throws Exception {
		// Saving needs mounted storage; one test unmounts it later to check the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Started.start(Started.viewIntent(Started.samplePicture()));
		activity = controller.get();
	}

	private PopupWindow menu(int item) {
		activity.findViewById(R.id.menu).performClick();
		// The menu popup is the latest one right after the menu button is clicked.
		PopupWindow menu = Started.latestPopup();
		((GridView) menu.getContentView().findViewById(R.id.menuGridChange)).performItemClick(null, item, item);
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	private AlertDialog save(String name) {
		menu(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void menuButtonAndMenuKeyToggleTheFiveItems() {
		activity.findViewById(R.id.menu).performClick();
		PopupWindow menu = Started.latestPopup();
		assertTrue(menu.isShowing());
		GridView grid = menu.getContentView().findViewById(R.id.menuGridChange);
		String[] names = {"Save", "Share", "Buy", "Help", "Add lock"};
		assertEquals(names.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			TextView name = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textview);
			assertEquals(names[i], name.getText().toString());
		}
		activity.findViewById(R.id.menu).performClick();
		assertFalse(menu.isShowing());
		activity.onMenuOpened(0, null);
		// onMenuOpened toggles the same popup that the menu button does.
		assertTrue(menu.isShowing());
	}

	@Test
	public void saveWritesTheCompositeUnlessTheNameExistsOrNoStorage() throws Exception {
		// SAVE_PATH is static, so it is read with a null owner.
		String dir = Started.field(null, "SAVE_PATH");
		File file = new File(dir, "pic.jpg");
		file.delete();
		save("pic");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.file_save)));
		Bitmap saved = BitmapFactory.decodeFile(file.getPath());
		CoverSlectedView up = activity.findViewById(R.id.up_view);
		// The saved picture has the background's on-screen fitted size.
		assertEquals(up.getBitmapWidth(activity.bgDrawable.getBitmap()), saved.getWidth());
		assertEquals(up.getBitmapHeight(activity.bgDrawable.getBitmap()), saved.getHeight());
		int t1 = Started.thumbnailColour(activity, "thumbs/up/t1.png");
		int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
		// JPEG compression blurs colours, hence the wide tolerance on the overlay's red.
		assertEquals(Color.red(t1), Color.red(middle), 25);
		assertEquals(Color.green(Color.rgb(110, 170, 235)), Color.green(saved.getPixel(5, 5)), 8);

		// The time is set to a known value so the next save can be shown not to rewrite the file.
		file.setLastModified(1000);
		save("pic");
		// A name that already exists gets the file_exit message, and the file keeps its time.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(activity.getString(R.string.file_exit)));
		assertEquals(1000, file.lastModified());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		save("other");
		assertEquals(activity.getString(R.string.file_need_sdcard), ShadowToast.getTextOfLatestToast());
		// With storage removed, the save is refused and no file appears.
		assertFalse(new File(dir, "other.jpg").exists());
	}

	@Test
	public void shareSendsTheCompositeFromTheMediaStore() {
		menu(1);
		// Sharing first writes the composite as temp.jpg in the app's files folder, then sends it
		// by a content URI.
		assertTrue(new File(activity.getFilesDir(), "temp.jpg").exists());
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/*", sent.getType());
		assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
	}

	@Test
	public void buyOpensTheProStorePageOrCancels() {
		menu(2);
		AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
		buy.findViewById(R.id.buyit).performClick();
		assertFalse(buy.isShowing());
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The buy button closes the dialog and opens the pro version's store page.
		assertEquals(Uri.parse("market://details?id=com.obvovia.google.pro"), store.getData());

		menu(2);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each opening builds a new buy dialog; cancel on it starts nothing.
		assertNotSame(buy, again);
		again.findViewById(R.id.buycancel).performClick();
		assertFalse(again.isShowing());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}

	@Test
	public void helpTogglesAndAddLockStartsCreatePassword() {
		PopupWindow menu = menu(3);
		PopupWindow help = Started.latestPopup();
		assertTrue(help.isShowing());
		assertEquals(activity.getString(R.string.help_text),
				((TextView) help.getContentView().findViewById(R.id.popup_help)).getText().toString());
		GridView items = menu.getContentView().findViewById(R.id.menuGridChange);
		items.performItemClick(null, 3, 3);
		// Choosing help again while its popup shows hides it.
		assertFalse(help.isShowing());

		items.performItemClick(null, 4, 4);
		// Add lock starts CreatePassword.
		assertEquals(CreatePassword.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private AlertDialog back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backKeyAsksToSaveCancelOrExit() {
		AlertDialog exit = back();
		// The back key opens the exit dialog asking whether to save.
		assertEquals(activity.getString(R.string.exit_save),
				((TextView) exit.findViewById(R.id.exittext)).getText().toString());
		exit.findViewById(R.id.exitcancel).performClick();
		assertFalse(exit.isShowing());

		back().findViewById(R.id.exitsave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The save choice leads to the name dialog, whose view is an EditText.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);

		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		// A stored play time of 3 * 60000 + 1 ms, just over three minutes, makes exit show another
		// dialog instead of finishing.
		rater.edit().putLong("lastPlaySumTime", 3 * 60000 + 1).commit();
		back().findViewById(R.id.exitexit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
		rater.edit().putLong("lastPlaySumTime", 0).commit();
		// With no play time stored, exit finishes the activity directly.
		back().findViewById(R.id.exitexit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launchesAndPlayTimeFromResumeToPauseAreCounted() throws Exception {
		SharedPreferences rater = activity.getSharedPreferences("apprater", 0);
		// The first create counts one launch and records the first launch time.
		assertEquals(1, rater.getLong("launch_count", 0));
		long firstLaunch = rater.getLong("date_firstlaunch", 0);
		assertTrue(firstLaunch > 0);
		Thread.sleep(30);
		controller.pause();
		// Play time is added on pause, so at least the 30 ms slept is counted.
		assertTrue(rater.getLong("lastPlaySumTime", 0) >= 30);
		Robolectric.buildActivity(DrawActivity.class, Started.viewIntent(Started.samplePicture())).create();
		assertEquals(2, rater.getLong("launch_count", 0));
		// A second create in the same test sees the same preferences: the count rises to 2 and the
		// first launch time is kept.
		assertEquals(firstLaunch, rater.getLong("date_firstlaunch", 0));
	}

	@Test
	public void destroyClosesPopupsRecyclesBitmapsClearsCacheAndEndsDecoding() throws Exception {
		activity.findViewById(R.id.menu).performClick();
		PopupWindow menu = Started.latestPopup();
		// The cache is static and read with a null owner; the entry shows whether destroy empties
		// it.
		LruCache<String, Bitmap> cache = Started.field(null, "mLruCache");
		cache.put("10", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		DecodeThread thread = Started.field(activity, "mThread");
		controller.pause().stop().destroy();
		// Destroy closes the open menu, recycles the background bitmap, empties the cache and
		// stops the decode thread, which must end within two seconds.
		assertFalse(menu.isShowing());
		assertTrue(activity.bgDrawable.getBitmap().isRecycled());
		assertTrue(cache.get("10") == null);
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
