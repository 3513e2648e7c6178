/*
 * Drives CreatePassword through its own buttons after typing into both fields. The tests read the
 * result back from the "lock" preferences, the latest toast and whether the activity is finishing.
 */
package com.obvovia;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.obvovia.google.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatePasswordTest {

	@Test
	public void savesMatchingPasswordAndFinishes() {
		CreatePassword a = enter("1234", "1234");
		// Read back under the same preferences name and key the activity writes.
		assertEquals("1234", a.getSharedPreferences("lock", 0).getString("password", null));
		assertEquals(a.getString(R.string.pswd_seted), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void mismatchSavesNothingAndCancelFinishes() {
		CreatePassword a = enter("1234", "4321");
		assertFalse(a.getSharedPreferences("lock", 0).contains("password"));
		assertEquals(a.getString(R.string.pswd_no_match), ShadowToast.getTextOfLatestToast());
		// A mismatch keeps the screen open, so Cancel is still there to press.
		assertFalse(a.isFinishing());
		a.findViewById(R.id.pswdcancel).performClick();
		assertTrue(a.isFinishing());
	}

	private static CreatePassword enter(String pswd, String confirm) {
		// setup runs the activity up to resumed, so the layout and its listeners exist before the
		// fields are filled.
		CreatePassword a = Robolectric.buildActivity(CreatePassword.class).setup().get();
		((EditText) a.findViewById(R.id.pswd)).setText(pswd);
		((EditText) a.findViewById(R.id.pswdconfirm)).setText(confirm);
		a.findViewById(R.id.pswdok).performClick();
		return a;
	}
}
