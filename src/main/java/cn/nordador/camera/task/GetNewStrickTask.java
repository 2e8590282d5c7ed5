/*
 * Requests the Strick list from the server in the background and passes status and JSON to the
 * callback under the tag "GetNewStrickTask", with no progress dialog. It calls the same NetClient
 * method as GetStrickListTask, so only the tag lets a shared callback tell the two results apart.
 */
package cn.nordador.camera.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import cn.nordador.camera.net.JsonResultObject;
import cn.nordador.camera.net.NetClient;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;

public class GetNewStrickTask extends AsyncTask<String, String, JsonResultObject> {
	private static final String TAG = "GetNewStrickTask";
	private TaskCallback taskCallback;
	private Context mContext;

	public GetNewStrickTask(TaskCallback taskCallback, Context context) {
		this.taskCallback = taskCallback;
		mContext = context;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();
	}

	@Override
	protected JsonResultObject doInBackground(String... params) {
		return new NetClient().getAllStrickLists();
	}

	@Override
	protected void onPostExecute(JsonResultObject json) {
		if (taskCallback != null) {
			TaskResult taskResult = new TaskResult();
			taskResult.type = "GetNewStrickTask";
			taskResult.status = json.status;
			taskResult.contentJson = json.contentJson;
			taskCallback.taskCallback(taskResult);
			Log.i(TAG, "taskCallback != null");
			// Checked after the callback runs, so the callback also sees "Error" results. status
			// must be non-null, and the error path skips super.onPostExecute.
			if (taskResult.status.equals("Error")) {
				Toast.makeText(mContext, "连接超时", Toast.LENGTH_LONG).show();
				return;
			}
		} else {
			Toast.makeText(mContext, "服务器出错", Toast.LENGTH_LONG).show();
		}
		super.onPostExecute(json);
	}

}
