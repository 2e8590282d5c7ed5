/*
 * Supplies a grid of filter choices in which each cell shows a preview drawable and the filter
 * name at the same index. The count comes from the name array, and getView inflates a new cell for
 * every position without reusing the recycled view.
 */
package cn.nordador.camera.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nordador.camera.R;

public class FilterGridViewAdapter extends BaseAdapter {
    private static final String TAG = "FilterGridViewAdapter";

    Context mContext;
    String[] filterName=null;
    LayoutInflater mInflater;

   /**
    * Previews in filter order: position i shows drawables[i] beside filterName[i], so the table
    * covers positions 0 to 9.
    */
   int[] drawables={
        R.drawable.fliter0,
        R.drawable.fliter1,
        R.drawable.fliter2,
        R.drawable.fliter3,
        R.drawable.fliter4,
        R.drawable.fliter5,
        R.drawable.fliter6,
        R.drawable.fliter7,
        R.drawable.fliter8,
        R.drawable.fliter9,
    };
    /**
     * filterName must be non-null, since its length is read here and again by getCount.
     */
    public FilterGridViewAdapter(Context c,String[] filterName) {
        mContext = c ;
        mInflater=LayoutInflater.from(mContext);
        this.filterName=filterName;
        Log.d(TAG, "长度："+filterName.length);
    }

    public int getCount() {
        return filterName.length;
    }

    /**
     * Items carry no object or id; cells are told apart only by their position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder=new ViewHolder();
        view=mInflater.inflate(R.layout.gridview_item,null);
        holder.mImg= (ImageView) view.findViewById(R.id.mImage);

        holder.mImg.setImageResource(drawables[i]);

        holder.mText= (TextView) view.findViewById(R.id.filter_text);

        holder.mText.setText(filterName[i]);
        Log.d(TAG, "i-----" + i);
        return view;
    }
    static class ViewHolder{
        public ImageView mImg;
        public TextView mText;
    }
}
