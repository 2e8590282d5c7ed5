package cn.nordador.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.nordador.camera.R;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.widget.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cover tiles: entry 0 of pathlist is the "no cover" tile, then the stored designs; one more tile
 * at the end opens the material center.
 */
public class CoverlistAdapter extends BaseAdapter {
	/** Set when the stored covers change; the cover strips rebuild their adapter when they see it. */
	public static boolean changed = false;

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> pathlist;
	private BitmapManager bitmapManager;
	private Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();

	public CoverlistAdapter(Context context, ArrayList<HashMap<String, String>> pathlist) {
		this.context = context;
		this.pathlist = pathlist;
		mInflater = LayoutInflater.from(context);
		bitmapManager = new BitmapManager();
	}

	public int getCount() {
		// The extra last position is the material-center tile.
		return pathlist.size() + 1;
	}

	public Object getItem(int position) {
		// The material-center tile has no entry and returns null.
		return position < pathlist.size() ? pathlist.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cover_list_item, parent, false);
		}
		// The background is set on every bind because item views may be recycled.
		convertView.findViewById(R.id.re).setBackgroundResource(R.drawable.cover);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_cover);
		if (position == 0) {
			imageView.setImageResource(R.drawable.cover_default);
		} else if (position == pathlist.size()) {
			imageView.setImageResource(R.drawable.cover_more);
		} else {
			imageView.setImageBitmap(getCover(position));
		}
		return convertView;
	}

	/**
	 * A path without "/" is a drawable id (a built-in design), otherwise a downloaded file.
	 */
	private Bitmap getCover(int position) {
		// Cached by position, so a changed pathlist needs a new adapter. Position 0 never reaches
		// here.
		Bitmap bitmap = bitmaps.get(position);
		if (bitmap == null) {
			String path = pathlist.get(position).get("path");
			if (path.contains("/")) {
				int w = Util.Dp2Px(context, 64);
				// 64 dp wide by 85 dp high, e.g. at density 2 that is 128 x 170 pixels.
				bitmap = bitmapManager.getSampledBitmap(path, w, w * 85 / 64);
			} else {
				// A path without "/" must be numeric, or Integer.valueOf throws.
				BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(Integer.valueOf(path));
				bitmap = bd.getBitmap();
			}
			bitmaps.put(position, bitmap);
		}
		return bitmap;
	}
}
