/*
 * Runs a one-pixel (200, 40, 40) bitmap through ImageProConfig.handleImage for types 1, 3, then 1
 * again, and expects the colour unchanged to within 3. Saturation and hue are moved and then reset
 * after each pass, so the later passes show that resetValues restores values that leave colours
 * alone.
 */
package imageUtil;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProConfigTest {

	@Test
	public void saturationAndHueKeepColoursUntilTheirBarsMoveAndAfterReset() {
		Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.rgb(200, 40, 40));
		ImageProConfig config = new ImageProConfig(null);
		for (int type : new int[] {1, 3, 1}) {
			int colour = config.handleImage(red, type, false).getPixel(0, 0);
			assertEquals(200, Color.red(colour), 3);
			assertEquals(40, Color.green(colour), 3);
			config.setSaturation(0);
			config.setHue(82);
			config.resetValues();
		}
	}
}
