/*
 * Shows a cover image and shares it to social platforms through ShareSDK. The image is handed over
 * through the static Pic.bitmap. onCreate binds views and listeners, reads the theme extra and
 * initialises the SDK. A runnable posted to share_layout runs after layout, so heights are known:
 * it takes a private copy of the static bitmap, releases the original and sizes the preview views
 * to fit. Each share renders share_linear to a bitmap, saves it once into coverpath (reused for
 * later shares) and hands that path to the chosen platform. On success, message 1 is posted back
 * to handleMessage for a toast. "Continue" broadcasts a finish action and returns to
 * CameraPreview; back and cancel just finish, and both paths recycle the bitmap.
 */
package cn.nordador.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.bean.Pic;
import cn.nordador.camera.utils.ImageUtil;
import cn.nordador.camera.utils.ShareToWechat;
import cn.nordador.camera.utils.Util;
import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/*
主要：分享界面
 */
public class ShareActivity extends Activity implements Handler.Callback,View.OnClickListener {

    private static final String TAG = "ShareActivity";

    private Button share_back,share_continue;

    private Context context;

    private ImageView share_image;

    private ImageView share_pic;

    private ImageButton  ib_sina,ib_qzone,ib_renren,ib_douban,ib_wechat,ib_tengx,ib_circle;

    private Bitmap bitmap;

    /**
     * Only the presence of this extra decides whether Pic.bitmap is read; the pixels themselves
     * never come from this path in the posted runnable.
     */
    private String path;

    /**
     * Computed in the posted runnable from the screen width and the bitmap's aspect ratio, then
     * applied to share_image and share_image_temp.
     */
    private int layoutHeight,layoutWidth;
    private RelativeLayout share_image_size,share_image_size_temp;
    private ImageView share_image_temp;
    private RelativeLayout share_layout;


    private String theme  = "default";
    private LinearLayout share_linear;
    private RelativeLayout share_relative,share_relative2;


    /**
     * Used as the share text for every ShareSDK platform.
     */
    private  String shareContent = "我刚刚用#封面相机#制作了一张杂志封面，快来和我一起上封面吧，下载地址：安卓版 https://play.google.com/store/apps/details?id=cn.nordador.camera  苹果版  https://itunes.apple.com/us/app/feng-mian-xiang-ji/id702709944?mt=8";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_save);
        initComonpent();
        addListener();
        GetTheme();

        // The SDK is initialised here, before any button can trigger ShareByShareSDK, and stopped
        // in onDestroy.
        ShareSDK.initSDK (this);
    }

    /** 获取主题 */
    private void GetTheme(){
         Intent intent = getIntent () ;
         theme = intent.getExtras ().getString ( "theme" );
    }

    private void initComonpent() {
        context = this;

        ib_sina = (ImageButton) findViewById(R.id.ib_sina);
        ib_qzone = (ImageButton) findViewById(R.id.ib_qzone);
        ib_renren = (ImageButton) findViewById(R.id.ib_renren);
        ib_douban = (ImageButton) findViewById(R.id.ib_douban);
        ib_wechat = (ImageButton) findViewById(R.id.ib_wechat);
        ib_tengx = (ImageButton) findViewById(R.id.ib_tengx);
        ib_circle = (ImageButton) findViewById(R.id.ib_circle);


        share_back = (Button) findViewById(R.id.share_back);
        share_continue = (Button) findViewById(R.id.share_continue);

        share_continue.setOnClickListener(this);
        share_back.setOnClickListener(this);

        share_image = (ImageView) findViewById(R.id.share_image);

        share_pic = (ImageView) findViewById(R.id.share_pic);

        share_linear = (LinearLayout) findViewById(R.id.share_linear_bimap);

        share_image_temp = (ImageView)findViewById(R.id.share_image_temp);
        share_image_size = (RelativeLayout) findViewById(R.id.share_image_size);
        share_image_size_temp = (RelativeLayout) findViewById(R.id.share_image_size_temp);
        share_layout = (RelativeLayout) findViewById(R.id.share_layout);

        // post defers this until after the first layout pass, so share_layout.getHeight returns
        // the measured height instead of 0.
        share_layout.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int margin = Util.Dp2Px (context,40);
                int viewHeight = share_layout.getHeight();
                // Available width is the screen width minus the Util.Dp2Px(context,40) margin; for
                // example 1080 minus 120 gives 960.
                layoutWidth = Util.getScreenWidth (context) - margin ;

                Intent intent = getIntent ();

                Bundle bundle = intent.getExtras ();
                if(bundle!=null){
                    path = bundle.getString ( "bitmap" );
                    Log.d ( TAG,"传来的路径=="+path );
                }

                if(path!=null){
                    // If the caller sent a path but the static bitmap is already gone, the screen
                    // shows a timeout toast and closes; return keeps the code below from reading
                    // null.
                    if(Pic.bitmap==null){
                        Toast.makeText ( context,"超时",Toast.LENGTH_SHORT ).show ();
                        finish ();
                        return;
                    }

                    // A copy is taken before the shared original is recycled and the static field
                    // cleared, so from here on this activity owns the only bitmap.
                    bitmap = Pic.bitmap.copy ( Bitmap.Config.ARGB_8888 , false );
                    if(!Pic.bitmap.isRecycled ()){
                        Pic.bitmap.recycle ();
                    }
                    Pic.bitmap = null;

                }

                if (bitmap != null) {
                    // share_pic shows a rescaled copy from getBitmap(Bitmap), while the two large
                    // previews show the bitmap itself.
                    share_pic.setImageBitmap (  getBitmap ( bitmap ) );

                    share_image.setImageBitmap ( bitmap );
                    share_image_temp.setImageBitmap ( bitmap );


                    Util.showLog (TAG, "bitmap=www==" + bitmap.getWidth ());
                    Util.showLog (TAG,"bitmap=hhh==" + bitmap.getHeight ());

                    int w = bitmap.getWidth ();
                    int h = bitmap.getHeight ();


                    // The image is first fitted to the width. With layoutWidth 960 and an 800x1200
                    // bitmap the height is 960*1200/800 = 1440. If that exceeds viewHeight, say
                    // 1200, the height becomes 1200 minus the 60dp value (180 at that scale) =
                    // 1020, and the width becomes 1020*800/1200 = 680. Integer division truncates
                    // both results.
                    layoutHeight = layoutWidth*h/w ;

                    Util.showLog (TAG,"layoutHeight==" +layoutHeight);
                    Util.showLog (TAG,"layoutWidth==" +layoutWidth);


                     if(layoutHeight>viewHeight){

                         layoutHeight =viewHeight - Util.Dp2Px ( context,60 );

                         layoutWidth = layoutHeight*w/h ;

                         Util.showLog (TAG,"layoutHeight>viewHeight==");

                         Util.showLog (TAG,"1111layoutHeight==" +layoutHeight);
                         Util.showLog (TAG,"1111layoutWidth==" +layoutWidth);

                     }

                    // The same params object is given to both image views so they always share one
                    // size.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (layoutWidth, layoutHeight);
                    share_image.setLayoutParams (params );

                    share_image_temp.setLayoutParams ( params );
                }
            }
        });


    }

    //添加监听器
    private void addListener() {
        ib_sina.setOnClickListener(this);
        ib_qzone.setOnClickListener(this);
        ib_renren.setOnClickListener(this);
        ib_douban.setOnClickListener(this);

        ib_wechat.setOnClickListener(this);
        ib_tengx.setOnClickListener(this);
        ib_circle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each platform button maps to a ShareSDK platform name; the back and continue buttons are
        // handled in the last two cases.
        switch (v.getId()) {
            case R.id.ib_sina:  //分享到新浪
                ShareByShareSDK(SinaWeibo.NAME );
                break;

            case R.id.ib_tengx://腾讯微博
                ShareByShareSDK( TencentWeibo.NAME );
                break;

            case R.id.ib_wechat://微信
                ShareByShareSDK( Wechat.NAME );
                break;

            case R.id.ib_circle://朋友圈
                ShareByShareSDK( WechatMoments.NAME );
                break;

            case R.id.ib_qzone://QQ空间
                ShareByShareSDK(QZone.NAME);
                break;

            case R.id.ib_douban://豆瓣
                ShareByShareSDK(Douban.NAME);
                break;

            case R.id.ib_renren://人人
                ShareByShareSDK (Renren.NAME);
                break;

            case R.id.share_back://分享取消

                finishActivity();
                break;

            case R.id.share_continue://分享并继续
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("cn.nordador.camera.finish");
                // The broadcast reaches any receiver registered for this action before the camera
                // screen is brought forward.
                sendBroadcast(intentBroadcast);
                Log.d(TAG, "发广播====");

                Intent intent = new Intent (context, CameraPreview.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing CameraPreview in the task is reused
                // and the activities above it are finished.
                intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity ( intent );
                finish();
                if(bitmap != null && !bitmap.isRecycled ()){
                    // The bitmap is released here because this activity owns it after the copy in
                    // the posted runnable.
                    bitmap.recycle ();
                }

                break;

            default:
                break;
        }
    }

    /**
     * 分享到微信
     *
     * @param b
     * true是朋友圈，false是好友
     */
    public void shareWeiXin(boolean b) {

        String CONTENT_URL =  "http://www.camera-app.example/";
        String WX_CONTENT_TITLE = "封面相机";

        Bitmap bm = getBitmap(share_linear);


        boolean saved =Util.saveMyBitmap ( "temp" , bm);

        // 保存成功时用临时文件，否则用传来的路径
        String PATH;
        if(saved){
            PATH = "/sdcard/CoverCam/temp.jpg";
        } else {
            PATH = path;
        }

        ShareToWechat shareToWechat = new ShareToWechat(context,WX_CONTENT_TITLE,shareContent,CONTENT_URL,bm,PATH);
        shareToWechat.RunWeChatTask(b);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves exactly like the cancel button and consumes the event.
        if(keyCode==KeyEvent.KEYCODE_BACK){

            finishActivity();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void finishActivity() {

        finish();
        overridePendingTransition(R.anim.anim_top_in, R.anim.anim_top_out);

        // The copied bitmap is released as the activity leaves, because nothing else holds it once
        // Pic.bitmap was cleared.
        if(bitmap != null && !bitmap.isRecycled ()){
            bitmap.recycle ();
        }


    }


    /**
     * Scales the bitmap uniformly so its width becomes 600 px, or 480 px when the source is
     * narrower than 600. Example: w 1200 gives x 0.5 and a 600 px width; w 400 gives x 1.2 and a
     * 480 px width. Height scales by the same factor, with filtering on.
     */
    private Bitmap getBitmap(Bitmap bitmap) {

        int w = bitmap.getWidth ();
        int h = bitmap.getHeight ();

        Util.showLog (TAG, "bitmap=-=w=" + w);
        Util.showLog (TAG, "bitmap=-=h=" + h);

        Matrix matrix = new Matrix ();

        float x =  600f/w;

        if(w<600) x =480f/w;

        matrix.postScale (x, x);// 长和宽放大缩小的比例


        Bitmap tempBitmap  = Bitmap.createBitmap ( bitmap, 0, 0, w, h,matrix, true );


        Util.showLog (TAG,"tempBitmap=-=w=" + tempBitmap.getWidth ());
        Util.showLog (TAG,"tempBitmap=-=h=" + tempBitmap.getHeight ());


        return tempBitmap;
    }

    /**
     * Draws the view's current appearance into a new ARGB_8888 bitmap of the same size, so the
     * view must already be laid out. An OutOfMemoryError during allocation or drawing is caught
     * and logged.
     */
    public Bitmap getBitmap(View screenView) {
        Bitmap tempbitmap = null;
        try {

            tempbitmap = Bitmap.createBitmap(
                    screenView.getWidth(), screenView.getHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas (tempbitmap);

            screenView.draw(canvas);

            screenView.postInvalidate ();

        } catch (OutOfMemoryError e) {
            e.printStackTrace ();
            Util.showLog (TAG,"OutOfMemoryError===" + e.getMessage ());
            Util.showLog (TAG,"OutOfMemoryError===11111111111");
        }

        Util.showLog (TAG,"tempbitmap=h==" + tempbitmap.getHeight ());
        Util.showLog (TAG,"tempbitmap=w==" + tempbitmap.getWidth ());


        return tempbitmap;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ShareActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {

         // Stops the SDK that was initialised in onCreate.
         ShareSDK.stopSDK(context);
        super.onDestroy();
    }

    /**
     * Holds the saved cover image after the first share, so later shares reuse that file instead
     * of rendering and saving again.
     */
    private String coverpath;

    /** 获取保存在本地的路径 */
    private String GetPath(){
        Bitmap bitmap1 = getBitmap( share_linear);


        // The saved file's path is returned; ShareByShareSDK treats a null result as "no image"
        // and sets no share parameters.
        return ImageUtil.SaveBitmap (bitmap1, "CoverByCamera");
    }

    /**通过ShareSDK分享到指定平台*/
    private void ShareByShareSDK(String platname){

        Platform.ShareParams sp = new Platform.ShareParams();
        // Only the first share renders and saves share_linear; later calls skip this because
        // coverpath is already set.
        if(coverpath==null){
            coverpath = GetPath();
        }
        if(coverpath!=null){ //分享有图形

            Util.showLog ( TAG,"coverpath==" + coverpath );

            // Share type 2 is labelled as an image share in the call below; the title, link, text,
            // site and comment are set together with the image path.
            sp.setShareType(2); // 图片分享
            sp.setTitle("封面相机");
            sp.setTitleUrl("http://app.camera-app.example"); // 标题的超链接
            sp.setText(shareContent);
            sp.setSite("封面相机");
            sp.setImagePath(coverpath);
            sp.setComment("非常有趣！");
            Util.showLog ( TAG,"设置分享参数" );
        }

        Platform plat = ShareSDK.getPlatform(context, platname);
        plat.SSOSetting( false );

        plat.setPlatformActionListener ( new PlatformActionListener() {
            @Override
            public void onError( Platform platform, int i, Throwable throwable) {
                Util.showLog (TAG,"Throwable==" + throwable);
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                // The success toast is not shown here; message 1 is routed through UIHandler to
                // this activity's handleMessage.
                UIHandler.sendEmptyMessage (1, ShareActivity.this);
                Util.showLog (TAG,"res==" + stringObjectHashMap);
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        }) ;

        plat.share(sp);

    }

    @Override
    public boolean handleMessage(Message msg) {
    // Only message 1, a completed share, is handled; returning false reports the message as not
    // consumed.
    switch (msg.what) {
            case 1: {//分享成功
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }
            break;
        }

        return false;
    }
}
