/*
 * Fetches one design by the id given to the constructor, with a progress dialog shown while the
 * request runs. It passes status and JSON to the callback under the tag "GetSingleDesignTask". On
 * an "Error" status it shows a timeout toast after the callback has run.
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

public class GetSingleDesignTask extends
		AsyncTask<String, String, JsonResultObject> {
	private static final String TAG = "GetSingleDesignTask";
	private TaskCallback taskCallback;
	private CustomProgressDialog customProgressDialog;
	private Context mContext;
	private String id;

	public GetSingleDesignTask(Context context, String id,
			TaskCallback taskCallback) {
		this.taskCallback = taskCallback;
		mContext = context;
		this.customProgressDialog = CustomProgressDialog
				.createDialog(context);
		this.id = id;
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
		// Uses the id stored by the constructor; execute's params are ignored.
		return new NetClient().getDesignListsById(id);
	}

	@Override
	protected void onPostExecute(JsonResultObject json) {
		if (taskCallback != null) {
			TaskResult taskResult = new TaskResult();
			taskResult.type = "GetSingleDesignTask";
			taskResult.status = json.status;
			taskResult.contentJson = json.contentJson;
			taskCallback.taskCallback(taskResult);
			Log.i(TAG, "taskCallback != null");
			// Reads json.status directly, which is the same value copied into taskResult, so it
			// must be non-null. The dialog is dismissed here because this branch returns before
			// the later dismissal.
			if (json.status.equals("Error")) {
				Toast.makeText(mContext, "连接超时", Toast.LENGTH_LONG).show();
				customProgressDialog.dismiss();
				return;
			}
		} else {
			Toast.makeText(mContext, "服务器出错", Toast.LENGTH_LONG).show();
		}
		// Reached on success and when there is no callback.
		if (customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
		super.onPostExecute(json);
	}

}
