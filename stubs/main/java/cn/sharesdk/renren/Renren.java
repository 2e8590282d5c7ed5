package cn.sharesdk.renren;

/**
 * Stand-in for ShareSDK's Renren platform class (cn.sharesdk.renren.Renren): its NAME, which
 * ShareSDK.getPlatform takes.
 */
public class Renren {

	public static final String NAME = Renren.class.getSimpleName();
}
