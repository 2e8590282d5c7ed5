package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform class (cn.sharesdk.wechat.moments.WechatMoments): its NAME, which
 * ShareSDK.getPlatform takes.
 */
public class WechatMoments {

	public static final String NAME = WechatMoments.class.getSimpleName();
}
