/*
 * Fetches the Strick list from the server behind a progress dialog and passes status and JSON to
 * the callback under the tag "GetStrickListTask". The request is the same one GetNewStrickTask
 * makes; this task adds the dialog and logs the raw result.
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
import cn.nordador.camera.view.CustomProgressDialog;

public class GetStrickListTask extends
		AsyncTask<String, String, JsonResultObject> {
	private static final String TAG = "GetStrickListTask";
	private TaskCallback taskCallback;
	private CustomProgressDialog customProgressDialog;
	private Context mContext;

	public GetStrickListTask(TaskCallback taskCallback, Context context) {
		this.taskCallback = taskCallback;
		this.customProgressDialog = CustomProgressDialog
				.createDialog(context);
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		if (!customProgressDialog.isShowing()) {
			customProgressDialog.setMessage("加载中...");
			customProgressDialog.show();
		}
		super.onPreExecute();
	}

	@Override
	protected JsonResultObject doInBackground(String... params) {
		// execute's params are ignored.
		return new NetClient().getAllStrickLists();
	}

	@Override
	protected void onPostExecute(JsonResultObject json) {
		Log.d(TAG, "json====" + json);
		if (taskCallback != null) {
			TaskResult taskResult = new TaskResult();
			taskResult.type = "GetStrickListTask";
			taskResult.status = json.status;
			taskResult.contentJson = json.contentJson;
			taskCallback.taskCallback(taskResult);
			Log.i(TAG, "taskCallback != null");
			// The callback has already run with the result, and status must be non-null. The error
			// branch dismisses the dialog itself because it returns before the later check, and it
			// also skips super.onPostExecute.
			if (taskResult.status.equals("Error")) {
				Toast.makeText(mContext, "连接超时", Toast.LENGTH_LONG).show();
				customProgressDialog.dismiss();
				return;
			}
		} else {
			Toast.makeText(mContext, "服务器出错", Toast.LENGTH_LONG).show();
		}
		// Covers both the success path and the no-callback path.
		if (customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		super.onPostExecute(json);
	}
}
