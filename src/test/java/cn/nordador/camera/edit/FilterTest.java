/*
 * Checks the picture filters under Robolectric on a small gradient. The first test runs Filter
 * positions 0 to 9 on fresh copies: position 0 must leave the pixels alone, each other position
 * must change them and differ from every earlier result, and revert must set mFilter back to 0 and
 * restore the picture. The second test drives InstaCamRS directly by setting InstaCamData fields.
 */
package cn.nordador.camera.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.nordador.camera.render.InstaCamData;
import cn.nordador.camera.render.InstaCamRS;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
	private static final int W = 24, H = 16;

	/** An immutable colourful picture, as EditActivity hands the filters. */
	static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// All channels stay in range: pixel (0,0) is rgb(40,30,200) and (23,15) is
				// rgb(224,210,25).
				b.setPixel(x, y, Color.rgb(40 + x * 8, 30 + y * 12, 200 - x * 5 - y * 4));
			}
		}
		// Passing false makes the copy immutable, like the picture the editor hands over.
		return b.copy(Bitmap.Config.ARGB_8888, false);
	}

	static int[] pixels(Bitmap b) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	@Test
	public void eachFilterRedrawsInPlaceDifferentlyAndRevertRestores() {
		Bitmap original = picture();
		InstaCamRS rs = new InstaCamRS(RuntimeEnvironment.getApplication());
		InstaCamData data = new InstaCamData();
		Filter filter = new Filter(RuntimeEnvironment.getApplication(), data, new byte[] {1});

		// Every run starts from its own copy of the original, so the effects never stack.
		Bitmap plain = original.copy(Bitmap.Config.ARGB_8888, false);
		filter.apply(rs, plain, 0);
		assertArrayEquals(pixels(original), pixels(plain));

		List<int[]> results = new ArrayList<>();
		for (int position = 1; position <= 9; position++) {
			Bitmap b = original.copy(Bitmap.Config.ARGB_8888, false);
			filter.apply(rs, b, position);
			int[] px = pixels(b);
			assertFalse("filter " + position, Arrays.equals(pixels(original), px));
			// Comparing with every earlier result makes the nine filters pairwise distinct, not
			// only distinct from their neighbour.
			for (int[] earlier : results) {
				assertFalse("filter " + position, Arrays.equals(earlier, px));
			}
			results.add(px);
		}

		Bitmap reverted = original.copy(Bitmap.Config.ARGB_8888, false);
		filter.revert(rs, reverted, data);
		assertEquals(0, data.mFilter);
		assertArrayEquals(pixels(original), pixels(reverted));
	}

	@Test
	public void blackAndWhiteIsGreyAndCornersDarkenWithTheCentreKept() {
		Bitmap original = picture();
		InstaCamRS rs = new InstaCamRS(RuntimeEnvironment.getApplication());
		InstaCamData data = new InstaCamData();
		// Filter 1 must turn every pixel grey, with red, green and blue equal.
		data.mFilter = 1;
		Bitmap grey = original.copy(Bitmap.Config.ARGB_8888, false);
		rs.applyFilter(grey, data);
		for (int p : pixels(grey)) {
			assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
		}

		data.mFilter = 0;
		data.mCornerRadius = 0.7f;
		Bitmap vignette = original.copy(Bitmap.Config.ARGB_8888, false);
		rs.applyFilter(vignette, data);
		// The centre pixel (12,8) must come through unchanged, while the corner's red drops below
		// half.
		assertEquals(original.getPixel(W / 2, H / 2), vignette.getPixel(W / 2, H / 2));
		assertTrue(Color.red(vignette.getPixel(0, 0)) < Color.red(original.getPixel(0, 0)) * 0.5f);
	}
}
