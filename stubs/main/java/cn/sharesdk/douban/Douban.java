package cn.sharesdk.douban;

/**
 * Stand-in for ShareSDK's Douban platform class (cn.sharesdk.douban.Douban): its NAME, which
 * ShareSDK.getPlatform takes.
 */
public class Douban {

	public static final String NAME = Douban.class.getSimpleName();
}
