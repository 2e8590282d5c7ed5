/*
 * Shows images from URLs through a file cache. DisplayImage runs getBitmap on AsyncTask's shared
 * thread pool and posts the result to a main-thread handler, since views may only be touched
 * there. getBitmap first decodes the cache file named after the URL's hashCode; on a miss or an
 * undecodable file it downloads with LoadImage, writes the bytes into the cache and decodes them.
 * Any failure leaves the view unchanged.
 */
package cn.nordador.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/**
 * 推荐应用图标加载：在后台线程取图(先查缓存，没有再下载并存入缓存)，取到后在主线程显示。
 */
public class RecommendImageLoader {

	private static final String TAG = "RecommendImageLoader";
	private Context context;
	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());

	public RecommendImageLoader(Context context) {
		this.context = context;
		cacheDir = new File(Util.getCacheDir(context) + "recommend/");
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The file name is the decimal hashCode of the URL and may be negative, e.g. "-1234".
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A cache file that fails to decode falls through to a new download, which overwrites
			// it.
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			byte[] data = new LoadImage().downloadResource(context, url, null);
			if (data == null) {
				return null;
			}
			// Creates the cache folder only when something is about to be written into it.
			cacheDir.mkdirs();
			Util.getFileFromBytes(data, file.getPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Log.d(TAG, "下载失败===" + url + " " + e);
			return null;
		}
	}
}
