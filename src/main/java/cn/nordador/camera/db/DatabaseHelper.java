/*
 * Keeps a four-table SQLite store: cover layouts (design_tb), the stickers and text items that
 * make them up (strick_tb, text_tb), and default stickers (defaultStrick_tb). Sticker and text
 * rows are grouped by their totalid column. First-run seeding goes through insertOne and
 * insertAllContent, each gated by its own SharedPreferences flag so it succeeds once, and
 * onUpgrade clears both flags. Single rows are added by the insert methods and checked by the
 * is...Absent methods. Reads return raw cursors, single path strings, or lists of maps keyed by
 * column-name constants.
 */
package cn.nordador.camera.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.nordador.camera.R;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private Context context;
	/**
	 * Database file name; the four table names below are the ones onCreate builds and onUpgrade
	 * drops.
	 */
	static final String dbName = "coverDB";
	static final String designTable = "design_tb";
	static final String strickTable = "strick_tb";
	static final String textTable = "text_tb";
	static final String defaultStrickTable = "defaultStrick_tb";

	// 贴纸
	static final String totalID = "totalid";
	static final String totalName = "totalname";
	static final String totalImageUrl = "totalimageurl";
	static final String strickID = "strickid";
	static final String strickUrl = "strickurl";
	static final String strickRoate = "strickroate";
	static final String strickPositionX = "strickPositionX";
	static final String strickPositionY = "strickPositionY";
	static final String strickPath = "strickpath";
	static final String strickName = "strickName";
	static final String width = "width";
	static final String height = "height";

	// 文字
	static final String textId = "textid";
	/**
	 * totalid and totalname hold the same strings as totalID and totalName, so either constant
	 * names the same column in both item tables.
	 */
	static final String totalid = "totalid";
	static final String totalname = "totalname";
	/**
	 * Differs from totalImageUrl only in letter case; SQLite matches column names
	 * case-insensitively, so values put under either key reach the same column.
	 */
	static final String totalimageUrl = "totalimageUrl";
	static final String textstring = "textstring";
	static final String fontname = "fontname";
	static final String textType = "textType";
	static final String textaligh = "textaligh";

	/**
	 * Colour channels are stored as the separate decimal strings that insertTextFromJson cuts out
	 * of the JSON colour.
	 */
	static final String textred = "textred";
	static final String textgreen = "textgreen";
	static final String textblue = "textblue";

	static final String fontsize = "fontsize";
	static final String textalpha = "textalpha";
	static final String textroate = "textroate";
	static final String textposition_x = "textposition_x";
	static final String textposition_y = "textposition_y";

	

	// 版式
	static final String designID = "designid";
	static final String designName = "designname";
	static final String designPath = "designpath";
	static final String designUrl = "designurl";

	// 默认贴纸

	static final String defaultId = "_id";
	static final String defaultPath = "defaultpath";
	static final String iconPath = "iconpath";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which discards
	 * every stored row.
	 */
	private static final int DB_VERSION = 3;
	/**
	 * Only open() assigns this handle; the other methods work on local handles from
	 * getWritableDatabase or getReadableDatabase.
	 */
	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, dbName, null, DB_VERSION);
		// Kept for the SharedPreferences flags that the seeding methods and onUpgrade read and
		// write.
		this.context = context;
	}

	/**
	 * Runs when the database file is first created, and again from onUpgrade after the drops;
	 * every non-key column is declared nvarchar, which gives it text affinity, so values are
	 * stored and read back as text.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// 创建版式designtb
		StringBuffer sql_design_tb = new StringBuffer();
		sql_design_tb.append("create table ").append(designTable).append(" (").append(designID).append(" integer primary key,").append(designName).append(" nvarchar,")
				.append(designPath).append(" nvarchar,").append(designUrl).append(" nvarchar ").append(")");
		db.execSQL(sql_design_tb.toString());

		// 创建strick表
		StringBuffer sql_strick_tb = new StringBuffer();
		// The sticker table keys on strickid, so inserting an id already present fails inside
		// insert, which returns -1 instead of throwing.
		sql_strick_tb.append("create table ").append(strickTable).append(" (").append(strickID).append(" integer primary key, ").append(totalID).append(" nvarchar,")
				.append(totalName).append(" nvarchar,").append(totalimageUrl).append(" nvarchar,").append(strickUrl).append(" nvarchar,").append(strickRoate).append(" nvarchar,")
				.append(strickPositionX).append(" nvarchar,").append(strickPositionY).append(" nvarchar,").append(strickPath).append(" nvarchar,").append(strickName).append(" nvarchar, ")
				.append(width).append(" nvarchar, ").append(height).append(" nvarchar ").append(")");
		db.execSQL(sql_strick_tb.toString());
		Log.d(TAG, "创建strick表==" + sql_strick_tb.toString());

		// 创建文字表
		StringBuffer sql_text_tb = new StringBuffer();
		sql_text_tb.append("create table ").append(textTable).append(" (").append(textId).append(" integer primary key, ").append(totalid).append(" nvarchar,")
				.append(totalname).append(" nvarchar,").append(totalImageUrl).append(" nvarchar,").append(textstring).append(" nvarchar,").append(fontname).append(" nvarchar,")
				.append(textType).append(" nvarchar,").append(textaligh).append(" nvarchar,").append(textgreen).append(" nvarchar,").append(textred).append(" nvarchar,").append(textblue)
				.append(" nvarchar,").append(fontsize).append(" nvarchar,").append(textalpha).append(" nvarchar,").append(textroate).append(" nvarchar,").append(textposition_x)
				.append(" nvarchar,").append(textposition_y).append(" nvarchar ").append(")");
		db.execSQL(sql_text_tb.toString());

		// 创建默认贴纸表
		StringBuffer sql_defaultStrick_tb = new StringBuffer();
		sql_defaultStrick_tb.append("create table ").append(defaultStrickTable).append(" (").append(defaultId).append(" integer primary key,").append(defaultPath).append(" nvarchar, ")
				.append(iconPath).append(" nvarchar").append(")");
		db.execSQL(sql_defaultStrick_tb.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drops all four tables and recreates them empty. The SharedPreferences flags are cleared,
		// so insertOne and insertAllContent reseed the defaults on the next start.
		db.execSQL("DROP TABLE IF EXISTS " + designTable);
		db.execSQL("DROP TABLE IF EXISTS " + strickTable);
		db.execSQL("DROP TABLE IF EXISTS " + textTable);
		db.execSQL("DROP TABLE IF EXISTS " + defaultStrickTable);
		onCreate(db);
		context.getSharedPreferences("SP", Activity.MODE_PRIVATE).edit().remove("key").commit();
		context.getSharedPreferences("AA", Activity.MODE_PRIVATE).edit().remove("key").commit();
	}

	/**
	 * Fills the db field with a writable handle if it is unset or closed; a failure is only
	 * printed, leaving db as it was.
	 */
	public void open() {
		try {
			if (db == null || !db.isOpen()) {
				db = getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exceptions from the helper's close are printed and swallowed rather than passed on.
	 */
	@Override
	public void close() throws SQLException {
		if (this != null) {
			try {
				super.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存封面
	 * 
	 * @param cv
	 */
	public void insertDesign(ContentValues cv) {

		// Inserts only when isCoverAbsent reports that the id is not yet stored; a duplicate id is
		// skipped silently. A missing designid key makes the unboxing throw.
		SQLiteDatabase db = getWritableDatabase();
		int id = cv.getAsInteger(designID);
		if (isCoverAbsent(id, db)) {
			db.insert(designTable, null, cv);
		}
		// Closing here means the next getWritableDatabase or getReadableDatabase call on this
		// helper opens the database again.
		db.close();
	}

	/**
	 * 第一次进入初始化封面
	 * 
	 * @param dataList
	 * @throws JSONException
	 */
	public void insertOne(JSONArray dataList) throws JSONException {

		// The SP flag is written only after the loop finishes, so a JSONException part-way leaves
		// it unset and the next call retries; ids already stored are then rejected by the primary
		// key.
		if (isInitCover() == false) {
			SQLiteDatabase db = getWritableDatabase();
			for (int i = 0; i < dataList.length(); i++) {

				String designid = dataList.getJSONObject(i).getString("id");
				String designName = dataList.getJSONObject(i).getString("name");
				String designUrl = dataList.getJSONObject(i).getString("imgname");
				// Default for ids missing from the table below, e.g. "158"; the stored value is
				// the drawable resource id written as a decimal string, not a file path.
				String designPath = String.valueOf(R.drawable.design_0009);

				// Example: id "153" stores String.valueOf(R.drawable.design_0010).
				if (designid.equals("151")) {
					designPath = String.valueOf(R.drawable.design_0009);
				} else if (designid.equals("152")) {
					designPath = String.valueOf(R.drawable.design_0019);
				} else if (designid.equals("153")) {
					designPath = String.valueOf(R.drawable.design_0010);
				} else if (designid.equals("154")) {
					designPath = String.valueOf(R.drawable.design_0001);
				} else if (designid.equals("155")) {
					designPath = String.valueOf(R.drawable.design_0011);
				} else if (designid.equals("156")) {
					designPath = String.valueOf(R.drawable.design_0002);
				} else if (designid.equals("157")) {
					designPath = String.valueOf(R.drawable.design_0012);
				} else if (designid.equals("159")) {
					designPath = String.valueOf(R.drawable.design_0013);
				} else if (designid.equals("160")) {
					designPath = String.valueOf(R.drawable.design_0003);
				} else if (designid.equals("161")) {
					designPath = String.valueOf(R.drawable.design_0005);
				}

				ContentValues cv = new ContentValues();
				cv.put(designID, designid);
				cv.put(DatabaseHelper.designName, designName);
				cv.put(DatabaseHelper.designUrl, designUrl);
				cv.put(DatabaseHelper.designPath, designPath);
				// A duplicate designid makes insert return -1 without throwing, and the loop
				// carries on.
				db.insert(designTable, null, cv);
			}
			db.close();
			context.getSharedPreferences("SP", Activity.MODE_PRIVATE).edit().putString("key", "has").commit();
		}

	}

	/**
	 * 第一次进入将版式内容对象存入数据库
	 * 
	 * @param dataList
	 * @throws JSONException
	 */
	public void insertAllContent(JSONArray dataList) throws JSONException {

		// Same once-only gating as insertOne, but through the AA preference file.
		if (isInitCoverContent() == false) {
			SQLiteDatabase db = getWritableDatabase();
			for (int i = 0; i < dataList.length(); i++) {

				JSONObject jsonObject = dataList.getJSONObject(i);

				// An object carrying tid is treated as text even if it also has pid; objects with
				// neither key are skipped.
				if (jsonObject.has("tid")) {
					insertTextFromJson(jsonObject, db);
				} else if (jsonObject.has("pid")) {
					insertStrickFromJson(jsonObject, db);
				}

			}
			db.close();
			context.getSharedPreferences("AA", Activity.MODE_PRIVATE).edit().putString("key", "has").commit();
		}

	}

	/**
	 * Every key read here is required, since getString throws JSONException when one is missing;
	 * the totalimageurl column is not filled and stays null.
	 */
	private void insertTextFromJson(JSONObject jsonObject, SQLiteDatabase db) throws JSONException {

		ContentValues cv = new ContentValues();
		cv.put(textId, jsonObject.getString("tid"));
		cv.put(totalid, jsonObject.getString("id"));
		cv.put(totalname, jsonObject.getString("name"));
		cv.put(textstring, jsonObject.getString("text"));
		cv.put(fontname, jsonObject.getString("ff"));

		// Worked example: "rgb(12, 34, 56)" gives red "12" (index 4 up to the first comma), green
		// "34" (two past the first comma up to the last) and blue "56" (two past the last comma,
		// dropping the final character). The parse expects a four-character prefix and one space
		// after each comma.
		String color = jsonObject.getString("color");
		String red = color.substring(4, color.indexOf(","));
		String green = color.substring(color.indexOf(",") + 2, color.lastIndexOf(","));
		String blue = color.substring(color.lastIndexOf(",") + 2, color.length() - 1);

		cv.put(textalpha, jsonObject.getString("opacity"));
		cv.put(textred, red);
		cv.put(textgreen, green);
		cv.put(textblue, blue);
		cv.put(fontsize, jsonObject.getString("fs"));
		cv.put(textroate, jsonObject.getString("tRotate"));
		cv.put(textposition_x, jsonObject.getString("tPos_x"));
		cv.put(textposition_y, jsonObject.getString("tPos_y"));
		cv.put(textaligh, jsonObject.getString("align"));
		cv.put(textType, jsonObject.getString("tType"));

		db.insert(textTable, null, cv);
	}

	/**
	 * Copies one sticker into strick_tb and picks a bundled asset path from its pid.
	 */
	private void insertStrickFromJson(JSONObject jsonObject, SQLiteDatabase db) throws JSONException {
		ContentValues cv = new ContentValues();
		String pid = jsonObject.getString("pid");
		cv.put(strickID, jsonObject.getString("pid"));
		cv.put(totalID, jsonObject.getString("id"));
		cv.put(totalName, jsonObject.getString("name"));
		cv.put(totalImageUrl, jsonObject.getString("imgname"));
		cv.put(strickUrl, jsonObject.getString("picName"));
		cv.put(strickRoate, jsonObject.getString("iRotate"));
		cv.put(strickPositionX, jsonObject.getString("iPos_x"));
		cv.put(strickPositionY, jsonObject.getString("iPos_y"));
		cv.put(width, jsonObject.getString("width"));
		cv.put(height, jsonObject.getString("height"));
		String picName = jsonObject.getString("picName");
		// Keeps the text after the last slash: "a/b/c.png" gives "c.png"; with no slash
		// lastIndexOf is -1, so the whole name is kept.
		String strickname = picName.substring(picName.lastIndexOf("/") + 1);
		cv.put(strickName, strickname);
		// A pid not matched below is stored with this empty path.
		String path = "";

		// Several ids share one asset; 213 through 219, for instance, all map to
		// dsimage/ds_0010_1.png.
		if (pid.equals("206")) {
			path = "dsimage/ds_basaar.png";
		} else if (pid.equals("207")) {
			path = "dsimage/ds_009_1.png";
		} else if (pid.equals("208")) {
			path = "dsimage/ds_basaarch.png";
		} else if (pid.equals("210")) {
			path = "dsimage/ds_0010_home.png";
		} else if (pid.equals("211")) {
			path = "dsimage/ds_0010_3.png";
		} else if (pid.equals("212")) {
			path = "dsimage/ds_0010_2.png";
		} else if (pid.equals("213")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("214")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("215")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("216")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("217")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("218")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("219")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("222")) {
			path = "dsimage/ds_0011_1.png";
		} else if (pid.equals("223")) {
			path = "dsimage/ds_0002_1.png";
		} else if (pid.equals("224")) {
			path = "dsimage/ds_0002_2.png";
		}

		else if (pid.equals("226")) {
			path = "dsimage/ds_0012_1.png";
		} else if (pid.equals("227")) {
			path = "dsimage/ds_0005_3.png";
		} else if (pid.equals("230")) {
			path = "dsimage/ds_0013_1.png";
		} else if (pid.equals("231")) {
			path = "dsimage/ds_0013_2.png";
		} else if (pid.equals("232")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("233")) {
			path = "dsimage/ds_0002_3.png";
		} else if (pid.equals("235")) {
			path = "dsimage/ds_0010_home.png";
		} else if (pid.equals("236")) {
			path = "dsimage/ds_0010_3.png";
		} else if (pid.equals("237")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("238")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("239")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("240")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("241")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("242")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("243")) {
			path = "dsimage/ds_0010_1.png";
		} else if (pid.equals("244")) {
			path = "dsimage/ds_0003_1.png";
		} else if (pid.equals("245")) {
			path = "dsimage/ds_0003_2.png";
		} else if (pid.equals("246")) {
			path = "dsimage/ds_0003_3.png";
		} else if (pid.equals("247")) {
			path = "dsimage/ds_0005_1.png";
		} else if (pid.equals("248")) {
			path = "dsimage/ds_0005_3.png";
		} else if (pid.equals("249")) {
			path = "dsimage/ds_0005_2.png";
		} else if (pid.equals("250")) {
			path = "dsimage/ds_009_2.png";
		}

		else if (pid.equals("209")) {
			path = "dsimage/ds_0019_1.png";
		} else if (pid.equals("221")) {
			path = "dsimage/ds_0001_2.png";
		} else if (pid.equals("220")) {
			path = "dsimage/ds_0001_1.png";
		}

		cv.put(strickPath, path);
		db.insert(strickTable, null, cv);
	}

	private boolean isInitCover() {
		boolean flag = false;
		// A missing key reads as "none"; any other stored value, such as the "has" that insertOne
		// writes, counts as done.
		String tip = context.getSharedPreferences("SP", Activity.MODE_PRIVATE).getString("key", "none");
		if (tip.equals("none")) {
			flag = false;
			Log.d(TAG, "xml is " + tip);
		} else {
			flag = true;
			Log.d(TAG, "xml is " + tip);
		}
		return flag;
	}

	/**
	 * Same test as isInitCover, against the AA file that insertAllContent sets.
	 */
	private boolean isInitCoverContent() {
		boolean flag = false;
		String tip = context.getSharedPreferences("AA", Activity.MODE_PRIVATE).getString("key", "none");
		if (tip.equals("none")) {
			flag = false;
			Log.d(TAG, " isInitCoverContent xml is " + tip);
		} else {
			flag = true;
			Log.d(TAG, " isInitCoverContent xml is " + tip);
		}
		return flag;
	}

	/**
	 * 保存贴纸
	 * 
	 * @param cv
	 */
	public void insertStrick(ContentValues cv) {

		SQLiteDatabase db = getWritableDatabase();

		// No duplicate check here: a strickid already present makes insert return -1, so only the
		// log line is skipped and the stored row stays as it was.
		if (db.insert(strickTable, null, cv) != -1) {
			Log.d("MaterialCenterActivity", "插入版式" + cv.get(totalID) + "贴纸");
		}
		db.close();

	}

	/**
	 * 保存文字
	 * 
	 * @param cv
	 */
	public void insertText(ContentValues cv) {

		SQLiteDatabase db = getWritableDatabase();

		// As in insertStrick, a repeated textid is rejected by the primary key and the log line is
		// skipped.
		if (db.insert(textTable, null, cv) != -1) {
			Log.d("MaterialCenterActivity", "插入版式" + cv.get(totalID) + "文字");
		}
		db.close();

	}

	/**
	 * 保存默认贴纸
	 * 
	 * @param cv
	 */
	public void insertDefaultStrick(ContentValues cv) {

		SQLiteDatabase db = getWritableDatabase();

		// Duplicates are judged by defaultpath, not by _id; a new path whose _id is already
		// present still fails in insert with -1.
		if (isDefaultStrickAbsent(cv.getAsString(defaultPath)) == true) {
			if (db.insert(defaultStrickTable, null, cv) != -1) {
				Log.d("EditActivity", "插入默认贴纸" + cv.get(defaultId));
			}
		}
		db.close();

	}

	/**
	 * True when no row has this path. The database is left open.
	 */
	public boolean isDefaultStrickAbsent(String path) {
		boolean flag = false;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + defaultStrickTable + " where  " + defaultPath + " = ?";
		Log.d("SQL", sql);
		// The path is bound as an argument; String.valueOf turns a null path into the text "null",
		// which is then matched literally.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(path) });
		int length = 0;
		if (cursor != null) {
			length = cursor.getCount();
			cursor.close();
		}

		if (length == 0) {
			flag = true;
		} else {
			flag = false;
			Log.d("SQL", path + " 已存在");
		}
		return flag;
	}

	/**
	 * Same check as the path overload but by _id; the int is concatenated into the SQL, so only
	 * digits and a sign can enter it.
	 */
	public boolean isDefaultStrickAbsent(int id) {
		boolean flag = false;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + defaultStrickTable + " where  " + defaultId + " = " + id;
		Log.d("SQL", sql);
		Cursor cursor = db.rawQuery(sql, null);
		int length = 0;
		if (cursor != null) {
			length = cursor.getCount();
			cursor.close();
		}

		if (length == 0) {
			flag = true;
		} else {
			flag = false;
			Log.d("SQL", id + " 已存在");
		}
		return flag;
	}

	/**
	 * 查询所有版式
	 * 
	 * @return
	 */
	public Cursor getAllDesign() {
		// The database stays open because the returned cursor reads from it, and the caller must
		// close the cursor; rows come sorted by designid descending, e.g. 161 before 151.
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = { designID, designName, designUrl, designPath };
		return db.query(designTable, columns, null, null, null, null, designID + " DESC");
	}

	/**
	 * 查询所有默认贴纸
	 * 
	 * @return
	 */
	public Cursor GetDefaultStrick() {
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = { defaultId, defaultPath, iconPath };

		return db.query(defaultStrickTable, columns, null, null, null, null, null);
	}

	/**
	 * 根据ID查询版式图片路径
	 * 
	 * @return
	 */
	public String getDesignPathById(int id) {
		SQLiteDatabase db = getReadableDatabase();
		// If there is no row the result is "", and if there are several the last one wins.
		String sql = "select * from " + designTable + " where " + designID + "=" + id;
		Cursor c = db.rawQuery(sql, null);
		String path = "";
		while (c.moveToNext()) {
			path = c.getString(c.getColumnIndex(designPath));
		}
		c.close();
		return path;

	}

	/**
	 * 根据ID查询贴纸图片路径
	 * 
	 * @return
	 */
	public String getStrickPathById(int strickid) {
		// strickid is the primary key, so at most one row is read; an unknown id returns "".
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + strickTable + " where " + strickID + "=" + strickid;
		Cursor c = db.rawQuery(sql, null);
		String path = "";
		while (c.moveToNext()) {
			path = c.getString(c.getColumnIndex(strickPath));
		}
		c.close();
		return path;

	}

	/**
	 * 根据ID查询默认贴纸图片路径
	 * 
	 * @return
	 */
	public String getDefaultStrickPathById(int strickid) {
		// Same lookup against defaultStrick_tb by _id, returning defaultpath, or "" when no row
		// matches.
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + defaultStrickTable + " where " + defaultId + "=" + strickid;
		Cursor c = db.rawQuery(sql, null);
		String path = "";
		while (c.moveToNext()) {
			path = c.getString(c.getColumnIndex(defaultPath));
		}
		c.close();
		return path;

	}

	/**
	 * 查询所有贴纸
	 * 
	 * @return
	 */
	public Cursor getAllStrick() {
		// Returns all columns of every sticker row; the caller owns the cursor and must close it.
		SQLiteDatabase db = getReadableDatabase();

		return db.query(strickTable, null, null, null, null, null, null);
	}

	/**
	 * 查询所有文字
	 * 
	 * @return
	 */
	public Cursor getAllText() {
		// Returns all columns of every text row; the caller must close the cursor.
		SQLiteDatabase db = getReadableDatabase();

		return db.query(textTable, null, null, null, null, null, null);
	}

	/**
	 * True when the id is absent.
	 */
	public boolean isStrickAbsent(int id) {
		boolean flag = true;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + strickTable + " where " + strickID + "=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		int length = 0;
		if (cursor != null) {
			length = cursor.getCount();
			cursor.close();
		}

		if (length == 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Works on the caller's handle and leaves it open, so insertDesign can test and insert on one
	 * writable handle before closing it.
	 */
	public boolean isCoverAbsent(int id, SQLiteDatabase db) {
		boolean flag = true;

		String sql = "select * from " + designTable + " where " + designID + "=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		int length = 0;
		if (cursor != null) {
			length = cursor.getCount();
			cursor.close();
		}

		if (length == 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Same query as the overload above, on a handle fetched here and left open.
	 */
	public boolean isCoverAbsent(int id) {
		boolean flag = true;
		SQLiteDatabase db = getReadableDatabase();
		String sql = "select * from " + designTable + " where " + designID + "=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		int length = 0;
		if (cursor != null) {
			length = cursor.getCount();
			cursor.close();
		}

		if (length == 0) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public ArrayList<HashMap<String, String>> GetOneDesignStrick(String id) {

		SQLiteDatabase db = getReadableDatabase();
		// The id is bound rather than concatenated and compared with the text-affinity totalid
		// column.
		String selection = "totalid=?";
		String[] selectionArgs = { id };

		Cursor c = db.query(strickTable, null, selection, selectionArgs, null, null, null);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// On an empty result moveToFirst leaves the cursor past the last row, so the loop is
		// skipped and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {

			HashMap<String, String> map = new HashMap<String, String>();
			int strickid = c.getInt(c.getColumnIndex(strickID));
			String path = c.getString(c.getColumnIndex(strickPath));

			String totalid = c.getString(c.getColumnIndex(totalID));
			String totalname = c.getString(c.getColumnIndex(totalName));
			String totalImageUrls = c.getString(c.getColumnIndex(totalimageUrl));
			String strickurl = c.getString(c.getColumnIndex(strickUrl));
			String roate = c.getString(c.getColumnIndex(strickRoate));
			String position_x = c.getString(c.getColumnIndex(strickPositionX));
			String position_y = c.getString(c.getColumnIndex(strickPositionY));
			String strickname = c.getString(c.getColumnIndex(strickName));
			String swidth = c.getString(c.getColumnIndex(width));
			String sheight = c.getString(c.getColumnIndex(height));

			// Map keys are the column-name constants; the image url is read through totalimageUrl
			// but stored in the map under the all-lower-case totalImageUrl key.
			map.put(strickID, String.valueOf(strickid));
			map.put(strickPath, path);

			map.put(totalID, totalid);
			map.put(totalName, totalname);
			map.put(totalImageUrl, totalImageUrls);
			map.put(strickUrl, strickurl);
			map.put(strickRoate, roate);
			map.put(strickPositionX, position_x);
			map.put(strickPositionY, position_y);

			map.put(strickName, strickname);
			map.put(width, swidth);
			map.put(height, sheight);

			list.add(map);
			c.moveToNext();
		}
		c.close();

		// The next call on this helper reopens the database.
		db.close();
		return list;
	}

	public ArrayList<HashMap<String, String>> GetOneDesignText(String id) {

		SQLiteDatabase db = getReadableDatabase();
		String selection = "totalid=?";
		String[] selectionArgs = { id };

		// Same totalid filtering as GetOneDesignStrick, against text_tb; the map gets no image-url
		// entry.
		Cursor c = db.query(textTable, null, selection, selectionArgs, null, null, null);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		c.moveToFirst();
		while (!c.isAfterLast()) {

			HashMap<String, String> map = new HashMap<String, String>();
			int textid = c.getInt(c.getColumnIndex(textId));
			String totalids = c.getString(c.getColumnIndex(totalid));
			String tname = c.getString(c.getColumnIndex(totalname));
			String fname = c.getString(c.getColumnIndex(fontname));
			String textcontent = c.getString(c.getColumnIndex(textstring));
			String roate = c.getString(c.getColumnIndex(textroate));
			String position_x = c.getString(c.getColumnIndex(textposition_x));
			String position_y = c.getString(c.getColumnIndex(textposition_y));

			String alpha = c.getString(c.getColumnIndex(textalpha));
			String size = c.getString(c.getColumnIndex(fontsize));
			String type = c.getString(c.getColumnIndex(textType));
			String align = c.getString(c.getColumnIndex(textaligh));
			String green = c.getString(c.getColumnIndex(textgreen));
			String red = c.getString(c.getColumnIndex(textred));
			String blue = c.getString(c.getColumnIndex(textblue));

			map.put(textId, String.valueOf(textid));

			map.put(totalid, totalids);
			map.put(totalname, tname);
			map.put(fontname, fname);
			map.put(textstring, textcontent);
			map.put(textroate, roate);
			map.put(textposition_x, position_x);
			map.put(textposition_y, position_y);

			map.put(textalpha, alpha);
			map.put(fontsize, size);

			map.put(textaligh, align);
			map.put(textgreen, green);
			map.put(textred, red);
			map.put(textblue, blue);

			map.put(textType, type);

			list.add(map);
			c.moveToNext();
		}
		c.close();

		db.close();
		return list;
	}

	

}
