/*
 * Checks that FileUtil.saveFile creates a missing two-level folder under a JUnit temporary root
 * and writes a JPEG there, and that isFileExist reports the file only after saving. The directory
 * ends in a slash because the path is built as dir + "p.jpg". Decoding with inJustDecodeBounds
 * reads the type and size without loading pixels.
 */
package com.obvovia.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saving a picture as JPEG and checking for it. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesJpegIntoMissingNestedFolder() {
		String dir = tmp.getRoot() + "/a/b/";
		assertFalse(FileUtil.isFileExist(dir, "p.jpg"));
		FileUtil.saveFile(Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), dir, "p.jpg");
		assertTrue(FileUtil.isFileExist(dir, "p.jpg"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dir + "p.jpg", options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(30, options.outWidth);
		assertEquals(20, options.outHeight);
	}
}
