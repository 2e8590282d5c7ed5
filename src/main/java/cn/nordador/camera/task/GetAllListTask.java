/*
 * Fetches the full list from the server on a background thread while a progress dialog is up. It
 * then wraps status and JSON in a TaskResult tagged "GetAllList" and hands it to the callback on
 * the UI thread. The callback receives the result even when its status is "Error"; a timeout toast
 * follows in that case.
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

public class GetAllListTask extends AsyncTask<String, String, JsonResultObject> {
	private static final String TAG = "GetAllListTask";
	private TaskCallback taskCallback;
	private CustomProgressDialog customProgressDialog;
	private Context mContext;

	public GetAllListTask(TaskCallback taskCallback, Context context) {
		this.taskCallback = taskCallback;
		this.customProgressDialog = CustomProgressDialog.createDialog(context);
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
		// The params passed to execute are ignored; the request takes no arguments.
		return new NetClient().getAllLists();
	}

	@Override
	protected void onPostExecute(JsonResultObject json) {
		Log.d(TAG, "json====" + json);

		// Dismissed before anything else, so the dialog closes on success, on error and on the
		// no-callback path alike.
		customProgressDialog.dismiss();
		if (taskCallback != null) {
			TaskResult taskResult = new TaskResult();
			taskResult.type = "GetAllList";
			taskResult.status = json.status;
			taskResult.contentJson = json.contentJson;
			taskCallback.taskCallback(taskResult);
			Log.i(TAG, "taskCallback != null");
			// status must be non-null here or equals throws; on "Error" the method returns before
			// super.onPostExecute.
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
