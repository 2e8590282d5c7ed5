/*
 * Declares one operation: produce a Bitmap from an Android Context.
 */
package cn.nordador.camera.smartview;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	Bitmap getBitmap(Context context);
}
