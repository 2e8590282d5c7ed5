package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for ShareSDK's UIHandler (cn.sharesdk.framework.utils.UIHandler): hands a message to a
 * callback on the main thread.
 */
public class UIHandler {

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
	}
}
