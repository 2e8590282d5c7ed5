/*
 * Downloads a URL into memory over Apache HttpClient, posting percent progress to an optional
 * Handler while it reads. downloadResource and cancel share the client, the stream and the stop
 * flag held in fields, so one instance handles one download at a time. cancel ends the read loop
 * and closes the connection, and downloadResource calls it itself once the read ends. getNetType
 * supplies the network label that decides whether a proxy is used.
 */
package cn.nordador.camera.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;

public class LoadImage {
		private  DefaultHttpClient httpClient;
		private  InputStream inputstream;
		private  boolean isStop = false;
		/**
		 * Returns the body bytes on status 200, a partial body if cancelled mid-read, and null on
		 * any other status; connection and read failures propagate as exceptions.
		 */
		public  byte[] downloadResource(Context context,String mUrl,Handler progressHandler) throws ClientProtocolException, IOException{
			byte[] mResource = null;
			isStop = false;
			ByteArrayBuffer buffer = null;
			HttpGet hp = new HttpGet(mUrl);
			httpClient = new  DefaultHttpClient();		
			String netType = getNetType(context);
			// A network whose label is cmwap is routed through a fixed HTTP proxy on port 80.
			if (netType != null && netType.equals("cmwap")) {
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						proxy);
			}
			// Five seconds to connect and sixty seconds of silence between reads before the
			// request fails.
			HttpConnectionParams.setConnectionTimeout(httpClient
					.getParams(), 5000);
			HttpConnectionParams.setSoTimeout(httpClient
					.getParams(), 60000);
			HttpResponse response = httpClient.execute(hp);
			if (response.getStatusLine().getStatusCode() == 200) {
				inputstream = response.getEntity().getContent();
				if (inputstream != null) {
					int totalLength = (int) response.getEntity()
							.getContentLength();
					Log.i("MODI", totalLength+"=====总大小");
					buffer = new ByteArrayBuffer(1024);
					byte[] tmp = new byte[1024]; 
					   int len;  
	                    // isStop is tested only after each read returns, so a cancel takes effect
	                    // at the next 1024-byte chunk.
	                    while((len = inputstream.read(tmp)) != -1  && isStop == false){  
	                        //写到缓冲区
	                        buffer.append(tmp, 0,len);
	                        if(progressHandler != null && totalLength > 0){
	                        	Log.i("MODI", buffer.length()+"=====已下载");
	                        	Message msg = new Message();
	                        	msg.what = 6;
	                        	// Progress as percent of Content-Length; none is sent when the
	                        	// length is unknown (-1) or 0.
	                        	msg.arg1 = buffer.length()*100/totalLength;
	                        	progressHandler.sendMessage(msg);
	                        }
	                    }
				}
			}
			// Releases the client and stream after a full read, and after any non-200 status,
			// which returns null without reading.
			cancel();
			if (buffer != null) {
				mResource = buffer.toByteArray();
			}
			return mResource;
		}
		
		/**
		 * Sets the stop flag, shuts down the client's connections and nulls the client, so a
		 * second call skips that step; the stream is closed on each call.
		 */
		public synchronized void cancel() throws IOException{
			if (httpClient != null){
				isStop = true;
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
				
			}
			if (inputstream != null){
				inputstream.close();
			}
		}
		/**
		 * Returns the type name for Wi-Fi, the extra info string for other networks, and null for
		 * a null context or when no network is active.
		 */
		public static String getNetType(Context context) {
			if (context == null) {
				return null;
			} else {
				String nettype = null;
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
				if (mobNetInfo != null) {
					if (mobNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						nettype = mobNetInfo.getTypeName();
					} else {
						nettype = mobNetInfo.getExtraInfo();
					}
				}
				return nettype;
			}
		}

}
