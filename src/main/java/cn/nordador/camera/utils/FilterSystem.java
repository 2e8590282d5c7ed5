package cn.nordador.camera.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * The editor's adjustments. The picture in {@code in} (the size of {@code bitmap}) is adjusted by
 * value and the result goes to {@code out}. Unchanged at: exposure 0 (stops), contrast 1,
 * saturation 1, tonecurve 0.5 (colour temperature: higher is warmer), gaussianselectiveblur
 * 0.5625 (lower blurs, higher sharpens; the blur leaves edges alone).
 */
public class FilterSystem {
	private static final float BLUR_NONE = 0.5625f;
	private static final float BLUR_SPAN = 0.375f;
	private static final int BLUR_EDGE = 48;

	public static void applyFilter(Allocation in, Allocation out, float value, String effect,
			RenderScript rs, Resources res, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap work = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// in must have the same size as bitmap, or the copy fails.
		in.copyTo(work);
		int[] src = new int[w * h];
		work.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = new int[w * h];
		// 0.5625 gives 0; 0.1875 gives 1 (fully blurred); 0.9375 gives -1, which pushes the pixel
		// away from the blur and sharpens it.
		float blur = (BLUR_NONE - value) / BLUR_SPAN;
		// Exposure in stops: value 1 doubles each channel, and -1 halves it.
		float gain = (float) Math.pow(2, value);
		float[] c = new float[3];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * w + x;
				int p = src[i];
				// Neighbours are read from src, so earlier output pixels never feed into the blur.
				int q = effect.equals("gaussianselectiveblur") ? selectiveBlur(src, w, h, x, y) : p;
				for (int k = 0; k < 3; k++) {
					c[k] = ((p >> (16 - 8 * k)) & 0xff) / 255f;
				}
				float l = 0.299f * c[0] + 0.587f * c[1] + 0.114f * c[2];
				for (int k = 0; k < 3; k++) {
					if (effect.equals("exposure")) {
						c[k] *= gain;
					} else if (effect.equals("contrast")) {
						c[k] = (c[k] - 0.5f) * value + 0.5f;
					} else if (effect.equals("saturation")) {
						c[k] = l + (c[k] - l) * value;
					} else if (effect.equals("tonecurve")) {
						// The factor (1 - k) is 1 for red, 0 for green and -1 for blue. For
						// example, value 1 adds 0.2 to red and takes 0.2 from blue.
						c[k] += (value - 0.5f) * 0.4f * (1 - k);
					} else if (effect.equals("gaussianselectiveblur")) {
						c[k] += (((q >> (16 - 8 * k)) & 0xff) / 255f - c[k]) * blur;
					}
				}
				int argb = p & 0xff000000;
				for (int k = 0; k < 3; k++) {
					argb |= Math.round(Math.max(0f, Math.min(1f, c[k])) * 255f) << (16 - 8 * k);
				}
				dst[i] = argb;
			}
		}
		work.setPixels(dst, 0, w, 0, 0, w, h);
		out.copyFrom(work);
		work.recycle();
	}

	/** 3x3 Gaussian of the pixel's neighbours that differ from it by at most BLUR_EDGE. */
	private static int selectiveBlur(int[] px, int w, int h, int x, int y) {
		int p = px[y * w + x];
		int[] sum = new int[3];
		int weights = 0;
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				int nx = x + dx, ny = y + dy;
				if (nx < 0 || ny < 0 || nx >= w || ny >= h) {
					continue;
				}
				int n = px[ny * w + nx];
				boolean near = true;
				// Compares blue, green and red; alpha is ignored.
				for (int s = 0; s <= 16; s += 8) {
					near &= Math.abs(((n >> s) & 0xff) - ((p >> s) & 0xff)) <= BLUR_EDGE;
				}
				if (near) {
					// Weights are centre 4, sides 2, corners 1, 16 in all. The centre always
					// qualifies, so weights is never 0. Neighbours off the image are simply left
					// out.
					int weight = (2 - Math.abs(dx)) * (2 - Math.abs(dy));
					for (int k = 0; k < 3; k++) {
						sum[k] += weight * ((n >> (16 - 8 * k)) & 0xff);
					}
					weights += weight;
				}
			}
		}
		int q = p & 0xff000000;
		for (int k = 0; k < 3; k++) {
			q |= (sum[k] / weights) << (16 - 8 * k);
		}
		return q;
	}
}
