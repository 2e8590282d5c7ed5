/*
 * Fills a two-column grid of cover designs from JSON items, showing each cover's image and a
 * status badge. getView sizes a freshly inflated cell. When the position has no cached bitmap, it
 * starts IsExistTask, which asks the database whether the cover is absent. A present cover is
 * loaded from its stored design path by PathTask, which caches the bitmap; an absent one streams
 * its imgname URL into the SmartImageView. Once a bitmap is cached, later getView calls pick the
 * badge from notDownloaded and lastest without touching the database.
 */
package cn.nordador.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.nordador.camera.R;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.smartview.SmartImageTask;
import cn.nordador.camera.smartview.SmartImageView;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.widget.BitmapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cover grid adapter; bitmaps caches each loaded image by position and notDownloaded records per
 * position whether the database reports the cover as absent, both preset to null and true for
 * every index.
 */
public class GridCoverAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> list;
    private static final String TAG = "GridCoverAdapter";
    private BitmapManager bitmapManager;
    private DatabaseHelper db;
    private Map<Integer,Bitmap> bitmaps;
    public Map<Integer,Boolean> notDownloaded;
    /**
     * Positions below lastest count as new: absent covers there get the cover3 badge, and those at
     * or past it hide the badge.
     */
    private int lastest;
    public GridCoverAdapter(Context context,ArrayList<JSONObject> list,int lastest){
        this.context=context;
        this.lastest=lastest;
        mInflater=LayoutInflater.from(context);
        this.list=list;
        bitmapManager=new BitmapManager();
        db=new DatabaseHelper(context);
        bitmaps=new HashMap<Integer,Bitmap>();
        notDownloaded=new HashMap<Integer, Boolean>();
        // The maps cover only the positions the list holds when the adapter is built.
        for(int i=0;i<list.size();i++){
            bitmaps.put(i,null);
            notDownloaded.put(i,true);
        }
    }
    public int getCount() {
        return list.size();
    }

    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * No recycled view is reused; each call inflates and sizes a new cell, so all of its state
     * must come from the maps or a task.
     */
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            ViewHolder viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.gv_cover_item,null);
            viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.iv_status=(ImageView)convertView.findViewById(R.id.iv_cover_status);
            viewHolder.cover_frameLayout= (FrameLayout) convertView.findViewById(R.id.cover_frameLayout);
            viewHolder.cover_frameLayout2= (FrameLayout) convertView.findViewById(R.id.cover_frameLayout2);
            // Two columns across the screen minus 20dp, with a 64:85 aspect: a 1080px screen at
            // density 3 gives (1080 - 60) / 2 = 510 wide and 510 * 85 / 64 = 677 high.
            int width = (Util.getScreenWidth(context) - Util.Dp2Px(context,20)) / 2;
            int height=width*85/64;
            RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(width,height);
            viewHolder.cover_frameLayout.setLayoutParams(mParams);
            viewHolder.cover_frameLayout2.setLayoutParams(mParams);
            viewHolder.progressBar= (ProgressBar) convertView.findViewById(R.id.paper_bar);
            if (list.get(i).has("id")&&list.get(i).has("imgname"))
            {

                viewHolder.imageView.setTag(list.get(i).get("imgname"));
                int id=list.get(i).getInt("id");
                Bitmap bitmap=bitmaps.get(i);
                // With no cached bitmap, the cell stays blank and badge-less until IsExistTask
                // decides both.
                if(bitmap==null){
                    new IsExistTask(id,viewHolder,i).execute();
                }else{
                    viewHolder.imageView.setImageBitmap(bitmap);
                    boolean notDownloaded=this.notDownloaded.get(i);

                    // Badge order: a cover found in the database gets cover4. Otherwise a lastest
                    // of 99999 gives cover3 to every position, and any other value gives cover3
                    // only below lastest and hides the badge elsewhere.
                    if(!notDownloaded){
                        viewHolder.iv_status.setBackgroundResource(R.drawable.cover4);
                        Log.i(TAG,i+"====notDownloaded==="+notDownloaded);
                    }else if(lastest==99999){
                        viewHolder.iv_status.setBackgroundResource(R.drawable.cover3);
                        Log.i(TAG,i+"====111111111111111===");
                    }else if(i<lastest){
                        viewHolder.iv_status.setBackgroundResource(R.drawable.cover3);
                        Log.i(TAG,i+"====2222222222222222===");
                    }else{
                        viewHolder.iv_status.setVisibility(View.GONE);
                        Log.i(TAG,i+"====33333333333333333333===");
                    }
                }

            }

        } catch (JSONException e) {
            // A JSONException, such as from a non-numeric id, returns the inflated cell with no
            // image or badge.
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Built fresh for each cell and handed to the tasks, which update that cell's views when they
     * finish.
     */
    private class ViewHolder{
        SmartImageView imageView;
        ImageView iv_status;
        FrameLayout cover_frameLayout;
        FrameLayout cover_frameLayout2;
        ProgressBar progressBar;
    }

    /**
     * Loads a cover from a stored design path and caches it under its position, which is what lets
     * getView skip the database next time.
     */
    class PathTask extends AsyncTask<Void, Void, Bitmap> {
        String path;
        ViewHolder holder;
        int position;
        public PathTask(String path, ViewHolder holder, int position) {
            this.path = path;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // Reads the view's current size for sampling. A path with no slash is instead parsed
            // as a drawable resource id, and Integer.valueOf throws NumberFormatException if it is
            // not a number.
            int w=holder.imageView.getWidth();
            int h=holder.imageView.getHeight();
            Bitmap bitmap;
            if (path.contains("/")){
                bitmap=bitmapManager.getSampledBitmap(path,w,h);
            }else{
                BitmapDrawable bd = (BitmapDrawable)context.getResources().getDrawable(Integer.valueOf(path));
                bitmap = bd.getBitmap();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            holder.imageView.setImageBitmap(bitmap);
            holder.iv_status.setBackgroundResource(R.drawable.cover4);
            bitmaps.put(position,bitmap);
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Downloads a cover bitmap through BitmapManager while the progress bar is shown, then caches
     * it and sets the cover3 badge.
     */
    class UrlTask extends AsyncTask<Void, Void, Bitmap>{
        String url;
        ViewHolder holder;
        int position;

        public UrlTask(String url, ViewHolder holder, int position) {
            this.url = url;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            holder.progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            return bitmapManager.getUrlBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            holder.imageView.setImageBitmap(bitmap);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.iv_status.setBackgroundResource(R.drawable.cover3);
            bitmaps.put(position,bitmap);
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Asks the database whether the cover is absent and records the answer in notDownloaded,
     * which getView later reads once a bitmap is cached.
     */
    class IsExistTask extends AsyncTask<Void, Void, Boolean>{
        int id;
        int pos;
        ViewHolder holder;

        public IsExistTask(int id, ViewHolder holder, int pos) {
            this.id = id;
            this.pos = pos;
            this.holder = holder;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // notDownloaded is written here, on the background thread, so it is filled before
            // onPostExecute runs.
            boolean result=db.isCoverAbsent(id);
            notDownloaded.put(pos,result);
            Log.i(TAG,"====result==="+result);
            Log.i(TAG,"====pos==="+pos);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result means the cover is present in the database.
            if(!result){
                holder.iv_status.setBackgroundResource(R.drawable.cover4);
                // Present: the image is rebuilt from the design path stored for this id.
                String path=db.getDesignPathById(id);
                new PathTask(path,holder,pos).execute();
            }else{
                try {
                    String url=list.get(pos).getString("imgname");
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Absent: the image loads through SmartImageView, which does not fill the
                    // bitmaps cache, so this position is looked up again on each getView.
                    holder.imageView.setImageUrl(url, new SmartImageTask.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            // Setting the background here does not undo the GONE set below, so
                            // positions at or past lastest keep the badge hidden after the load.
                            holder.iv_status.setBackgroundResource(R.drawable.cover3);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs as soon as the load starts, before onComplete, so new positions show cover3
                // at once.
                if(pos<lastest){
                    holder.iv_status.setBackgroundResource(R.drawable.cover3);
                }else{
                    holder.iv_status.setVisibility(View.GONE);
                }
            }
            super.onPostExecute(result);
        }
    }
}
