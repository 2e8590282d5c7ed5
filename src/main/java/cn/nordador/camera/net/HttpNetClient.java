/*
 * Fetches a URL over HttpURLConnection and returns the whole response body as bytes. doget applies
 * the timeout to both connect and read, treats any status other than 200 as failure, and turns
 * every exception into a logged null. Callers therefore only test for null. The connection is
 * disconnected in finally on every path, including the early non-200 return.
 */
package cn.nordador.camera.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP access for NetClient.
 */
public class HttpNetClient {
	private static final String TAG = "HttpNetClient";
	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * GETs the url; returns the body, or null on any failure (no connection, timeout, status other
	 * than 200).
	 */
	public byte[] doget(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// getResponseCode sends the request, so connection failures and timeouts surface here
			// as exceptions.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "code " + conn.getResponseCode() + " for " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.d(TAG, "get failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
