package com.xiaomi.market.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Xiaomi market update SDK (com.xiaomi.market.sdk.XiaomiUpdateAgent). A check
 * answers the listener later on the main thread, with the settings in force then. There is no
 * Xiaomi store here, so a check that gets past the network and app checks reports that the server
 * could not be reached.
 */
public class XiaomiUpdateAgent {

	private static final int STATUS_ONLY_WIFI = 2;
	private static final int STATUS_NO_NET = 3;
	private static final int STATUS_FAILED = 4;
	private static final int STATUS_LOCAL_APP_FAILED = 5;

	private static boolean onlyWifi = true;
	private static boolean autoPopup = true;
	private static XiaomiUpdateListener listener;

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = check(context);
				if (listener != null) {
					listener.onUpdateReturned(status, null);
				}
			}
		});
	}

	private static int check(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return STATUS_NO_NET;
		}
		if (onlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI) {
			return STATUS_ONLY_WIFI;
		}
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return STATUS_LOCAL_APP_FAILED;
		}
		// 没有小米商店服务
		return STATUS_FAILED;
	}

	public static void setCheckUpdateOnlyWifi(boolean wifiOnly) {
		onlyWifi = wifiOnly;
	}

	// 只有发现更新时才弹出提示，这里不会发现更新
	public static void setUpdateAutoPopup(boolean popup) {
		autoPopup = popup;
	}

	public static void setUpdateListener(XiaomiUpdateListener updateListener) {
		listener = updateListener;
	}
}
