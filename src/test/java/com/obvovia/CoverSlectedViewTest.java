/*
 * Checks where CoverSlectedView draws a red square overlay, on screen and in the composite
 * picture. The view is sized by hand and drawn to find the box of opaque pixels. The checks also
 * cover when the view asks to redraw. The expected boxes follow from the fitting, percentage
 * stretch, rotation and pan that the view applies.
 */
package com.obvovia;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the overlay's pixels land, on screen and in the saved picture. */
@RunWith(RobolectricTestRunner.class)
public class CoverSlectedViewTest {
	/**
	 * Counts every invalidate, including the ones setZoomState and setImage make themselves.
	 */
	private final int[] invalidates = new int[1];
	private final CoverSlectedView view = new CoverSlectedView(RuntimeEnvironment.getApplication(), null) {
		@Override
		public void invalidate() {
			super.invalidate();
			invalidates[0]++;
		}
	};
	private final ZoomMoveConfig config = new ZoomMoveConfig();

	/**
	 * The view needs a size before drawing, because the overlay matrix divides by its width and
	 * height.
	 */
	private void setUp(int w, int h, float zoom) {
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		config.setZ(zoom);
		view.setZoomState(config);
		view.setImage(solid(100, 100));
	}

	private static Bitmap solid(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	private Rect drawn() {
		return Started.opaqueBox(Started.draw(view));
	}

	@Test
	public void zoomPanScaleAndRotatePlaceTheOverlay() {
		setUp(200, 100, 1f);
		// A square overlay fitted into 200 x 100 is 100 x 100, centred at (100, 50).
		assertEquals(new Rect(50, 0, 150, 100), drawn());
		config.setZ(0.5f);
		// Zoom 0.5 halves it to 50 x 50, still centred, giving 75..125 by 25..75.
		assertEquals(new Rect(75, 25, 125, 75), drawn());
		config.setPosX(10);
		config.setPosY(-5);
		// A pan of (10, -5) shifts that box right 10 and up 5.
		assertEquals(new Rect(85, 20, 135, 70), drawn());
		config.setPosX(0);
		config.setPosY(0);
		config.setScaleX(60);
		config.setScaleY(20);
		// Scales of 60 and 20 percent make the 50 x 50 box 80 x 60 around the same centre.
		assertEquals(new Rect(60, 20, 140, 80), drawn());
		config.setScaleY(0);
		config.setRotate(90);
		// With the 80 x 50 overlay turned 90 degrees, its sides swap to 50 wide and 80 tall.
		assertEquals(new Rect(75, 10, 125, 90), drawn());
		view.setImage(null);
		assertTrue(drawn().isEmpty());
	}

	@Test
	public void redrawsOnlyWhenItsCurrentConfigNotifies() {
		setUp(200, 100, 1f);
		int before = invalidates[0];
		config.setPosX(3);
		config.notifyObservers();
		assertEquals(before + 1, invalidates[0]);
		ZoomMoveConfig second = new ZoomMoveConfig();
		view.setZoomState(second);
		before = invalidates[0];
		config.setPosX(4);
		config.notifyObservers();
		// After the switch, the old config's notifications no longer reach this view.
		assertEquals(before, invalidates[0]);
		assertEquals(0, config.countObservers());
	}

	@Test
	public void drawBitmapPutsTheOverlayOverTheFittedBackground() {
		// The fit scale is the smaller of the two ratios. For 400 x 100 in 200 x 100 it is
		// min(0.5, 1) = 0.5, giving 200 x 50; for 50 x 200 it is min(4, 0.5) = 0.5, giving 25 x
		// 100.
		setUp(200, 100, 0.5f);
		assertEquals(200, view.getBitmapWidth(solid(400, 100)));
		assertEquals(50, view.getBitmapHeight(solid(400, 100)));
		assertEquals(25, view.getBitmapWidth(solid(50, 200)));
		assertEquals(100, view.getBitmapHeight(solid(50, 200)));
		Bitmap bm = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		BitmapDrawable bg = new BitmapDrawable(view.getResources(), solid(100, 100));
		Bitmap result = view.getDrawBitmap(bm, bg, 200, 100);
		assertNotSame(bm, result);
		assertTrue(result.isMutable());
		assertEquals(100, result.getWidth());
		assertEquals(100, result.getHeight());
		// The 100 x 100 background shows at left (200 - 100) / 2 = 50, top 0. The on-screen
		// overlay at 75..125 by 25..75, shifted by (-50, 0), lands at 25..75 both ways.
		assertEquals(new Rect(25, 25, 75, 75), Started.opaqueBox(result));
		// The overlay went into a copy, so the bitmap passed in stays blank.
		assertTrue(Started.opaqueBox(bm).isEmpty());
		view.setImage(null);
		assertSame(bm, view.getDrawBitmap(bm, bg, 200, 100));
	}
}
