/*
 * Result holder filled by the network layer: a status string, raw JSON content and parsed
 * recommendation items.
 */
package cn.nordador.camera.net;

import cn.nordador.camera.utils.RecommendModel;

import java.util.ArrayList;
import java.util.List;

public class JsonResultObject {

	public String id;
	public String name;
	public String status;
	public String contentJson;
	public String recommendJson;
	public List<RecommendModel> recommends=new ArrayList<RecommendModel>();
}
