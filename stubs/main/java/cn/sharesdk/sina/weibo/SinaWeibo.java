package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK's SinaWeibo platform class (cn.sharesdk.sina.weibo.SinaWeibo): its NAME, which
 * ShareSDK.getPlatform takes.
 */
public class SinaWeibo {

	public static final String NAME = SinaWeibo.class.getSimpleName();
}
