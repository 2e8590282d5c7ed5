package cn.nordador.camera.utils;

/**
 * Plain data holder for one recommended item from the feed.
 */
public class RecommendModel{
	public int recommend_id; //编号
	public String recommend_name; //名称
	public String recommend_describe;//描述
	public String recommend_image;//图片
	public String recommend_url;//url
}
