/*
 * Turns response text into a JsonResultObject: one path keeps the raw text as contentJson, and the
 * other reads a JSON array of recommendation entries into RecommendModel items.
 */
package cn.nordador.camera.net;

import android.util.Log;

import cn.nordador.camera.utils.RecommendModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonParse {
	private static final String TAG = "BaseJsonParse";

	public static JsonResultObject jsonParseAllList(String data) {
		JsonResultObject object = new JsonResultObject();
		object.contentJson = data;
		return object;
	}

	/**
	 * Expects an object whose "value" array holds entries with app_flag, title, description,
	 * andriod_url and image. A JSONException, such as a missing key, ends the loop and returns the
	 * items added so far; the result is never null.
	 */
	public static JsonResultObject jsonParseRecommend(String data) {
		JsonResultObject object = new JsonResultObject();
		try {
			JSONObject root = new JSONObject(data);
			JSONArray jsonArray = root.getJSONArray("value");
			if (jsonArray.length()>0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
					RecommendModel recommend = new RecommendModel();
					recommend.recommend_id = jsonObject.getInt("app_flag");
					recommend.recommend_name = jsonObject.getString("title");
					recommend.recommend_describe = jsonObject.getString("description");
					recommend.recommend_url = jsonObject.getString("andriod_url");
					recommend.recommend_image=jsonObject.getString("image");
					object.recommends.add(recommend);
					// Only entries with app_flag 7 are logged.
					if (jsonObject.getInt("app_flag")==7) {
						Log.d(TAG, "推荐==id===" + recommend.recommend_id + ":"
								+ "title===" + recommend.recommend_name + "==="
								+ "url===" + recommend.recommend_url+"=="+"icon=="+recommend.recommend_image);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
