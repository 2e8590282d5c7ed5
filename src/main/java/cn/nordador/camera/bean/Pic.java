/*
 * Holds one bitmap in a static field, shared by all code in the process.
 */
package cn.nordador.camera.bean;

import android.graphics.Bitmap;

public class Pic {
	public static Bitmap bitmap;
}
