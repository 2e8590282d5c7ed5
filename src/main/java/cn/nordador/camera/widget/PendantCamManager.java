/*
 * Subclasses PendantManager without changes and only passes the constructor arguments through.
 */
package cn.nordador.camera.widget;

import android.content.Context;

/**
 * 拍照界面（CamImageView）的挂件管理，与 PendantManager 相同。
 */
public class PendantCamManager extends PendantManager {

	public PendantCamManager(Context context, float adjust, int width, int height) {
		super(context, adjust, width, height);
	}
}
