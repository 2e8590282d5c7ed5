package cn.nordador.camera.smartview;

import android.content.Context;
import android.graphics.Bitmap;

import cn.nordador.camera.widget.BitmapManager;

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
		// Called from SmartImageTask.doInBackground, so the fetch runs off the UI thread.
		return new BitmapManager().getUrlBitmap(url);
	}
}
