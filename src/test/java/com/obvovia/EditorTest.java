/*
 * Starts DrawActivity on the sample picture as an opened file and works its controls: the select
 * popup with its thumbnail tabs, touch gestures, the rotate and stretch buttons, and the paint and
 * colour popups. Each result is checked by drawing the overlay views and looking at their opaque
 * box or single pixels. The up view is used as the layer being edited, and it holds an overlay
 * from the start.
 */
package com.obvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.obvovia.google.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 to 6: picking overlays and editing the front one. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private DrawActivity activity;
	private CoverSlectedView up;
	private CoverSlectedView down;

	@Before
	public void start() throws Exception {
		activity = Started.start(Started.viewIntent(Started.samplePicture())).get();
		up = activity.findViewById(R.id.up_view);
		down = activity.findViewById(R.id.down_view);
	}

	/**
	 * Returns the popup Started reports as the latest after the click.
	 */
	private PopupWindow click(int id) {
		activity.findViewById(id).performClick();
		return Started.latestPopup();
	}

	/** Chooses an item of the paint popup and returns that popup. */
	private PopupWindow paint(int item) {
		// The item click passes no view, only the position, which doubles as the id.
		PopupWindow paint = click(R.id.paintselect);
		((GridView) paint.getContentView().findViewById(R.id.menuGridChange)).performItemClick(null, item, item);
		return paint;
	}

	/**
	 * Assumes the grid's children are ImageViews holding BitmapDrawables, and that child indexes
	 * equal positions, as they do while the grid shows from its first cell.
	 */
	private static Bitmap cell(GridView grid, int position) {
		return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
	}

	@Test
	public void selectPopupShowsThumbnailTabsAndPicksLoadLayers() throws Exception {
		PopupWindow select = click(R.id.up);
		ViewPager pager = select.getContentView().findViewById(R.id.pager);
		ViewGroup tabs = select.getContentView().findViewById(R.id.fixed_tabs);
		// Opening from the up button shows the up tab, the second of three.
		assertEquals(DrawActivity.TAB_TYPE_UP, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		GridView grid = (GridView) pager.getChildAt(DrawActivity.TAB_TYPE_UP);
		int badge = DrawActivity.mLockBmp.getPixel(0, 0);
		// Thumbnails arrive from the decode thread, so this waits until cell 5's top-right pixel
		// takes the badge colour; DecodeImgReq draws the badge into that corner for a locked item.
		Started.waitFor(() -> cell(grid, 5).getPixel(cell(grid, 5).getWidth() - 1, 0) == badge);
		Bitmap free = cell(grid, 0);
		// An unlocked thumbnail gets no badge, so its corner stays transparent.
		assertEquals(0, Color.alpha(free.getPixel(free.getWidth() - 1, 0)));
		assertEquals(Started.thumbnailColour(activity, "thumbs/up/t1.png"),
				free.getPixel(free.getWidth() / 2, free.getHeight() / 2));

		tabs.getChildAt(0).performClick();
		assertEquals(DrawActivity.TAB_TYPE_BACK, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(0).isSelected() && !tabs.getChildAt(1).isSelected());
		tabs.getChildAt(2).performClick();
		GridView downs = (GridView) pager.getChildAt(DrawActivity.TAB_TYPE_DOWN);
		// Runs the main looper's pending work so the down grid's cells exist before they are
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();

		downs.performItemClick(downs.getChildAt(2), 2, 2);
		// Item 2 of the down tab is locked: a dialog appears and nothing is loaded into the down
		// layer.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(Started.opaqueBox(Started.draw(down)).isEmpty());

		// An unlocked item closes the popup and loads the thumbnail into the down layer; the
		// colour at the centre is matched to within 2.
		downs.performItemClick(downs.getChildAt(1), 1, 1);
		assertFalse(select.isShowing());
		Bitmap drawn = Started.draw(down);
		Rect box = Started.opaqueBox(drawn);
		int b2 = Started.thumbnailColour(activity, "thumbs/down/b2.png");
		assertEquals(Color.blue(b2), Color.blue(drawn.getPixel(box.centerX(), box.centerY())), 2);
		// Touch handling moves to the layer just filled and leaves the up layer.
		assertSame(null, shadowOf(up).getOnTouchListener());
		assertTrue(shadowOf(down).getOnTouchListener() instanceof ZoomMoveListener);
	}

	/**
	 * Builds one event with a pointer per (x, y) pair, with ids counted up from firstId.
	 */
	private static MotionEvent touch(int firstId, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void oneFingerDragMovesAndTwoFingerPinchZoomsTheFrontOverlay() {
		Rect before = Started.opaqueBox(Started.draw(up));
		up.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 100));
		up.dispatchTouchEvent(touch(0, MotionEvent.ACTION_MOVE, 130, 120));
		Rect moved = Started.opaqueBox(Started.draw(up));
		// A one-finger drag of (30, 20) moves the overlay by the same pixels, to within 1.
		assertEquals(before.left + 30, moved.left, 1);
		assertEquals(before.top + 20, moved.top, 1);

		// The pointer index goes in the bits from 8 up, so this marks the second finger, at index
		// 1, as the one pressed.
		up.dispatchTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100, 100, 200, 100));
		up.dispatchTouchEvent(touch(0, MotionEvent.ACTION_MOVE, 100, 100, 210, 100));
		Rect zoomed = Started.opaqueBox(Started.draw(up));
		// The finger distance grows from 100 to 110, and the width is expected to grow by 5 to the
		// power 10/100, about 1.17.
		assertEquals(moved.width() * Math.pow(5, 0.1), zoomed.width(), 2);

		// Three fingers down and the first lifted leave pointer ids 1 and 2 at indexes 0 and 1.
		up.dispatchTouchEvent(touch(1, MotionEvent.ACTION_MOVE, 100, 100, 220, 100));
		// The distance now is 120 against 110 before, hence the exponent 10/110.
		assertEquals(zoomed.width() * Math.pow(5, 10 / 110.0), Started.opaqueBox(Started.draw(up)).width(), 2);
	}

	@Test
	public void rotateAndStretchButtonsChangeTheFrontOverlay() {
		// Ten clicks on each stretch button give 1.1 times the size, consistent with one percent
		// per click through the (100 + scale) / 100 factor.
		Rect before = Started.opaqueBox(Started.draw(up));
		for (int i = 0; i < 10; i++) {
			click(R.id.scale_x);
			click(R.id.scale_y);
		}
		Rect stretched = Started.opaqueBox(Started.draw(up));
		assertEquals(before.width() * 1.1f, stretched.width(), 2);
		assertEquals(before.height() * 1.1f, stretched.height(), 2);
		for (int i = 0; i < 180; i++) {
			click(R.id.rotate_right);
		}
		Rect turned = Started.opaqueBox(Started.draw(up));
		// After 180 right clicks the box's sides have swapped, which is a quarter turn.
		assertEquals(stretched.width(), turned.height(), 2);
		Bitmap down = Started.draw(up);
		assertTrue(Color.alpha(down.getPixel(turned.left + 2, turned.top + 2)) > 0);
		for (int i = 0; i < 360; i++) {
			click(R.id.rotate_left);
		}
		Bitmap upwards = Started.draw(up);
		// 360 left clicks leave a net turn the other way: the sides are still swapped, but the
		// top-left corner is now transparent where it was opaque.
		Rect back = Started.opaqueBox(upwards);
		assertEquals(stretched.width(), back.height(), 2);
		assertEquals(0, Color.alpha(upwards.getPixel(back.left + 2, back.top + 2)));
	}

	@Test
	public void paintMenuMirrorsOrOpensColoursAndAlwaysCloses() {
		Rect box = Started.opaqueBox(Started.draw(up));
		int y = box.top + 2;
		assertTrue(Color.alpha(Started.draw(up).getPixel(box.left + 2, y)) > 0);
		// right - 3 because a Rect's right edge is exclusive; it keeps the probe 2 pixels inside,
		// like left + 2.
		assertEquals(0, Color.alpha(Started.draw(up).getPixel(box.right - 3, y)));
		assertFalse(paint(DrawActivity.PAINT_ITEM_ROTATE180).isShowing());
		assertEquals(0, Color.alpha(Started.draw(up).getPixel(box.left + 2, y)));
		// The opaque and transparent spots of the top row trade sides, as a left-right mirror
		// does.
		assertTrue(Color.alpha(Started.draw(up).getPixel(box.right - 3, y)) > 0);

		assertFalse(paint(DrawActivity.PAINT_ITEM_COLOR).isShowing());
		// The colour item closes the paint popup and opens another one, the colour bars.
		assertTrue(Started.latestPopup().isShowing());
	}

	@Test
	public void colourBarsChangeTheFrontOverlayAtOnceAndCloseByReturnOrBack() throws Exception {
		paint(DrawActivity.PAINT_ITEM_COLOR);
		PopupWindow colours = Started.latestPopup();
		View bars = colours.getContentView();
		Rect box = Started.opaqueBox(Started.draw(up));
		int t1 = Started.thumbnailColour(activity, "thumbs/up/t1.png");

		((SeekBar) bars.findViewById(R.id.seekbar_alpha)).setProgress(100);
		// The bars act as soon as their progress changes, with no confirm step: alpha progress 100
		// gives pixel alpha 100.
		assertEquals(100, Color.alpha(Started.draw(up).getPixel(box.centerX(), box.centerY())), 2);
		((SeekBar) bars.findViewById(R.id.seekbar_hue)).setProgress(172);
		int hue = Started.draw(up).getPixel(box.centerX(), box.centerY());
		// The expected red is the thumbnail's red scaled by 172/127, to within 3.
		assertEquals(Color.red(t1) * 172 / 127f, Color.red(hue), 3);
		((SeekBar) bars.findViewById(R.id.seekbar_saturation)).setProgress(0);
		int grey = Started.draw(up).getPixel(box.centerX(), box.centerY());
		// Saturation 0 turns the pixel grey, so red and blue agree.
		assertEquals(Color.red(grey), Color.blue(grey), 2);

		bars.findViewById(R.id.edit_return).performClick();
		assertFalse(colours.isShowing());
		paint(DrawActivity.PAINT_ITEM_COLOR);
		assertTrue(colours.isShowing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(colours.isShowing());
		// Back closes the colour popup and opens no exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PopupWindow select = click(R.id.up);
		GridView grid = (GridView) ((ViewPager) select.getContentView().findViewById(R.id.pager))
				.getChildAt(DrawActivity.TAB_TYPE_UP);
		grid.performItemClick(null, 1, 1);
		// Picking a new overlay resets the alpha bar, and the drawn alpha follows it.
		assertEquals(235, ((SeekBar) bars.findViewById(R.id.seekbar_alpha)).getProgress());
		assertEquals(235, Color.alpha(Started.draw(up).getPixel(box.centerX(), box.centerY())), 2);
	}
}
