/*
 * Shares a web page link to WeChat with a thumbnail fetched from an image URL. RunWeChatTask
 * checks for WeChat and API support, then starts WeChatTask, which downloads and encodes the image
 * off the main thread. On the main thread the task hands the bytes to ShareToWeChat together with
 * the title, description and page link kept from the constructor. ShareToWeChat decodes the bytes,
 * scales a thumbnail and sends the request.
 */
package cn.nordador.camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareToWechatURL{
	
	public static final String APPID = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;
	private String title;
	private String description;
	private String contentUrl;
	private Context context;
	private static final String TAG = "ShareToWechat";
	
	public ShareToWechatURL(Context context, String title, String description,String contentUrl) {
		this.context = context;
		this.title = title;
		this.description = description;
		this.contentUrl = contentUrl;
		Log.d(TAG, "******t********"+title);
		Log.d(TAG, "******des*******"+description);
		Log.d(TAG, "******contentUrl*******"+contentUrl);
		
		com.umeng.socom.Log.LOG = true;
		api = WXAPIFactory.createWXAPI(context, APPID, true);
		api.registerApp(APPID);
	}
	
	// 微信分享
	public void ShareToWeChat(String title,String Des,byte[] bms,String contentUrl,boolean toCircle) {
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = contentUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = Des;
		Bitmap bm = null;
		// With null bytes the link is sent without a thumbnail.
		if(bms != null){
		 bm = BitmapFactory.decodeByteArray(bms, 0, bms.length);
		// Scaled to exactly 176 by 250 whatever the source shape, so a 500 by 500 image is
		// stretched taller than wide.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bm, 176, 250, true);
		msg.thumbData = com.tencent.mm.sdk.platformtools.Util
				.bmpToByteArray(thumbBmp, true);}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = toCircle ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		
		boolean rs = api.sendReq(req);
		// Only the full-size decoded bitmap is recycled here, and only when sendReq returned true.
		if(rs && bm != null && bm.isRecycled() == false)
			bm.recycle();
		Log.d(TAG, "wechat:" + rs);
		
	}
	
	private static String  buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	/**
	 * url is the thumbnail image address, separate from the page link given to the constructor.
	 */
	public void RunWeChatTask(String url,boolean toCirclep){
		if(api.isWXAppInstalled()){
            if(api.isWXAppSupportAPI()){
            	new WeChatTask(url,toCirclep).execute();
            }else{
                Toast.makeText(context, "您的微信版本不支持分享到朋友圈，请升级微信", 1000).show();
            }
        }else{
            Toast.makeText(context, "您还没有安装微信", 1000).show();
        }

	}
	
	class WeChatTask extends AsyncTask<Void, Void, byte[]>{
		private String url;
		private boolean toCircle;
		WeChatTask(String turl,boolean tCircle){
			url = turl;
			toCircle = tCircle;
			Log.d(TAG, "分享到微信的图片地址："+url);
		}
		@Override
		protected void onPreExecute() {
			Toast.makeText(context, "start", Toast.LENGTH_SHORT).show();
			super.onPreExecute();
		}
		@Override
		protected byte[] doInBackground(Void... params) {
			 byte[] result = null;  
			 Bitmap bm;
	         try {  
	             URL aURL = new URL(url);  
	             HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();  
	             conn.connect();  
	             InputStream is = conn.getInputStream();  
	             bm = BitmapFactory.decodeStream(is);  
	             is.close();  
	             conn.disconnect();  
	             if(bm != null){
	            	 Log.d(TAG, "bm非空：");
	             }
	             result = ImageUtil.bitmap2Bytes(bm) ;
	         } 
	         catch (Exception e) {  
	         	e.printStackTrace();
	         }
	         return result;
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			if(result != null)
				ShareToWeChat(title, description, result, contentUrl, toCircle);
			super.onPostExecute(result);
		}
		
	}
	
}
