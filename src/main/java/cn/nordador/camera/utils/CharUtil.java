/*
 * Holds shared constants: intent and preference key strings, remote JSON endpoints for album
 * lists, stickers and single items, a fixed temporary image location, and a list of font face
 * names.
 */
package cn.nordador.camera.utils;

public class CharUtil {
	public final static String SHARE = "widget";
	public static final String PHOTO_PATH = "photo_path";
	public static final String IS_CAMERA_FACING_FRONT = "is_front_camera";
	public static final String PHOTO_SOURCES = "from";
	public static final String Cover_Theme ="theme";//确定进入图片不同界面的主题
	public static final String COVER_POSITION="cover_position";
	public static String allurl = "http://special.photo-app.example/album/appjson2.php?flag=0";
	public static String strickurl = "http://special.photo-app.example/album/appjson4.php";
	/**
	 * Ends in an open id parameter, so callers append the item id directly to this string.
	 */
	public static String singleurl = "http://special.photo-app.example/album/appjson3.php?id=";
	public final static String IMAGE_FILE_LOCATION = "file:///sdcard/CoverCam/temppic.jpg";
	/**
	 * Twenty face names; any code that picks a face by array position depends on this order, so
	 * inserting an entry shifts every later index.
	 */
	public static final String[] font = {"FZFengYaSongS-GB",
			"FZ_PinYin01",
			"FZBeiWeiKaiShu-S19",
			"FZCuHuoyi-M25",
			"FZJianTiS-R-GB",
			"FZLanTingHei-H-GBK",
			"FZLanTingHei-UL-GBK",
			"FZMeiHei-M07",
			"FZShouJinShu-S10",
			"FZTieJinLiShu-S17",
			"FZYingBiXingShu-S16",
			"FZZongYi-M05", 
			"1942 report",
			"Bellerose",
			"ChopinScript",
			"Jenna Sue",
			"Old London Alternate",
			"Print Dashed",
			"Prisma",
			"Stencil Std"};
	public static final String POS="filterpos";

}
