package com.obvovia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.obvovia.google.free.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Starts DrawActivity as a gallery does and lets its first overlay load, as the host would. */
final class Started {

	static File samplePicture() throws Exception {
		File file = File.createTempFile("sample", ".png");
		try (InputStream in = Started.class.getResourceAsStream("/sample.png")) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	static Intent viewIntent(File picture) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(picture), "image/*");
	}

	static ActivityController<DrawActivity> start(Intent intent) {
		ActivityController<DrawActivity> controller =
				Robolectric.buildActivity(DrawActivity.class, intent).setup();
		View spinner = controller.get().findViewById(R.id.progress_large);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		return controller;
	}

	/** The popup window shown last, once the main looper has run. */
	static PopupWindow latestPopup() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Runs the main looper until done holds, while the app's own threads work. */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The bounds of the pixels that are not fully transparent; empty when there are none. */
	static Rect opaqueBox(Bitmap bitmap) {
		Rect box = new Rect();
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) >>> 24 != 0) {
					box.union(x, y, x + 1, y + 1);
				}
			}
		}
		return box;
	}

	/** The colour in the middle of an overlay's plain thumbnail, e.g. "thumbs/up/t1.png". */
	static int thumbnailColour(android.content.Context context, String asset) throws Exception {
		try (InputStream in = context.getAssets().open(asset)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field field = DrawActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
