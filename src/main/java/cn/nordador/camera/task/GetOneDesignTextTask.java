/*
 * Second stage of loading one design. It reads the design's text rows in the background, adds them
 * to the editor together with the screen's DisplayMetrics, then stops the progress dialog that
 * GetOneDesignStrickTask started.
 */
package cn.nordador.camera.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.CustomProgressDialog;
import cn.nordador.camera.view.MyEditImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class GetOneDesignTextTask extends
		AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
	private DatabaseHelper db;
	private CustomProgressDialog coverProgressDialog;
	private MyEditImageView editImage;
	private Context context;
	private String designid;

	public GetOneDesignTextTask(Context context, String id, DatabaseHelper db,
			MyEditImageView EditImage,
			CustomProgressDialog coverProgressDialog) {
		this.designid = id;
		this.context = context;
		this.db = db;
		this.editImage = EditImage;
		this.coverProgressDialog = coverProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
		ArrayList<HashMap<String, String>> textlist = db
				.GetOneDesignText(designid);
		return textlist;
	}

	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> textlist) {
		// Display metrics come from the task's context resources and are passed to addPendant
		// along with the rows.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		editImage.addPendant(textlist, dm);
		// Called only after both stages have added their items to the editor.
		editImage.lostAll();
		// This is where the dialog from the first stage ends. If this task is run on its own, it
		// stops a dialog it never started.
		Util.stopProgressDialog(coverProgressDialog);
		super.onPostExecute(textlist);
	}

}
