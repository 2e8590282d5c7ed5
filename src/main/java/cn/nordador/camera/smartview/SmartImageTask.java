package cn.nordador.camera.smartview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Asks a SmartImage for its bitmap off the UI thread, sets it on the view, then tells the listener.
 */
public class SmartImageTask extends AsyncTask<Void, Void, Bitmap> {

	public interface OnCompleteListener {
		void onComplete();
	}

	private Context context;
	private SmartImage image;
	private ImageView view;
	private OnCompleteListener listener;

	public SmartImageTask(Context context, SmartImage image, ImageView view, OnCompleteListener listener) {
		this.context = context;
		this.image = image;
		this.view = view;
		this.listener = listener;
	}

	@Override
	protected Bitmap doInBackground(Void... voids) {
		return image.getBitmap(context);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed load leaves the view's current image.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
		if (listener != null) {
			listener.onComplete();
		}
	}
}
