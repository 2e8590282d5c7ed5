/*
 * Lists downloadable covers and stickers in two grids, fetched from the server by list tasks, and
 * downloads the item a user taps. A cover tap runs DownloadCoverTask, which saves the cover image
 * and its row; DownloadInside then fetches that design's elements, writing text elements straight
 * to the database and downloading each sticker element on its own thread. A sticker-grid tap runs
 * DownloadStickTask on a thread. Worker threads report success to mHandler on the main thread,
 * which marks the grid cell as downloaded. All paths share the single progressDialog field, which
 * stopProgressDialog clears.
 */
package cn.nordador.camera.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.adapter.CoverlistAdapter;
import cn.nordador.camera.adapter.GridCoverAdapter;
import cn.nordador.camera.adapter.GridPaperAdapter;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;
import cn.nordador.camera.task.GetAllListTask;
import cn.nordador.camera.task.GetSingleDesignTask;
import cn.nordador.camera.task.GetStrickListTask;
import cn.nordador.camera.utils.SharedPrefsUtil;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 素材中心
 */
public class MaterialCenterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MaterialCenterActivity";
    private GridView gv_paper, gv_cover; // 显示贴纸和封面
    private Context context;
    private Button bt_switch_cover, bt_switch_paper;
    private TextView textView, txt_number;
    private GridCoverAdapter mGridCoverAdapter;
    private GridPaperAdapter mGridPaperAdapter;
    /**
     * Filled by the fetch callbacks in server order, so grid position i maps to element i, and the
     * tap handlers read item fields by that position.
     */
    private ArrayList<JSONObject> Stricklist, Coverlist; // 贴纸列表和封面列表
    private DatabaseHelper db;
    /**
     * Both counts stay 0 until their list fetch returns; onClick shows them in txt_number when
     * switching tabs.
     */
    private int StrickNum = 0; // 贴纸数量
    private int CoverNum = 0; // 封面数量
    /**
     * Only one dialog reference is held; stopProgressDialog nulls it, so later stop calls from
     * other paths do nothing.
     */
    private CustomProgressDialog progressDialog;

    /**
     * Handler message codes: COMPLETES marks a cover grid cell, PAPER_COMPLETES a sticker grid
     * cell, and arg1 carries the grid position.
     */
    static final int COMPLETES = 1;
    static final int PAPER_COMPLETES = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.material);
        context = this;
        // Views must be found before listeners are attached and before setCoverAdapter writes to
        // textView and txt_number; the cover grid loads here, and the sticker grid loads only when
        // its tab is opened.
        initComonpent();
        addListener();
        setCoverAdapter();


    }

    private void initComonpent() {
        gv_paper = (GridView) findViewById(R.id.gv_paper);
        gv_cover = (GridView) findViewById(R.id.gv_cover);
        bt_switch_cover = (Button) findViewById(R.id.bt_switch_cover);
        bt_switch_paper = (Button) findViewById(R.id.bt_switch_paper);
        textView = (TextView) findViewById(R.id.tv_paper_cover);
        txt_number = (TextView) findViewById(R.id.tv_num);

        // These starting backgrounds show the cover tab as selected, matching the state onClick
        // sets for bt_switch_cover.
        bt_switch_paper.setBackgroundResource(R.drawable.switch_paper_btn);
        bt_switch_cover.setBackgroundResource(R.drawable.switch_2_select);

        db = new DatabaseHelper(this); // 数据库初始化
    }

    private void addListener() {
        bt_switch_paper.setOnClickListener(this);
        bt_switch_cover.setOnClickListener(this);

        gv_paper.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 贴纸列表

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int i, long l) {
                try {
                    // Both fields are read before the dialog starts, so a JSONException on a
                    // malformed item skips the download without leaving a dialog open.
                    final String id = Stricklist.get(i).getString("id");
                    final String url = Stricklist.get(i).getString("imgname");

                    // The dialog opens first and closes again at once when offline; otherwise
                    // DownloadStickTask closes it from its finally block.
                    startProgressDialog();
                    if (!Util.isNetworkAvailable(context)) {
                        stopProgressDialog();
                        Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
                    } else {
                        // Runs on a plain thread rather than an AsyncTask, so results come back to
                        // the UI through mHandler and runOnUiThread.
                        Thread thread = new Thread(new DownloadStickTask(context, id, url, i));
                        thread.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gv_cover.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 封面列表

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    final int i, long l) {
                // Each tap makes a new task, and the cover at position i is read in the task
                // constructor, on the main thread.
                new DownloadCoverTask(context, i).execute();
            }
        });

    }

    /**
     * Downloads one cover image and records it, then hands off to DownloadInside for the design's
     * text and sticker elements; the dialog opened in onPreExecute stays up through that second
     * stage.
     */
    class DownloadCoverTask extends AsyncTask<Void, Void, Boolean> {

        private String url;
        private String path;
        private Context context;
        private int i;
        private int designId;
        private String designName;

        public DownloadCoverTask(Context context, int i) {
            this.i = i;
            this.context = context;
            try {
                designId = Coverlist.get(i).getInt("id");
                designName = Coverlist.get(i).getString("name");
                url = Coverlist.get(i).getString("imgname");
                // Only the text after the last slash names the local file; for example, a url
                // ending in covers/a12.png is saved in the cover folder as a12.png.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                path = Util.getSaveCoverPath(context) + fileName;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            startProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean b;
            Util util = new Util();

            try {
                // Runs on the AsyncTask worker thread; the design row is inserted only when the
                // download reports success, and any exception counts as failure.
                boolean result = util.downloadCover(context, url);
                if (result) {
                    ContentValues cv = new ContentValues();
                    cv.put("designid", designId);
                    cv.put("designname", designName);
                    cv.put("designurl", url);
                    cv.put("designpath", path);
                    db.insertDesign(cv);

                }
                b = result;
            } catch (Exception e) {
                e.printStackTrace();
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                // Sets the static changed flag on CoverlistAdapter before the element fetch starts
                // and leaves the dialog open for DownloadInside to close.
                CoverlistAdapter.changed = true;
                DownloadInside(designId, i);
                Log.d(TAG, "调试分割线--0");
            } else {
                // On failure no element fetch is made, so the dialog is closed here.
                stopProgressDialog();
            }
            super.onPostExecute(aBoolean);
        }

    }

    /**
     * Fetches the element list of design id and handles each entry: entries with a tid key are
     * stored as text, and entries with a pid key start a sticker download that later reports
     * COMPLETES for the cover at position. Entries with neither key are ignored.
     */
    private void DownloadInside(int id, final int position) {
        GetSingleDesignTask task = new GetSingleDesignTask(context, "" + id, new TaskCallback() {
            @Override
            public void taskCallback(TaskResult taskResult) {
                if (taskResult.contentJson != null) {
                    try {
                        JSONArray jArray = new JSONArray(taskResult.contentJson);
                        for (int i = 0; i < jArray.length(); i++) {
                            Log.d(TAG, "调试分割线--1");
                            JSONObject object = jArray.getJSONObject(i);
                            // tid is checked first, so an entry carrying both keys is treated as
                            // text.
                            if (object.has("tid")) {
                                DownloadText(object);
                                Log.d(TAG, "调试分割线--2");
                            } else if (object.has("pid")) {
                                DownloadStrick(object, position);
                                Log.d(TAG, "调试分割线--3");
                            }
                        }
                        // Closes the dialog as soon as the loop ends, before the sticker threads
                        // finish; their COMPLETES messages call stopProgressDialog again, which
                        // does nothing once the field is null.
                        stopProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "异常分割线--0————" + e);
                        stopProgressDialog();
                    }

                } else {
                    stopProgressDialog();
                }
            }
        });
        task.execute();
    }

    /**
     * Copies one text element's fields into the text table as strings; getString throws on any
     * missing key, and that aborts the caller's loop.
     */
    private void DownloadText(JSONObject object) throws JSONException {
        ContentValues cv = new ContentValues();
        cv.put("textid", object.getString("tid"));
        cv.put("totalid", object.getString("id"));
        cv.put("totalname", object.getString("name"));
        cv.put("textstring", object.getString("text"));
        cv.put("fontname", object.getString("ff"));
        String rgb = object.getString("color");
        // color must look like rgb(R, G, B) with one space after each comma. For rgb(255, 0, 16),
        // red is chars 4 to 7 = 255, green runs from two past the first comma up to the last comma
        // = 0, and blue runs from two past the last comma to just before the closing parenthesis =
        // 16.
        String red = rgb.substring(4, rgb.indexOf(","));
        String green = rgb.substring(rgb.indexOf(",") + 2, rgb.lastIndexOf(","));
        String blue = rgb.substring(rgb.lastIndexOf(",") + 2, rgb.length() - 1);
        cv.put("textalpha", object.getString("opacity"));
        cv.put("textred", red);
        cv.put("textgreen", green);
        cv.put("textblue", blue);
        cv.put("fontsize", object.getString("fs"));
        cv.put("textroate", object.getString("tRotate"));
        cv.put("textaligh", object.getString("align"));
        cv.put("textType", object.getString("tType"));
        // The parsed floats are discarded; the parse only makes a non-numeric tPos_x or tPos_y
        // throw NumberFormatException before insertText, so no text row is written for that entry.
        Float.valueOf(object.getString("tPos_x")).floatValue();
        cv.put("textposition_x", object.getString("tPos_x"));
        Float.valueOf(object.getString("tPos_y")).floatValue();
        cv.put("textposition_y", object.getString("tPos_y"));

        db.insertText(cv);
    }

    /**
     * Starts one thread per sticker element and returns at once; a missing picName throws
     * JSONException here, from the DownloadDesignStickTask constructor, on the calling thread.
     */
    private void DownloadStrick(JSONObject object, int position) throws JSONException, IOException {
        Thread thread = new Thread(new DownloadDesignStickTask(context, object, position));
        thread.start();

    }

    /**
     * Fetches the sticker list only while mGridPaperAdapter is null, so after the first successful
     * load a tab switch reuses the grid; the offline toast is only a warning, and the fetch is
     * still attempted.
     */
    private void setPaperAdapter() {// 添加贴纸列表中的图片

        if (!Util.isNetworkAvailable(context)) { // 没网络
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        }

        textView.setText("贴纸");
        if (mGridPaperAdapter == null) {
            Stricklist = new ArrayList<JSONObject>();

            GetStrickListTask strickListTask = new GetStrickListTask(new TaskCallback() {
                @Override
                public void taskCallback(TaskResult taskResult) {
                    try {
                        if (taskResult.contentJson != null) {
                            JSONArray array = new JSONArray(taskResult.contentJson);

                            // The previous response is kept in shared preferences under
                            // strick/json, and the value 0 means none is stored.
                            String json = SharedPrefsUtil.getValue(context, "strick", "json", "0");
                            int oldLength = 0;
                            if (!json.equals("0")) {
                                JSONArray list = new JSONArray(json);
                                oldLength = list.length();
                            }
                            // New-item count for the adapter: with 10 stored and 13 fetched,
                            // lastest is 3; with nothing stored, or with fewer fetched than
                            // stored, it stays 99999.
                            int lastest = 99999;
                            if ((oldLength != 0) && (oldLength <= array.length())) {
                                lastest = array.length() - oldLength;// 新的数量
                                Log.d(TAG, "lastest===" + lastest);
                            }

                            // A second fetch started before this one returned fills the same list.
                            Stricklist.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                Stricklist.add(object);
                            }
                            StrickNum = Stricklist.size();
                            txt_number.setText(StrickNum + " pieces");
                            Log.d(TAG, "新贴纸数量===" + lastest);
                            mGridPaperAdapter = new GridPaperAdapter(context, Stricklist, lastest);
                            // A fully transparent selector removes the default highlight on tapped
                            // cells.
                            gv_paper.setSelector(new ColorDrawable(Color.alpha(0)));
                            gv_paper.setAdapter(mGridPaperAdapter);

                            // Saved only after the adapter is built, so the next fetch compares
                            // against this response.
                            SharedPrefsUtil.putValue(context, "strick", "json", taskResult.contentJson);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, this);
            strickListTask.execute();
        }
    }

    /**
     * 添加封面内容
     */
    private void setCoverAdapter() {

        // Called once from onCreate; the offline toast does not stop the fetch attempt.
        if (!Util.isNetworkAvailable(context)) { // 没网络
            Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
        }

        textView.setText("封面");
        // A fresh list is made on every call, while the fetch below runs only when no cover
        // adapter exists yet.
        Coverlist = new ArrayList<>();
        if (mGridCoverAdapter == null) {
            GetAllListTask task = new GetAllListTask(new TaskCallback() {

                @Override
                public void taskCallback(TaskResult taskResult) {
                    try {
                        if (taskResult.contentJson != null) {// 封面
                            JSONArray jArray = new JSONArray(taskResult.contentJson);

                            // Uses the same new-item rule as the sticker list, against the stored
                            // design/json response: 20 stored and 22 fetched gives lastest 2.
                            String json = SharedPrefsUtil.getValue(context, "design", "json", "0");
                            int oldLength = 0;
                            if (!json.equals("0")) {
                                JSONArray list = new JSONArray(json);
                                oldLength = list.length();
                            }

                            int lastest = 99999;
                            if ((oldLength != 0) && (oldLength <= jArray.length())) {
                                lastest = jArray.length() - oldLength;// 新的数量
                                Log.d(TAG, "lastest===" + lastest);
                            }

                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                Coverlist.add(object);
                            }
                            CoverNum = Coverlist.size();
                            Log.d(TAG, "封面数量=====" + CoverNum);
                            txt_number.setText(CoverNum + " pieces");
                            mGridCoverAdapter = new GridCoverAdapter(context, Coverlist,
                                    lastest);

                            gv_cover.setSelector(new ColorDrawable(Color.alpha(0)));
                            gv_cover.setAdapter(mGridCoverAdapter);

                            SharedPrefsUtil.putValue(context, "design", "json", taskResult.contentJson);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, MaterialCenterActivity.this);
            task.execute();


        }
        // Runs right after the fetch starts, so it shows CoverNum as 0 until the callback replaces
        // the text.
        txt_number.setText(CoverNum + " pieces");

    }

    /**
     * 返回右滑退出
     *
     * @param arg
     */
    public void over(View arg) {
        // overridePendingTransition is called right after finish so the right-slide animation
        // applies to this exit.
        MaterialCenterActivity.this.finish();
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_switch_cover:
                gv_cover.setVisibility(View.VISIBLE);
                gv_paper.setVisibility(View.GONE);

                // Each tab shows its own header and count; the sticker fetch callback sets the
                // sticker count on first load.
                textView.setText("封面");
                txt_number.setText(CoverNum + " pieces");
                bt_switch_paper.setBackgroundResource(R.drawable.switch_paper_btn);
                bt_switch_cover.setBackgroundResource(R.drawable.switch_2_select);
                break;
            case R.id.bt_switch_paper:
                gv_cover.setVisibility(View.GONE);
                gv_paper.setVisibility(View.VISIBLE);

                // Shows the stored count, which is 0 before the first load; setPaperAdapter then
                // starts the fetch if needed.
                txt_number.setText(StrickNum + " pieces");
                setPaperAdapter();
                bt_switch_paper.setBackgroundResource(R.drawable.switch_1_select);
                bt_switch_cover.setBackgroundResource(R.drawable.switch_cover_btn);
                break;

            default:
                break;
        }

    }

    private void startProgressDialog() {
        // Builds a new dialog on each call and keeps it in the shared field, so the next
        // stopProgressDialog closes this one.
        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("下载中...");

        progressDialog.show();
    }

    private void stopProgressDialog() {
        // The null check and reset let several completion paths call this for one download without
        // error.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Downloads one sticker-list image on a worker thread, records its local path under the list
     * item's id, and posts PAPER_COMPLETES with the grid position.
     */
    class DownloadStickTask implements Runnable {

        private Context context;
        private String path;
        private String url;
        private String id;
        private boolean result;
        private int position;

        public DownloadStickTask(Context context, String id, String url, int position) {
            this.context = context;
            this.url = url;
            this.id = id;
            this.position = position;
        }

        @Override
        public void run() {
            Util util = new Util();
            try {
                result = util.downloadDefaultStrick(context, url);
                Log.d(TAG, "贴纸下载是否成功：" + result);
                if (result) {
                    // The local name is the url text after its last slash, placed in the default
                    // sticker folder.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    path = Util.getSaveDefaultStrickPath(context) + fileName;
                    ContentValues cv = new ContentValues();
                    cv.put("_id", id);
                    cv.put("defaultpath", path);
                    db.insertDefaultStrick(cv);
                    Log.d(TAG, "贴纸下载插入贴纸数据库：" + path);

                    Message msg = new Message();
                    msg.what = PAPER_COMPLETES;
                    msg.arg1 = position;
                    // mHandler is created with the activity on the main thread, so handleMessage
                    // runs there and may touch the adapter.
                    mHandler.sendMessage(msg);

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed on the UI thread whether or not the download succeeded; on success the
                // handler for PAPER_COMPLETES has closed it already.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopProgressDialog();
                    }
                });
            }
        }

    }

    /**
     * Downloads one sticker element of a cover design and stores its placement fields (rotation,
     * position, size) with the design's id and name; it posts COMPLETES with the cover position
     * and never touches the dialog itself.
     */
    class DownloadDesignStickTask implements Runnable {

        private Context context;
        private String path;
        private String url;
        private JSONObject object;
        private boolean result;
        private int position;

        public DownloadDesignStickTask(Context context, JSONObject object, int position) throws JSONException {
            this.context = context;
            this.url = object.getString("picName");
            Log.d(TAG, "贴纸url：" + url);
            this.object = object;
            this.position = position;
        }

        @Override
        public void run() {
            Util util = new Util();
            try {
                // Any exception, including a missing JSON key after a successful download, is only
                // logged, so no row is written and no message is sent.
                result = util.downloadStrick(context, url);
                if (result) {
                    ContentValues cv = new ContentValues();

                    cv.put("strickid", object.getString("pid"));
                    cv.put("totalid", object.getString("id"));
                    cv.put("totalname", object.getString("name"));
                    cv.put("totalimageurl", object.getString("imgname"));
                    cv.put("strickurl", object.getString("picName"));
                    cv.put("strickroate", object.getString("iRotate"));
                    cv.put("strickPositionX", object.getString("iPos_x"));
                    cv.put("strickPositionY", object.getString("iPos_y"));
                    cv.put("width", object.getString("width"));
                    cv.put("height", object.getString("height"));
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    cv.put("strickName", fileName);
                    path = Util.getSaveStrickPath(context) + fileName;
                    cv.put("strickpath", path);
                    db.insertStrick(cv);

                    Message msg = new Message();
                    msg.what = COMPLETES;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles both completion codes on the main thread: closes any dialog, marks the cell at arg1
     * as downloaded in the matching adapter and redraws the grid. Each successful sticker of a
     * design sends its own COMPLETES, so one design can show several toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COMPLETES:
                    stopProgressDialog();
                    int position = msg.arg1;
                    // Marks that grid position as downloaded and redraws the cover grid.
                    mGridCoverAdapter.notDownloaded.put(position, false);
                    mGridCoverAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                    break;
                case PAPER_COMPLETES:
                    stopProgressDialog();
                    int position_paper = msg.arg1;
                    // The key is the tapped grid position passed in from the sticker list click.
                    mGridPaperAdapter.notDownloaded.put(position_paper, false);
                    mGridPaperAdapter.notifyDataSetChanged();
                    Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The page end and session pause pair with the start calls in onResume for the analytics
        // SDK.
        MobclickAgent.onPageEnd("MaterialCenterActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MaterialCenterActivity");
        MobclickAgent.onResume(this);
    }

}
