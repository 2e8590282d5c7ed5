/*
 * Fills a three-column grid of stickers from JSON items, each showing a thumbnail and a status
 * badge. getView sizes a newly inflated square cell. When its position has no cached bitmap, it
 * starts GetHasStrickTask, which checks the default stickers in the database. An absent sticker
 * streams its thumb URL into the SmartImageView; a present one is read by GetBitmapTask from the
 * stored path, either an asset or a file, and cached on success. Cached positions later take their
 * badge from notDownloaded and lastest alone.
 */
package cn.nordador.camera.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sticker grid adapter; it keeps the same per-position bitmap cache and notDownloaded map as
 * the cover grid.
 */
public class GridPaperAdapter extends BaseAdapter {
    private static final String TAG = "GridPaperAdapter";
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<JSONObject> list;
    private BitmapManager bitmapManager;
    private DatabaseHelper db;
    private Map<Integer,Bitmap> bitmaps;
    /**
     * Positions below lastest count as new; absent stickers there show cover3, and the rest hide
     * the badge.
     */
    private int lastest;
    public Map<Integer,Boolean> notDownloaded;

    public GridPaperAdapter(Context context,ArrayList<JSONObject> list,int last) {
        this.context = context;
        mInflater=LayoutInflater.from(context);
        this.list=list;
        lastest=last;
        Log.d(TAG, "几条新的===" + lastest);
        bitmapManager=new BitmapManager();
        db=new DatabaseHelper(context);
        bitmaps=new HashMap<Integer, Bitmap>();
        notDownloaded=new HashMap<Integer, Boolean>();
        // Each position starts with no bitmap and is assumed absent until GetHasStrickTask
        // answers.
        for (int i=0;i<list.size();i++){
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

    public View getView(int i, View convertView, ViewGroup viewGroup) {
        try {
            ViewHolder viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.gv_paper_item,null);
            viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.iv_paper);
            viewHolder.iv_cover_status=(ImageView)convertView.findViewById(R.id.iv_cover_status);
            viewHolder.frameLayout= (FrameLayout) convertView.findViewById(R.id.frameLayout);
            viewHolder.paper_bar= (ProgressBar) convertView.findViewById(R.id.paper_bar);
            // Three square cells across the screen minus 30dp: a 1080px screen at density 3 gives
            // (1080 - 90) / 3 = 330px a side.
            int width = (Util.getScreenWidth(context) - Util.Dp2Px(context,30)) / 3;
            RelativeLayout.LayoutParams mParams=new RelativeLayout.LayoutParams(width,width);
            viewHolder.frameLayout.setLayoutParams(mParams);
            Bitmap bitmap=bitmaps.get(i);
            if(bitmap!=null){
                viewHolder.imageView.setImageBitmap(bitmap);
                boolean notDownloaded=this.notDownloaded.get(i);
                // Badge order: a sticker found in the database gets cover4. A lastest of 99999
                // gives cover3 everywhere; otherwise cover3 appears only below lastest.
                if(!notDownloaded){
                    viewHolder.iv_cover_status.setBackgroundResource(R.drawable.cover4);
                    Log.i(TAG,i+"====notDownloaded==="+notDownloaded);
                }else if(lastest==99999){
                    viewHolder.iv_cover_status.setBackgroundResource(R.drawable.cover3);
                    Log.i(TAG,i+"====111111111111111===");
                }else if(i<lastest){
                    viewHolder.iv_cover_status.setBackgroundResource(R.drawable.cover3);
                    Log.i(TAG,i+"====222222222222222222222===");
                }else{
                    viewHolder.iv_cover_status.setVisibility(View.GONE);
                    Log.i(TAG, i + "====33333333333333333333333===");
                }
            }else{
                // Uncached positions query the database on every getView, and this includes absent
                // stickers shown from a URL, which never enter the cache.
                int id = list.get(i).getInt("id");
                String url = list.get(i).getString("thumb");
                new GetHasStrickTask(id,url,viewHolder,i).execute();
            }

        } catch (JSONException e) {
            // A missing id or thumb, or a non-numeric id, throws JSONException and leaves the cell
            // blank.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * 获取assets图片
     */
    private Bitmap getImageFromAssetsFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            // An asset that cannot be opened yields null, which GetBitmapTask leaves unshown.
            e.printStackTrace();
        }
        return image;
    }

    /**
     * 显示手机上图片
     */
    private Bitmap getBitmap(String path){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //这个isjustdecodebounds很重要
        opts.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, opts);
        //这里一定要将其设置回false，因为之前我们将其设置成了true
        opts.inJustDecodeBounds = false;
        // The sample factor comes from the height only, truncated toward zero: an outHeight of
        // 1000 gives 5, while 150 or an unreadable file gives 0, which is raised to 1 below.
        int widthRatio = (int)(opts.outHeight/200f);
        if (widthRatio <= 0) {
            widthRatio = 1 ;
        }
        opts.inSampleSize = widthRatio;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // A missing or undecodable file gives null, which onPostExecute leaves unshown.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        System.out.println(w+"   "+h);
        // The first decode only supplies w and h. The returned bitmap is a second load of the same
        // file by BitmapManager aimed at that size, and the subsampled one is dropped.
        bitmap = bitmapManager.getSampledBitmap(path,w,h);
        return bitmap;
    }

    /**
     * Built fresh for each cell and given to the tasks, which fill that cell when they finish.
     */
    private class ViewHolder{
        SmartImageView imageView;
        ImageView iv_cover_status;
        FrameLayout frameLayout;
        ProgressBar paper_bar;
    }

    /**
     * Loads a sticker either from a URL or, when fromUrl is false, from an asset or a file path.
     */
    class GetBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * False routes the load through the asset-or-file branch; the only caller shown passes the
         * absent flag, which is false there.
         */
        private boolean fromUrl;
        private String urlorpath;
        private ViewHolder holder;
        private int position;

        public GetBitmapTask(boolean fromUrl, String urlorpath, ViewHolder holder, int position) {
            this.fromUrl = fromUrl;
            this.urlorpath = urlorpath;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            holder.paper_bar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            if(fromUrl){
                bitmap = bitmapManager.getUrlBitmap(urlorpath);
            }else{
                // A path containing pendant is read from the app's assets; any other path is
                // decoded from the file system.
                if (urlorpath.contains("pendant")){
                    bitmap = getImageFromAssetsFile(urlorpath);
                }else{
                    bitmap = getBitmap(urlorpath);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the progress bar spinning and the cache empty, so the next
            // getView for this position starts over.
            if (bitmap!=null) {
                holder.paper_bar.setVisibility(View.INVISIBLE);
                holder.imageView.setImageBitmap(bitmap);
                bitmaps.put(position,bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Asks the database whether the sticker is absent from the default stickers and records the
     * answer in notDownloaded before the UI thread reacts to it.
     */
    class GetHasStrickTask extends AsyncTask<Void, Void, Boolean>{
        private int id;
        private String url;
        private ViewHolder holder;
        private int position;

        public GetHasStrickTask(int id, String url, ViewHolder holder,int position) {
            this.id = id;
            this.url = url;
            this.holder = holder;
            this.position=position;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Written on the background thread, so notDownloaded holds the answer before
            // onPostExecute runs and before any later cached getView reads it.
            boolean result=db.isDefaultStrickAbsent(id);
            notDownloaded.put(position,result);
            return result;
        }

        @Override
        protected void onPostExecute(final Boolean absent) {
            // For absent stickers the badge is set before the thumbnail loads, and onComplete only
            // hides the progress bar.
            if(absent){
                if(position<lastest){
                    holder.iv_cover_status.setBackgroundResource(R.drawable.cover3);
                }else{
                    holder.iv_cover_status.setVisibility(View.GONE);
                }
                holder.paper_bar.setVisibility(View.VISIBLE);
                holder.imageView.setImageUrl(url,new SmartImageTask.OnCompleteListener(){

                    @Override
                    public void onComplete() {
                        holder.paper_bar.setVisibility(View.INVISIBLE);
                    }
                });

            }else{
                holder.iv_cover_status.setBackgroundResource(R.drawable.cover4);
                // The path is looked up on the UI thread, and the bitmap itself is then read in
                // the background by GetBitmapTask.
                String path=db.getDefaultStrickPathById(id);
                Log.d("MaterialCenterActivity", "贴纸在数据库中的路径 "+path);
                new GetBitmapTask(absent, path, holder,position).execute();
            }
            super.onPostExecute(absent);
        }
    }
}
