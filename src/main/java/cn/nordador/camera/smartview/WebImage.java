package cn.nordador.camera.smartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.nordador.camera.net.HttpNetClient;

/**
 * An image at a URL; null when it cannot be fetched or decoded.
 */
public class WebImage implements SmartImage {
	private String url;

	public WebImage(String url) {
		this.url = url;
	}

	@Override
	public Bitmap getBitmap(Context context) {
		byte[] bytes = new HttpNetClient().doget(url);
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
