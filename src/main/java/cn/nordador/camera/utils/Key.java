/*
 * Collects the string keys used to pass values through intents, bundles and hash maps: image path
 * and size, the main design, sticker position and rotation, text styling and placement, return
 * routing, and design and sticker entries. It also holds arrays of pendant asset paths, filter
 * labels and sticker drawable ids. Several constants share one string value, so they name the same
 * entry and are interchangeable.
 */
package cn.nordador.camera.utils;

import cn.nordador.camera.R;

public class Key {
	//从图片机界面传入数据
	public final static String defaultPath = "defaultpath";
	public final static String defaultId = "_id";
	public final static String width = "width";
	public final static String height = "height";
	
	//主图
	public final static String totalid = "totalid";
	/**
	 * Holds the same string as totalname further down, so both constants read and write one entry.
	 */
	public final static String totalName = "totalname";
	public final static String totalImageUrl = "totalimageurl";
	

	//挂件
	public final static String strickPositionX = "strickPositionX";
	public final static String strickPositionY = "strickPositionY";	
	public final static String strickRoate = "strickroate";	

	//文字，全局放置
	public final static String fontname = "fontname";
	public final static String textId="textid";
	public final static String textType="textType";
	public final static String fontsize="fontsize";
	public final static String textaligh = "textaligh";
	public final static String textalpha = "textalpha";
	public final static String textred = "textred";
	public final static String textgreen = "textgreen";
	public final static String textblue = "textblue";
	public final static String textroate = "textroate";
	public final static String textstring = "textstring";
	public final static String textposition_x="textposition_x";
	public final static String textposition_y="textposition_y";

	//相框
	public final static String totalID = "totalid";
	/**
	 * Differs from totalImageUrl only in letter case, and keys are case-sensitive, so the two
	 * never see each other's value; totalID just above, by contrast, has the same string as
	 * totalid.
	 */
	public final static String totalimageUrl = "totalimageUrl";

	
	//回传
	public final static String From = "intentfrom";
	public final static String FromTake = "fromtake";
	public final static String FromPhoto = "fromphoto";	
	public final static String FromCamera = "camera";
	public final static String FromEdit = "EditActivity";
	public final static String EditKey = "editkey";
	
	/*文本标题页的数据*/
	public final static String jsonDesignID ="id";//每个json封装对象的ID号
	public final static String jsonDesignName="name";//每个json封装对象的名字
	public final static String jsonDesignUrl="imgname";//每个json封装对象的图片地址
	//每个挂件的标签页
	public final static String iconPath ="iconpath";		//挂件图标路径
	//标题hashmap的key值
	public final static String designName="designname";//设计的名字
	public final static String designPath="designpath";//设计的本地地址
	public final static String designUrl="designurl";//设计的网络地址
	public final static String designID="designid";
	//挂件Hashmap的key
	public final static String strickID="strickid";
	public final static String strickName="strickName";
	public final static String strickUrl="strickurl";//挂件的网络地址
	public final static String strickPath="strickpath";
	/**
	 * Ten labels indexed by position, entry 0 being the unfiltered original; the array is not
	 * final, so its reference can be replaced at run time.
	 */
	public static String[] filterName = {"原图","森山","亚当斯","\u85e9","川内" , "Lucky" , "Fuji" , "Kodak" , "深夜","艾米丽"};
	/**
	 * Same string as totalName, so this is a second name for that entry.
	 */
	public final static String totalname ="totalname";	//总封面名称
	// 页面显示图标
	public final static String[] icon = {"pendant/pendant001/icon.png",
			"pendant/pendant002/icon.png", "pendant/pendant003/icon.png",
			"pendant/pendant004/icon.png", "pendant/pendant005/icon.png",
			"pendant/pendant006/icon.png", "pendant/pendant007/icon.png",
			"pendant/pendant008/icon.png", "pendant/pendant009/icon.png",
			"pendant/pendant010/icon.png", "pendant/pendant011/icon.png",
			"pendant/pendant012/icon.png", "pendant/pendant013/icon.png",
			"pendant/pendant014/icon.png" };
	// 挂件路径
	public final static String[] strickpath = {
			"pendant/pendant001/pendant.png",
			"pendant/pendant002/pendant.png",
			"pendant/pendant003/pendant.png",
			"pendant/pendant004/pendant.png",
			"pendant/pendant005/pendant.png",
			"pendant/pendant006/pendant.png",
			"pendant/pendant007/pendant.png",
			"pendant/pendant008/pendant.png",
			"pendant/pendant009/pendant.png",
			"pendant/pendant010/pendant.png",
			"pendant/pendant011/pendant.png",
			"pendant/pendant012/pendant.png", 
			"pendant/pendant013/pendant.png",
			"pendant/pendant014/pendant.png"};


	// 函数调用多张大图的数据传递
	public final static String FontFaceName = "fontfacename";
	public final static String FontPosX = "FontPosX";
	public final static String FontPosY = "FontPosY";
	/**
	 * Same string as fontsize in the text group, so both constants address one extra.
	 */
	public final static String FontSize = "fontsize";
	public final static String FontColor = "fontcolor";
	/**
	 * Thirteen drawable resource ids in fixed order, one fewer than the fourteen pendant paths, so
	 * an index valid for those arrays can be out of range here.
	 */
	public static int[] STRICK = {R.drawable.strick_01, R.drawable.strick_02,
			R.drawable.strick_03, R.drawable.strick_04,
			R.drawable.strick_05, R.drawable.strick_06,
			R.drawable.strick_07, R.drawable.strick_08,
			R.drawable.strick_09, R.drawable.strick_10,
			R.drawable.strick_11, R.drawable.strick_12,
			R.drawable.strick_13 };
	

}
