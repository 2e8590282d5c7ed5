package cn.nordador.camera.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

public class ImageUtil {

	/** PNG bytes of the bitmap. */
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** JPEG bytes of the bitmap at the given quality (0..100). */
	public static byte[] bitmap2Bytes(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		return baos.toByteArray();
	}

	/** Writes bytes to file, making its folders; false when it cannot. */
	public static boolean createFile(File file, byte[] bytes) {
		// If mkdirs fails, the FileOutputStream constructor throws and false is returned.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Saves the bitmap as /sdcard/CoverCam/name.jpg; its absolute path, null on failure. */
	public static String SaveBitmap(Bitmap bitmap, String name) {
		// An existing file with the same name is overwritten.
		File file = new File("/sdcard/CoverCam/" + name + ".jpg");
		if (!createFile(file, bitmap2Bytes(bitmap, 100))) {
			return null;
		}
		return file.getAbsolutePath();
	}
}
