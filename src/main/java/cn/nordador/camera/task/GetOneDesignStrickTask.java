/*
 * First stage of loading one saved design into a MyEditImageView. It starts a shared progress
 * dialog, reads the design's Strick rows from the database in the background, then clears the
 * editor and adds the rows. Next it starts GetOneDesignTextTask with the same id, view, dialog and
 * database. That second stage adds the text rows and stops the dialog, so the dialog stays up
 * across both stages.
 */
package cn.nordador.camera.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.CustomProgressDialog;
import cn.nordador.camera.view.MyEditImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class GetOneDesignStrickTask extends
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
	private DatabaseHelper db;
	private MyEditImageView editImage;
	private Context context;
	private CustomProgressDialog coverProgressDialog;
	private String designid;

	public GetOneDesignStrickTask(Context context, String id,
			MyEditImageView EditImage,
			CustomProgressDialog coverProgressDialog, DatabaseHelper db) {
		this.designid = id;
		this.context = context;
		this.editImage = EditImage;
		this.coverProgressDialog = coverProgressDialog;
		this.db = db;
	}

	@Override
	protected void onPreExecute() {
		Util.startProgressDialog(context, coverProgressDialog, "加载版式");
		super.onPreExecute();
	}

	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
		ArrayList<HashMap<String, String>> stricklist = db
				.GetOneDesignStrick(designid);
		return stricklist;
	}

	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> stricklist) {
		// Clearing first removes whatever the editor held, so the design's items replace the
		// editor's contents rather than join them.
		editImage.clearAll();
		editImage.addPendantStrick(stricklist);
		GetOneDesignTextTask getOneDesignTextTask = new GetOneDesignTextTask(
				context, designid, db, editImage, coverProgressDialog);
		getOneDesignTextTask.execute();
		super.onPostExecute(stricklist);
	}

}
