/*
 * Shares a local image file to WeChat as an image message, either to a chat or to the timeline.
 * The constructor creates the SDK API object and registers the app id with it. RunWeChatTask
 * checks that WeChat is installed and supports the API, showing a toast otherwise, and only then
 * calls ShareToWeChat to build and send the request.
 */
package cn.nordador.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import cn.nordador.camera.view.CustomProgressDialog;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareToWechat{
	
	public static final String APPID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private String title;
	private String description;
	private String contentUrl;
	private Bitmap bitmap;
	private Context context;
	private String Path;
	
	private static final String TAG = "ShareToWechat";
	private CustomProgressDialog progressDialog = null;// 全局Dialog
	
	public ShareToWechat(Context context, String title, String description,String contentUrl,Bitmap bitmap,String Path) {
		this.context = context;
		this.title = title;
		this.description = description;
		this.contentUrl = contentUrl;
		this.bitmap = bitmap;
		this.Path = Path;
		Log.d(TAG, "******t********"+title);
		Log.d(TAG, "******des*******"+description);
		Log.d(TAG, "******contentUrl*******"+contentUrl);
		
		com.umeng.socom.Log.LOG = true;
		// The API object is created and registered once here and reused by every share call on
		// this instance.
		api = WXAPIFactory.createWXAPI(context, APPID, true);
		api.registerApp(APPID);
	}
	
	// 微信分享
	public void ShareToWeChat(boolean toCircle) {
		
		WXWebpageObject webpage = new WXWebpageObject();
		
		WXImageObject wxImageObject = new WXImageObject();
		
		// The image goes by file path, so Path must name a readable file when the request is sent;
		// title and description travel on the message.
		wxImageObject.imagePath = Path;
		
		WXMediaMessage msg = new WXMediaMessage(wxImageObject);
		
		msg.title = title;
		msg.description = description;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("wxImageObject");
		req.message = msg;
		// true targets the timeline, false a single chat session.
		req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		
		boolean rs = api.sendReq(req);
		Log.d(TAG, "wechat:" + rs);
		
	}
	
	/**
	 * Appends the millisecond clock to the type so each request gets its own transaction string; a
	 * null type yields the clock value alone.
	 */
	private static String  buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	public void RunWeChatTask(boolean toCirclep){
		if(api.isWXAppInstalled()){
            if(api.isWXAppSupportAPI()){
            	ShareToWeChat(toCirclep);
            }else{
                Toast.makeText(context, "您的微信版本不支持分享到朋友圈，请升级微信", 1000).show();
            }
        }else{
            Toast.makeText(context, "您还没有安装微信", 1000).show();
        }

	}
	
}
