/*
 * ImageView that loads its picture from a URL: setImageUrl runs a SmartImageTask with a WebImage
 * in the background, which sets the bitmap and then calls the listener.
 */
package cn.nordador.camera.smartview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that loads its image from a URL.
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(String url, SmartImageTask.OnCompleteListener listener) {
		new SmartImageTask(getContext(), new WebImage(url), this, listener).execute();
	}
}
