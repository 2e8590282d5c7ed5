package cn.nordador.camera.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The editor's cover strip: the same tiles as CoverlistAdapter.
 */
public class EditCoverAdapter extends CoverlistAdapter {

	public EditCoverAdapter(Context context, ArrayList<HashMap<String, String>> pathlist) {
		// Inherits getCount = pathlist.size() + 1, so its last tile opens the material center.
		super(context, pathlist);
	}
}
