/*
 * Starts DrawActivity in Robolectric with a picture given three ways: a VIEW intent's data URI, a
 * "path" extra and a "selectImg" bitmap extra. Each test then reads the bitmap shown in the
 * mainpic ImageView. The first test also draws the up overlay view into a bitmap and measures its
 * non-transparent bounds and its centre colour against the t1 thumbnail asset, and it expects the
 * down view to draw nothing. The last test writes a 1600x1200 PNG and bounds the decoded width by
 * the screen size.
 */
package com.obvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.obvovia.google.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OpenPictureTest {

	/**
	 * If mainpic holds no drawable, this fails with a NullPointerException, and if it holds a
	 * non-bitmap drawable it fails with a ClassCastException, instead of failing a size assertion.
	 */
	private static Bitmap background(DrawActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.mainpic)).getDrawable()).getBitmap();
	}

	@Test
	public void pictureAsIntentDataIsTheBackgroundWithTheFirstUpOverlayOverIt() throws Exception {
		// Started.start returns only once progress_large is GONE, so the background and the first
		// overlay have loaded before anything is measured.
		DrawActivity activity = Started.start(Started.viewIntent(Started.samplePicture())).get();
		assertEquals(240, background(activity).getWidth());
		assertEquals(180, background(activity).getHeight());

		CoverSlectedView up = activity.findViewById(R.id.up_view);
		Bitmap drawn = Started.draw(up);
		// The box is the bounds of every pixel with non-zero alpha. For example, a 480 px wide
		// view would need a box 0.8 * 0.55 * 480 = 211.2 px wide, give or take 2 px.
		Rect box = Started.opaqueBox(drawn);
		// t1 is 160x120 with its shape over the middle 80 percent, shown at zoom 0.55.
		assertEquals(0.8f * 0.55f * up.getWidth(), box.width(), 2);
		// The overlay must be centred in the view to within one pixel on both axes.
		assertEquals(up.getWidth() / 2f, box.exactCenterX(), 1);
		assertEquals(up.getHeight() / 2f, box.exactCenterY(), 1);
		int colour = drawn.getPixel(box.centerX(), box.centerY());
		int t1 = Started.thumbnailColour(activity, "thumbs/up/t1.png");
		assertEquals(Color.red(t1), Color.red(colour), 2);
		assertEquals(Color.blue(t1), Color.blue(colour), 2);
		// An alpha of 235 out of 255 means the overlay is drawn about 92 percent opaque, not fully
		// solid.
		assertEquals(235, Color.alpha(colour), 2);
		// An empty box means every pixel of the down view is fully transparent.
		assertTrue(Started.opaqueBox(Started.draw(activity.findViewById(R.id.down_view))).isEmpty());
	}

	@Test
	public void pathExtraAndBitmapExtraAreTheBackgroundAndNoPictureFinishes() throws Exception {
		File picture = Started.samplePicture();
		Intent byPath = new Intent().putExtra("path", picture.getAbsolutePath());
		assertEquals(240, background(Started.start(byPath).get()).getWidth());

		Bitmap selected = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		DrawActivity bySelection = Started.start(new Intent().putExtra("selectImg", selected)).get();
		assertEquals(30, background(bySelection).getWidth());
		assertFalse(bySelection.isFinishing());

		// This is built directly rather than through Started.start, which would wait for
		// progress_large to be GONE. An intent with neither data nor the two extras must leave the
		// activity finishing.
		assertTrue(Robolectric.buildActivity(DrawActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void largePictureIsDecodedDownToAboutTheScreensLongerSide() throws Exception {
		File picture = File.createTempFile("large", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The screen's longer side is 470 px, so either way the picture is sampled to 533 or 800 px wide.
		for (Intent intent : new Intent[] {Started.viewIntent(picture), new Intent().putExtra("path", picture.getPath())}) {
			int width = background(Started.start(intent).get()).getWidth();
			// The range accepts 533 (a sample of 3) and 800 (a sample of 2). It rejects the
			// undecimated 1600 and also 400 (a sample of 4), which would fall below the screen's
			// longer side.
			assertTrue(String.valueOf(width), width >= 470 && width <= 800);
		}
	}
}
