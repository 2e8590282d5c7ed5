package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform class (cn.sharesdk.tencent.qzone.QZone): its NAME, which
 * ShareSDK.getPlatform takes.
 */
public class QZone {

	public static final String NAME = QZone.class.getSimpleName();
}
