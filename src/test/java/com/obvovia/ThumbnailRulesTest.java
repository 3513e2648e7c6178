/*
 * Checks two static rules of DrawActivity. toShowLock decides from a tab type and an index whether
 * a thumbnail is locked. ImageAdapter.computeSampleSize picks a subsample factor from a
 * BitmapFactory.Options.
 */
package com.obvovia;

import static org.junit.Assert.*;

import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which thumbnails are locked, and how much a thumbnail is subsampled. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailRulesTest {

	@Test
	public void locksFromEachTabsFreeCountOn() {
		// The up tab locks from index 5 and the back and down tabs from index 2. Tab type 7 is not
		// locked even at index 100.
		assertFalse(DrawActivity.toShowLock(DrawActivity.TAB_TYPE_UP, 4));
		assertTrue(DrawActivity.toShowLock(DrawActivity.TAB_TYPE_UP, 5));
		assertFalse(DrawActivity.toShowLock(DrawActivity.TAB_TYPE_BACK, 1));
		assertTrue(DrawActivity.toShowLock(DrawActivity.TAB_TYPE_BACK, 2));
		assertFalse(DrawActivity.toShowLock(DrawActivity.TAB_TYPE_DOWN, 1));
		assertTrue(DrawActivity.toShowLock(DrawActivity.TAB_TYPE_DOWN, 2));
		assertFalse(DrawActivity.toShowLock(7, 100));
	}

	/**
	 * Only outWidth and outHeight are set, as after a bounds-only decode, so the method sees just
	 * the picture's size.
	 */
	private static int sample(int w, int h, int target) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = w;
		options.outHeight = h;
		return DrawActivity.ImageAdapter.computeSampleSize(options, target);
	}

	@Test
	public void sampleSizeKeepsBothSidesAtLeastTarget() {
		// 1000x500 and its transpose both give 2, so orientation does not change the result.
		// 900x900 gives 3, and 200x299, below the target on both sides, gives 1 rather than 0.
		assertEquals(2, sample(1000, 500, 300));
		assertEquals(2, sample(500, 1000, 300));
		assertEquals(3, sample(900, 900, 300));
		assertEquals(1, sample(200, 299, 300));
	}
}
