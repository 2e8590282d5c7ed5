package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which is not served
 * here. There is no analytics service: the calls the screens make record nothing.
 */
public class MobclickAgent {

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEventBegin(Context context, String event) {
	}

	public static void onEventEnd(Context context, String event) {
	}
}
