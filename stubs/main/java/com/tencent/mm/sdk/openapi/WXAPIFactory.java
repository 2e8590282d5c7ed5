/*
 * Gives an IWXAPI that checks only for an installed WeChat package and forwards a send as an
 * ACTION_SEND intent carrying the request's fields.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). The API talks to the
 * WeChat app when the PackageManager has it; without it registering and sending fail.
 */
public class WXAPIFactory {

	private static final String WECHAT_PACKAGE = "com.tencent.mm";

	/**
	 * Unlike WeChat's SDK, this ignores checkSignature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			private String registered;

			@Override
			public boolean registerApp(String id) {
				if (!isWXAppInstalled()) {
					return false;
				}
				registered = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registered == null || !isWXAppInstalled()) {
					return false;
				}
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.putExtra("appId", registered);
				intent.putExtra("transaction", send.transaction);
				intent.putExtra("scene", send.scene);
				intent.putExtra(Intent.EXTRA_SUBJECT, send.message.title);
				intent.putExtra(Intent.EXTRA_TEXT, send.message.description);
				if (send.message.mediaObject instanceof WXImageObject) {
					intent.putExtra("imagePath", ((WXImageObject) send.message.mediaObject).imagePath);
				} else if (send.message.mediaObject instanceof WXWebpageObject) {
					intent.putExtra("webpageUrl", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
				}
				intent.putExtra("thumbData", send.message.thumbData);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
