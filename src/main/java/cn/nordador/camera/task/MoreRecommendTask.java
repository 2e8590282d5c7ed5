/*
 * Fetches recommendations in the background and passes them to the callback in a TaskResult tagged
 * "MoreRecommendTask".
 */
package cn.nordador.camera.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.nordador.camera.net.JsonResultObject;
import cn.nordador.camera.net.NetClient;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;

public class MoreRecommendTask extends AsyncTask<String, String, JsonResultObject>{

	private TaskCallback taskCallback;
	private Context context;
	
	public MoreRecommendTask(Context context,TaskCallback taskCallback) {
		this.taskCallback = taskCallback;
		this.context = context;
	}
	
	@Override
	protected JsonResultObject doInBackground(String... params) {
		
		// A fresh JsonResultObject receives only recommendJson; its status and contentJson are not
		// set here, so only recommendJson is copied into the TaskResult.
		JsonResultObject json = new  JsonResultObject();
		NetClient nc = new NetClient();
		json.recommendJson = nc.getMoreRecommend(context);
		return json;
	}
	
	@Override
	protected void onPostExecute(JsonResultObject json) {
		// Unlike the list tasks, there is no status check or toast here.
		super.onPostExecute(json);
		if (taskCallback != null) {
			TaskResult taskResult = new TaskResult();
			taskResult.type = "MoreRecommendTask";
			taskResult.recommendJson = json.recommendJson;
			taskCallback.taskCallback(taskResult);
		}
	}
}
