package cn.nordador.camera.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Renders the picture filters onto a bitmap. Filter 0 is the original; 1..7 are the colour
 * treatments in Key.filterName order (black and white, Ansel, sepia, Polaroid, retro, Georgia,
 * Sahara). Then brightness, contrast and saturation are added as offsets and cornerRadius
 * darkens the corners; zero means no change for each.
 */
public class InstaCamRS {
	private RenderScript mRS;

	public InstaCamRS(Context context) {
		mRS = RenderScript.create(context);
	}

	/** Redraws bitmap in place (it may be immutable: the result goes back through an Allocation). */
	public void applyFilter(Bitmap bitmap, InstaCamData data) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] px = new int[w * h];
		bitmap.getPixels(px, 0, w, 0, 0, w, h);
		float cx = w / 2f, cy = h / 2f;
		// Squared distance from the centre to a corner. vignette is 1 at the centre and 1 -
		// mCornerRadius at a corner, e.g. 0.3 leaves corners at 70%.
		float corner = cx * cx + cy * cy;
		float[] c = new float[3];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int p = px[i];
				c[0] = ((p >> 16) & 0xff) / 255f;
				c[1] = ((p >> 8) & 0xff) / 255f;
				c[2] = (p & 0xff) / 255f;
				// Values may go above 1 here (sepia turns white red into 1.351); clamping happens
				// only once, at the end.
				colour(data.mFilter, c);
				float vignette = 1f - data.mCornerRadius
						* ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / corner;
				for (int k = 0; k < 3; k++) {
					// Brightness shifts first, then contrast scales around 0.5, e.g. contrast 0.2
					// maps 0.7 to 0.74.
					c[k] = (c[k] + data.mBrightness - 0.5f) * (1f + data.mContrast) + 0.5f;
				}
				float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
				// Alpha is kept unchanged.
				int argb = p & 0xff000000;
				for (int k = 0; k < 3; k++) {
					// Saturation scales the distance from grey, then the vignette scales the whole
					// pixel, and only then is it clamped to 0..1.
					float v = (l + (c[k] - l) * (1f + data.mSaturation)) * vignette;
					argb |= Math.round(Math.max(0f, Math.min(1f, v)) * 255f) << (16 - 8 * k);
				}
				px[i] = argb;
			}
		}
		// The pixels are written back through an Allocation, so the original bitmap object is the
		// one updated.
		Bitmap result = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		Allocation alloc = Allocation.createFromBitmap(mRS, result,
				Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
		alloc.copyTo(bitmap);
		alloc.destroy();
		result.recycle();
	}

	private static void colour(int filter, float[] c) {
		float r = c[0], g = c[1], b = c[2];
		float l = 0.299f * r + 0.587f * g + 0.114f * b;
		switch (filter) {
		case 1: // black and white
			r = g = b = l;
			break;
		case 2: // Ansel: red-filtered grey with an S curve
			l = 0.5f * r + 0.4f * g + 0.1f * b;
			// Smoothstep: 0, 0.5 and 1 stay fixed, while 0.25 becomes 0.156 and 0.75 becomes
			// 0.844.
			r = g = b = l * l * (3f - 2f * l);
			break;
		case 3: // sepia
			r = 0.393f * c[0] + 0.769f * c[1] + 0.189f * c[2];
			g = 0.349f * c[0] + 0.686f * c[1] + 0.168f * c[2];
			b = 0.272f * c[0] + 0.534f * c[1] + 0.131f * c[2];
			break;
		case 4: // Polaroid: lifted, bluish shadows
			r = 0.1f + 0.85f * r;
			g = 0.08f + 0.87f * g;
			b = 0.14f + 0.8f * b;
			break;
		case 5: // retro: faded and yellowed
			r = 0.15f + 0.8f * (0.8f * r + 0.2f * l);
			g = 0.1f + 0.8f * (0.8f * g + 0.2f * l);
			b = 0.05f + 0.65f * (0.8f * b + 0.2f * l);
			break;
		case 6: // Georgia: cool
			r = 0.9f * r;
			g = 0.03f + g;
			b = 0.03f + 1.1f * b;
			break;
		case 7: // Sahara: warm gold
			r = 0.03f + 1.1f * r;
			g = 0.02f + g;
			b = 0.8f * b;
			break;
		}
		c[0] = r;
		c[1] = g;
		c[2] = b;
	}
}
