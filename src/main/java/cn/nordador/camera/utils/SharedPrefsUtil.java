/*
 * Reads and writes int, boolean and string values in a named preferences file opened in private
 * mode. Each put opens a fresh editor, sets one key and commits it, ignoring the boolean result;
 * each get returns defValue when the key is absent.
 */
package cn.nordador.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
	
	public static void putValue(Context context,String FileName,String key, int value) {
		SharedPreferences.Editor sp = getEditor(context,FileName);
		sp.putInt(key, value);
		valueCommit(sp);
	}
	
	public static void putValue(Context context,String FileName,String key,
			boolean value) {
		SharedPreferences.Editor sp = getEditor(context,FileName);
		sp.putBoolean(key, value);
		valueCommit(sp);
	}
	
	public static void putValue(Context context,String FileName,String key, String value) {
		SharedPreferences.Editor sp = getEditor(context,FileName);
		sp.putString(key, value);
		valueCommit(sp);
	}
	
	/**
	 * Reading a key that was stored under another type throws ClassCastException.
	 */
	public static int getValue(Context context,String FileName,String key, int defValue) {
		SharedPreferences sp = getSharedPreferences(context,FileName);
		return sp.getInt(key, defValue);
	}
	
	public static boolean getValue(Context context,String FileName,String key, boolean defValue) {
		SharedPreferences sp = getSharedPreferences(context,FileName);
		return sp.getBoolean(key, defValue);
	}
	
	public static String getValue(Context context,String FileName,String key, String defValue) {
		SharedPreferences sp = getSharedPreferences(context,FileName);
		return sp.getString(key, defValue);
	}
	
	private static SharedPreferences.Editor getEditor(Context context,String FileName) {
		return getSharedPreferences(context,FileName).edit();
	} 
	
	private static SharedPreferences getSharedPreferences(Context context,String FileName) {
		return context.getSharedPreferences(FileName, Context.MODE_PRIVATE);
	}
	
	/**
	 * commit writes to disk before returning, so a put called on the main thread blocks it for the
	 * write.
	 */
	private static void valueCommit(SharedPreferences.Editor sp) {
		sp.commit();
	}
}
