/*
 * Performs GET requests through the inherited doget and turns the response bytes into results. The
 * three list methods share one pattern: a null byte array or a decoding failure sets status
 * "Error"; otherwise the UTF-8 text is wrapped by BaseJsonParse.jsonParseAllList and marked "Ok".
 * getMoreRecommend instead returns the raw text, or null on failure.
 */
package cn.nordador.camera.net;

import android.content.Context;
import android.util.Log;

import cn.nordador.camera.utils.CharUtil;

import org.json.JSONException;
import org.json.JSONTokener;

public class NetClient extends HttpNetClient implements ClientDataInterface{
	public static String urlReconmend="http://special.photoapp.example/apps/appinter.php";
	@Override
	public JsonResultObject getAllLists() {
		JsonResultObject object=new JsonResultObject();
		// The target URL comes from CharUtil; getAllStrickLists differs only in using
		// CharUtil.strickurl.
		String url=CharUtil.allurl;
		byte[] bytes=doget(url);
		Log.d("json", "reqURL: " + url);
		Log.d("json", "bytes: " + bytes);
		if(bytes!=null){
			try {
				String result=new String(bytes, "UTF-8");
                Log.i("json", "json===" + result);
				JsonResultObject backObject = BaseJsonParse.jsonParseAllList(result);
				if(backObject==null){
					object.status="Error";
					
				}else{
					object=backObject;
					object.status="Ok";
				}
			} catch (Exception e) {
				e.printStackTrace();
				object.status="Error";
			}
		}else{
			object.status="Error";
		}
		return object;
	}
	
	@Override
	public JsonResultObject getAllStrickLists() {
		JsonResultObject object=new JsonResultObject();
		String url=CharUtil.strickurl;
		byte[] bytes=doget(url);
		Log.d("json", "reqURL: " + url);
		Log.d("json", "bytes: " + bytes);
		if(bytes!=null){
			try {
				String result=new String(bytes,"UTF-8");
                Log.i("json", "json===" + result);
				JsonResultObject backObject = BaseJsonParse.jsonParseAllList(result);
				if(backObject==null){
					object.status="Error";
					
				}else{
					object=backObject;
					object.status="Ok";
				}
			} catch (Exception e) {
				e.printStackTrace();
				object.status="Error";
			}
		}else{
			object.status="Error";
		}
		return object;
	}

	@Override
	public JsonResultObject getDesignListsById(String id) {
		JsonResultObject object=new JsonResultObject();
		
		StringBuilder reqURL=new StringBuilder();
		// The id is appended to the base URL as is, with no encoding.
		reqURL.append(CharUtil.singleurl).append(id);
		String reqUrl=reqURL.toString();
		byte[] bytes=doget(reqUrl);
		Log.d("json", "reqURL: " + reqUrl);
		Log.d("json", "bytes: " + bytes);
		if(bytes!=null){
			try {
				String jsons=new String(bytes,"UTF-8");
				Log.i("json0000111", "json===" + getString(jsons));
				JsonResultObject backObject = BaseJsonParse.jsonParseAllList(jsons);
				if(backObject==null){
					object.status="Error";
					
				}else{
					object=backObject;
					object.status="Ok";
				}
			} catch (Exception e) {
				e.printStackTrace();
				object.status="Error";
			}
		}else{
			object.status="Error";
		}
		
		return object;
	}
	/**
	 * Wraps the text in single quotes so that JSONTokener reads it as one quoted string, which
	 * turns escape sequences such as \n into characters. It returns null if tokenizing fails, and
	 * here it only feeds the log.
	 */
	public String getString(String string){
		String s = null;
		string="'"+string+"'";
		try {
			JSONTokener jsonTokener = new JSONTokener(string);
			s = jsonTokener.nextValue().toString();
			Log.i("json00000", "result===" + s);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Unlike the list methods, this returns the raw UTF-8 text without parsing; null means the
	 * request or the decoding failed.
	 */
	@Override
	public String getMoreRecommend(Context context) {
		String reqURL=urlReconmend;
		byte[]bytes=doget(reqURL);
		Log.d("json", "reqURL: " + reqURL);
		Log.d("json", "bytes: " + bytes);
		if (bytes != null) {
			try {
				return new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

}
