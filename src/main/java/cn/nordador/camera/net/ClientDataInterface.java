/*
 * Declares the network calls that fetch list data, data by id and recommendation data.
 */
package cn.nordador.camera.net;

import android.content.Context;

public interface ClientDataInterface {
	JsonResultObject getAllLists();
	JsonResultObject getAllStrickLists();
	JsonResultObject getDesignListsById(String id);
	String getMoreRecommend(Context context);
}
