/*
 * Mutable settings shared by Filter and InstaCamCamera and passed to InstaCamRS: image bytes,
 * filter parameters, preview aspect ratios, a 4x4 rotation matrix and the device orientation.
 */
package cn.nordador.camera.render;

import android.app.ProgressDialog;

public class InstaCamData {
	public byte[] mImageData;
	public long mImageTime;
	public ProgressDialog mImageProgress;
	public int mFilter;
	public float mBrightness;
	public float mContrast;
	public float mSaturation;
	public float mCornerRadius;
	public final float[] mAspectRatioPreview = new float[2];
	public final float[] mOrientationM = new float[16];
	public int mOrientationDevice;
}
