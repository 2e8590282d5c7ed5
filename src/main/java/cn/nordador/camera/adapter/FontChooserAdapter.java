/*
 * Feeds a list of font choices, one sample row per Typeface, and highlights the row whose position
 * equals the static selected index. Position serves as both item and id. Rows are reused through a
 * holder kept in each view's tag. getView stores that tag on every call so that a recycled row can
 * hand it back.
 */
package cn.nordador.camera.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordador.camera.R;

import java.util.ArrayList;

public class FontChooserAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Static, so the value is shared by every instance and outlives any one adapter; the highlight
     * moves only when rows are drawn again.
     */
    public static int selected=0;
	private ArrayList<Typeface> facelist;
	public FontChooserAdapter(Context ctx,ArrayList<Typeface> sfacelist){
		this.facelist=sfacelist;
		this.context=ctx;
        mInflater=LayoutInflater.from(context);
	}
	public int getCount() {
		return facelist.size();
	}

	public Object getItem(int i) {
		return i;
	}

	public long getItemId(int i) {
		return i;
	}

	/**
	 * A new row is inflated only when none is recycled; the typeface, sample text and background
	 * are set for the position on every call, so a recycled row shows its new position's font.
	 */
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view=mInflater.inflate(R.layout.font_chooser_item,null);
            holder.tv= (TextView) view.findViewById(R.id.text_font);
            holder.ll_item = (RelativeLayout) view.findViewById(R.id.ll_item);
        }
        else{
            holder= (ViewHolder) view.getTag();
        }
        if (facelist!=null&&facelist.size()!=0)
        {
        	holder.tv.setTypeface(facelist.get(i));
        }
        // The first twelve positions show a Chinese character as the sample, and later positions
        // show Latin letters.
        if(i<12){
            holder.tv.setText("字");
        }
        else{
        	holder.tv.setText("Aa");
        }
        Log.i("selected", "selected==="+selected);
        // Both branches set the background, so a recycled row never keeps the highlight of the
        // position it last showed.
        if(i==selected){
            holder.ll_item.setBackgroundResource(R.drawable.edit_fontbtn_selected);
        }
        else{
            holder.ll_item.setBackgroundResource(R.drawable.edit_fontbtn);
        }
        view.setTag(holder);
        return view;
	}
    private class ViewHolder{
        RelativeLayout ll_item;
        TextView tv;
    }
}
