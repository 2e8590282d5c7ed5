/*
 * Shows a full-screen "more" screen that links to the material, about, help and feedback screens,
 * and fills a list with recommendation rows fetched in the background. onCreate starts two tasks.
 * MoreRecommendTask reports back through taskCallback on this activity, which parses the JSON into
 * models and inflates one row per eligible model into linear_more. GetNewStrickTask compares the
 * length of the server list with a locally stored list to show or hide the new badge. The close
 * button and the back key both finish with the same top animation, and onDestroy reopens
 * CameraPreview when the caller marked itself as "camera".
 */
package cn.nordador.camera.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.net.BaseJsonParse;
import cn.nordador.camera.net.JsonResultObject;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;
import cn.nordador.camera.task.GetNewStrickTask;
import cn.nordador.camera.task.MoreRecommendTask;
import cn.nordador.camera.utils.RecommendImageLoader;
import cn.nordador.camera.utils.RecommendModel;
import cn.nordador.camera.utils.SharedPrefsUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 更多activity
 */


public class SettingActivity extends Activity implements TaskCallback{

    private static final String TAG = "SettingActivity";

    private Context context;

    private LinearLayout linear_more;

    private RecommendImageLoader imageLoader;

    /**
     * A recommendation whose id equals this value gets no row: an entry with recommend_id 7 is
     * skipped in parseJson.
     */
    private int app_flag = 7;

    /**
     * getFrom overwrites this with the "intentfrom" extra, which may be null; onDestroy compares
     * it as "camera".equals(intentFrom), so a null value just means no camera relaunch.
     */
    private String intentFrom = "edit";

    private ImageView iv_new;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws,
        // so these two calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.setting);
        init();
        // context is assigned before the image loader and both tasks are created, because each of
        // them receives it; init and getFrom do not use it.
        context = this;

        //获取从哪进入
        getFrom();

        linear_more = (LinearLayout) findViewById(R.id.linear_more);
        // The loader must exist before any recommendation result arrives, because setData calls it
        // for every row with an image.
        imageLoader = new RecommendImageLoader(context);

        // 获取推荐信息
        MoreRecommendTask task = new MoreRecommendTask(context, this);
        // The result comes back through taskCallback on this activity, which was passed as the
        // callback.
        task.execute();

        //检测是否有新的封面币
        QueryIsNew();
    }

    private void init() {
        iv_new = (ImageView)findViewById(R.id.iv_new);

            // The badge starts visible; QueryIsNew hides it only when the stored and server counts
            // match.
            iv_new.setVisibility(View.VISIBLE);


    }

    /**
     * 获取是否是从拍照界面而来
     * */
    private void getFrom() {
        intentFrom = getIntent().getStringExtra("intentfrom");
        Log.d(TAG, "from==getFrom===" + intentFrom);
    }

    public void over(View v){
        finish();
        // Calling overridePendingTransition right after finish applies this slide-out as the exit
        // animation.
        overridePendingTransition(R.anim.anim_top_in, R.anim.anim_top_out);
    }


    public void material(View v){
        startActivity(new Intent(this,MaterialCenterActivity.class));
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    // 关于我们
    public void about(View v){
        startActivity(new Intent(this,AboutActivity.class));
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    //使用帮助
    public void help(View v){
        startActivity(new Intent(this,HelpActivity.class));
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    public void question(View v){
        // Opens the feedback conversation screen of the feedback library.
        Intent intent = new Intent(context,ConversationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to over so it plays the same exit animation as the close button;
        // returning true consumes the event.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            over(null);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /** 获取json */
    @Override
    public void taskCallback(TaskResult taskResult) {
        // A null result is ignored silently, while a result whose recommendJson is null shows the
        // network error toast.
        if (taskResult != null) {
            String json = taskResult.recommendJson;
            Log.i("json", "json===-=-=-=" + json);
            if (json != null) {
                JsonResultObject jsonResultObject = BaseJsonParse.jsonParseRecommend(json);
                // parseJson tolerates a null or empty list and then adds no rows.
                parseJson(jsonResultObject.recommends);
            } else {
                Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** 解析json */
    public void parseJson(List<RecommendModel> recommendlists) {
        if (recommendlists != null && recommendlists.size() > 0) {

            for (int i = 0; i < recommendlists.size(); i++) {
                RecommendModel model = recommendlists.get(i);
                Log.i(TAG, "id===" + model.recommend_id);
                Log.i(TAG, "name===" + model.recommend_name);
                Log.i(TAG, "decribe===" + model.recommend_describe);
                Log.i(TAG, "url===" + model.recommend_url);
                Log.i(TAG, "image===" + model.recommend_image);
                // Entries without a URL, including those whose URL is the literal text "null", get
                // no row because the row's only action is opening that URL.
                if (model.recommend_url != null && !model.recommend_url.equals("null")) {
                    if (model.recommend_id != app_flag) {
                        setData(model);
                    }
                }
            }
        }
    }

    /** 加载数据到列表 */
    public void setData(final RecommendModel model) {

        // Inflated with no parent, so the root layout attributes of the item XML are not applied,
        // and addView below gives the row default parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.more_listitem, null);

        TextView more_title = (TextView) view.findViewById(R.id.recommend_name);
        ImageView more_icon = (ImageView) view.findViewById(R.id.recommend_image);
        TextView more_describe = (TextView) view.findViewById(R.id.recommend_des);

        more_title.setText(model.recommend_name);
        Log.d(TAG,"标题======="+model.recommend_name);
        more_describe.setText(model.recommend_describe);

        String image = model.recommend_image;

        Log.i(TAG, "image====" + image);
        // With no image URL the icon keeps whatever the item layout defines.
        if (image != null) {
            Log.i(TAG, "111111");
            imageLoader.DisplayImage(image, more_icon);

            Log.i(TAG, "2222222");
        } else {
            Log.i(TAG, "3333333333333");
        }

        // model is captured as final so each row opens its own URL.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = model.recommend_url;
                //跳转到指定地址,而不是跳转到应用了
                openBrowser(url);

            }
        });

        linear_more.addView(view);
    }

    /**
     * 跳转到其他APP
     */
    private void OpenApp(ComponentName componetName, String link) {
        try {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.setComponent(componetName);
            context.startActivity(intent);

        } catch (Exception e) {
            openBrowser(link);
        }
    }

    /**
     * 当没有应用时，跳转到指定地址,而不是跳转到应用了
     *
     * @param weburl
     */
    private void openBrowser(String weburl) {
        Uri uri = Uri.parse(weburl);
        // A plain VIEW intent lets the system choose the app, typically a browser, that handles
        // the URI.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);

    }

    /***
     * 检测是否有新素材，更新提示图标
     */
    private void QueryIsNew(){
         /** 查询封面币数量 */
        GetNewStrickTask getNewStrickTask = new GetNewStrickTask(new TaskCallback() {

            @Override
            public void taskCallback(TaskResult taskResult) {
                try {
                    // A null contentJson leaves the badge as it is.
                    if (taskResult.contentJson != null) {
                        JSONArray jsonArray = new JSONArray(taskResult.contentJson);
                        // The "0" argument is the marker for "nothing stored yet", tested on the
                        // next lines.
                        String json = SharedPrefsUtil.getValue(context, "strick", "json", "0");

                        int num = 0;
                        if (!json.equals("0")) {
                            JSONArray localJsonArray = new JSONArray(json);
                            num = localJsonArray.length();
                        }

                        // The badge only changes when a local list exists and is not longer than
                        // the server list. Example: server 12 and local 10 give lastest 2, so the
                        // badge is shown. Server 10 and local 10 give 0, so it is hidden. A local
                        // count of 0, or one above the server count, leaves the badge visible from
                        // init.
                        if (num != 0&& num<=jsonArray.length()) {
                            int lastest = jsonArray.length() - num;
                            Log.d(TAG,  "lastest===" + lastest);
                            if (lastest == 0) {
                                iv_new.setVisibility(View.GONE);
                            } else {
                                iv_new.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON in either array ends up here and leaves the badge unchanged.
                    e.printStackTrace();
                }
            }
        }, this);
        // The activity itself is passed as the task's second argument, after the anonymous
        // callback.
        getNewStrickTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page end is recorded before the session pause, mirroring the
        // start-then-resume order in onResume.
        MobclickAgent.onPageEnd("SettingActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SettingActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The caller is reopened when the caller was the camera screen, so leaving this screen
        // returns there.
        if("camera".equals(intentFrom)){
            Intent intent = new Intent(this, CameraPreview.class);
            startActivity(intent);
        }
        super.onDestroy();
    }
}
