/*
 * Reads the default Strick rows from the local database off the UI thread and delivers the Cursor
 * to the callback tagged "QueryStrickTask".
 */
package cn.nordador.camera.task;

import android.database.Cursor;
import android.os.AsyncTask;

import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;

public class QueryStrickTask extends AsyncTask<Void, Void, Cursor> {

	private DatabaseHelper db;

	private TaskCallback taskCallback;

	public QueryStrickTask(DatabaseHelper db, TaskCallback taskBack) {
		this.db = db;
		this.taskCallback = taskBack;
	}

	@Override
	protected Cursor doInBackground(Void... params) {
		return db.GetDefaultStrick();
	}

	/**
	 * Overrides AsyncTask.onPostExecute without the annotation, since the signature matches. The
	 * cursor is not closed here, so the callback's receiver owns it.
	 */
	protected void onPostExecute(Cursor cur) {
		if (taskCallback != null) {
			TaskResult taskResulrt = new TaskResult();
			taskResulrt.type = "QueryStrickTask";
			taskResulrt.cursor = cur;
			taskCallback.taskCallback(taskResulrt);
		}
		super.onPostExecute(cur);
	}

}
