package com.obvovia;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the picture named by -Dpicture (the sample picture by default) with DrawActivity
 * as a gallery's "open with" does, lets the first overlay load and writes the window as
 * target/screen.png. The plain test run leaves it out; run it with -Dtest=DrawActivityStart.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawActivityStart {

	@Test
	public void start() throws Exception {
		String picture = System.getProperty("picture");
		File file = picture != null ? new File(picture) : Started.samplePicture();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrawActivity activity = Started.start(Started.viewIntent(file.getAbsoluteFile())).get();
		Bitmap screen = Started.draw(activity.getWindow().getDecorView());
		File out = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen written to " + out);
	}
}
