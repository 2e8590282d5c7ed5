/*
 * Binds sticker rows from a Cursor: newView inflates default_strick_item, and bindView decodes the
 * file named in the row's defaultpath column into its ImageView. Rows are reused, so bindView sets
 * the image on every bind, and a file that cannot be decoded leaves a null bitmap.
 */
package cn.nordador.camera.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import cn.nordador.camera.R;

/**
 * 默认贴纸列表：每行显示 defaultpath 指向的贴纸图片
 */
public class DefaultStrickAdapter extends CursorAdapter {
	private LayoutInflater mInflater;

	public DefaultStrickAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.default_strick_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView iv = (ImageView) view.findViewById(R.id.item_image);
		String path = cursor.getString(cursor.getColumnIndex("defaultpath"));
		iv.setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
