/*
 * Checks BitmapManager against a 400x300 JPEG written to a temporary folder. It covers sampling
 * toward a target size, full size for a zero target, a quarter turn that swaps the sides, and a
 * URL that cannot be fetched, which must give null rather than an exception.
 */
package cn.nordador.camera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void samplesToTheViewRotatesAndFailsSoftOnUrls() throws Exception {
		File f = tmp.newFile("photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		BitmapManager manager = new BitmapManager();

		Bitmap sampled = manager.getSampledBitmap(f.getPath(), 90, 60);
		// Width 100 is a quarter of 400, so the sampled picture is 100x75, which the turn below
		// confirms.
		assertEquals(100, sampled.getWidth());
		assertEquals(400, manager.getSampledBitmap(f.getPath(), 0, 0).getWidth());

		Bitmap turned = BitmapManager.rotate(sampled, 90);
		assertEquals(75, turned.getWidth());
		assertEquals(100, turned.getHeight());

		assertNull(manager.getUrlBitmap("http://127.0.0.1:1/none.png"));
	}
}
