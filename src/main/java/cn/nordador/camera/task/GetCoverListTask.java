/*
 * Reads all designs from the local database off the UI thread and delivers the resulting Cursor to
 * the callback in a TaskResult tagged "GetCoverListTask".
 */
package cn.nordador.camera.task;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;

public class GetCoverListTask extends AsyncTask<Void, Void, Cursor> {
	private DatabaseHelper db;

	private TaskCallback taskCallback;

	public GetCoverListTask(DatabaseHelper db, TaskCallback taskBack) {
		this.db = db;
		this.taskCallback = taskBack;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		return db.getAllDesign();
	}

	@Override
	protected void onPostExecute(Cursor cur) {
		// The task never closes the cursor, so whoever receives it in the callback owns it.
		if (taskCallback != null) {
			TaskResult taskResulrt = new TaskResult();
			taskResulrt.type = "GetCoverListTask";
			taskResulrt.cursor = cur;
			taskCallback.taskCallback(taskResulrt);
		}
		super.onPostExecute(cur);
	}
}
