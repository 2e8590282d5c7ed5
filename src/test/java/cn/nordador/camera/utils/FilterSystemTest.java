/*
 * Runs FilterSystem.applyFilter through RenderScript allocations on a 20x20 picture with a dim,
 * lightly noisy left half and a bright right half. adjust wraps a copy of the picture, applies one
 * named effect and copies the result back; sum and texture reduce the pixels to channel totals and
 * to the neighbour differences in the left half. One test requires each slider's midpoint to leave
 * every pixel unchanged; the other checks which way each effect moves them.
 */
package cn.nordador.camera.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterSystemTest {
	private static final int W = 20, H = 20;

	/** A soft, slightly noisy picture with a hard vertical edge at x = 10. */
	private static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// The noise n is one of 0, 6, 12, 18 or 24; for x = 1, y = 0, 7 % 5 = 2 gives n =
				// 12.
				int n = ((x * 7 + y * 13) % 5) * 6;
				// Pixel (0,0) is rgb(60,40,20) and (10,0) is rgb(190,170,150); the brightest
				// value, 214, stays in range.
				int base = x < 10 ? 60 : 190;
				b.setPixel(x, y, Color.rgb(base + n, base - 20 + n, base - 40 + n));
			}
		}
		return b.copy(Bitmap.Config.ARGB_8888, false);
	}

	/** Runs the adjustment the way EditActivity.doChange does and returns the shown pixels. */
	private static int[] adjust(Bitmap source, String effect, float value) {
		RenderScript rs = RenderScript.create(RuntimeEnvironment.getApplication());
		Bitmap shown = source.copy(Bitmap.Config.ARGB_8888, false);
		Allocation in = Allocation.createFromBitmap(rs, shown, Allocation.MipmapControl.MIPMAP_NONE,
				Allocation.USAGE_SCRIPT);
		Allocation out = Allocation.createTyped(rs, in.getType());
		// out starts as the picture itself, so pixels the effect does not write keep their values.
		out.copyFrom(shown);
		FilterSystem.applyFilter(in, out, value, effect, rs,
				RuntimeEnvironment.getApplication().getResources(), shown);
		out.copyTo(shown);
		return pixels(shown);
	}

	private static int[] pixels(Bitmap b) {
		int[] px = new int[W * H];
		b.getPixels(px, 0, W, 0, 0, W, H);
		return px;
	}

	private static float sum(int[] px, int shift) {
		float s = 0;
		// Shift 16 totals the red channel, 8 the green and 0 the blue.
		for (int p : px) s += (p >> shift) & 0xff;
		return s;
	}

	/** Total difference between horizontal neighbours inside the left, soft half. */
	private static float texture(int[] px) {
		float s = 0;
		for (int y = 0; y < H; y++)
			for (int x = 1; x < 9; x++)
				s += Math.abs(Color.green(px[y * W + x]) - Color.green(px[y * W + x - 1]));
		return s;
	}

	@Test
	public void sliderMidpointsLeaveThePictureUnchanged() {
		Bitmap source = picture();
		String[] effects = {"exposure", "contrast", "saturation", "tonecurve", "gaussianselectiveblur"};
		// Paired by index with effects above: exposure 0, contrast 1, saturation 1, tonecurve 0.5
		// and blur 0.5625.
		float[] mid = {0f, 1f, 1f, 0.5f, 0.5625f};
		for (int i = 0; i < effects.length; i++) {
			assertArrayEquals(effects[i], pixels(source), adjust(source, effects[i], mid[i]));
		}
	}

	@Test
	public void eachAdjustmentMovesItsOwnWay() {
		Bitmap source = picture();
		int[] px = pixels(source);
		float green = sum(px, 8);
		assertTrue(sum(adjust(source, "exposure", 1f), 8) > green * 1.3f);
		assertTrue(sum(adjust(source, "exposure", -1f), 8) < green * 0.75f);

		int[] flat = adjust(source, "contrast", 0.5f);
		// flat[0] is pixel (0,0), green 40, and flat[W - 1] is (19,0), green 188; lowering
		// contrast pulls both toward the middle.
		assertTrue(Color.green(flat[0]) > Color.green(px[0]) && Color.green(flat[W - 1]) < Color.green(px[W - 1]));

		int[] grey = adjust(source, "saturation", 0f);
		assertTrue(Color.red(grey[0]) == Color.blue(grey[0]));
		int[] vivid = adjust(source, "saturation", 2f);
		// In the source, red minus blue at (0,0) is 60 - 20 = 40, and saturation 2 must widen that
		// gap.
		assertTrue(Color.red(vivid[0]) - Color.blue(vivid[0]) > Color.red(px[0]) - Color.blue(px[0]));

		int[] warm = adjust(source, "tonecurve", 1f);
		// Tonecurve 1 must raise the red total and lower the blue, and 0 must do the reverse.
		assertTrue(sum(warm, 16) > sum(px, 16) && sum(warm, 0) < sum(px, 0));
		int[] cool = adjust(source, "tonecurve", 0f);
		assertTrue(sum(cool, 16) < sum(px, 16) && sum(cool, 0) > sum(px, 0));

		// slider right (lower value) blurs the soft area but keeps the hard edge; left sharpens
		int[] blurred = adjust(source, "gaussianselectiveblur", 0.1875f);
		assertTrue(texture(blurred) < texture(px));
		// Row 0's pixels 9 and 10 sit either side of the edge, starting at green 58 and 170, and
		// must stay below 100 and above 150.
		assertTrue(Color.green(blurred[9]) < 100 && Color.green(blurred[10]) > 150);
		assertTrue(texture(adjust(source, "gaussianselectiveblur", 0.9375f)) > texture(px));
	}
}
