package cn.nordador.camera.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

	@Test
	public void bytesFilesAndSavedCoversDecodeBack() {
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 100, 50));
		b.setPixel(3, 4, Color.rgb(1, 2, 3));
		int[] px = new int[600];
		b.getPixels(px, 0, 30, 0, 0, 30, 20);

		byte[] png = ImageUtil.bitmap2Bytes(b);
		Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
		int[] backPx = new int[600];
		back.getPixels(backPx, 0, 30, 0, 0, 30, 20);
		assertArrayEquals(px, backPx);

		File f = new File("/sdcard/CoverCamTemp/test-" + System.nanoTime() + "/crop.jpg");
		assertTrue(ImageUtil.createFile(f, ImageUtil.bitmap2Bytes(b, 90)));
		Bitmap jpeg = BitmapFactory.decodeFile(f.getPath());
		assertEquals(30, jpeg.getWidth());
		assertEquals(200, Color.red(jpeg.getPixel(20, 10)), 4);
		f.delete();
		f.getParentFile().delete();

		String path = ImageUtil.SaveBitmap(b, "test-cover");
		assertEquals(20, BitmapFactory.decodeFile(path).getHeight());
		new File(path).delete();
	}
}
