package cn.nordador.camera.widget;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

/**
 * Decodes photos sampled down to the size they are shown at, rotates them, and fetches images
 * from the net.
 */
public class BitmapManager {

	/** The photo at path, sampled so that it is not much larger than the screen. */
	public Bitmap getBitmap(String path) {
		// These metrics describe the whole device screen, not this view.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return getSampledBitmap(path, dm.widthPixels, dm.heightPixels);
	}

	public static Bitmap rotate(Bitmap b, int degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// Filtering smooths the rotated pixels; the result is a new bitmap and b is left as it
		// was.
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/** The image at path decoded at the largest power-of-two step down that still covers w x h. */
	public Bitmap getSampledBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds-only pass returns no bitmap; it only fills outWidth and outHeight.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// An unmeasured view (0 x 0) gets the image at full size.
		while (w > 0 && h > 0 && opts.outWidth / (sample * 2) >= w
				&& opts.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The image at url, null when it cannot be fetched or decoded. */
	public Bitmap getUrlBitmap(String url) {
		try {
			// Any exception, including a malformed URL, ends in the catch and gives null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
