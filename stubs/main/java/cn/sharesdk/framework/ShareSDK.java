package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK), which is not served here. It hands out
 * the platforms the app names once initSDK has run.
 */
public class ShareSDK {

	private static final String[] PLATFORMS = { SinaWeibo.NAME, TencentWeibo.NAME, Wechat.NAME,
			WechatMoments.NAME, QZone.NAME, Douban.NAME, Renren.NAME };

	private static boolean started = false;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}

	/** null before initSDK or for a platform it does not know */
	public static Platform getPlatform(Context context, String name) {
		if (started) {
			for (String platform : PLATFORMS) {
				if (platform.equals(name)) {
					return new Platform(name);
				}
			}
		}
		return null;
	}
}
