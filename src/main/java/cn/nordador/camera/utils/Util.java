/*
 * Static helpers for a photo editing screen: saving bitmaps as JPEG, unit and screen-size lookups,
 * cache paths, downloading files into cache subfolders, text cleanup, font loading and bold,
 * underline and shadow toggles for two text fields. The download methods build a folder from
 * getCacheDir plus a fixed subfolder, then hand the open network stream to the three-argument
 * createFile, which writes it and keeps it only if its length matches the reported size. The style
 * toggles keep no state of their own: callers pass the current BLOD, UNDERLINE and SHADOW values
 * and must store the value each toggle returns. Each toggle first resets both fields' paint flags
 * and then rebuilds them from the flags it was given.
 */
package cn.nordador.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.activity.EditActivity.BLOD;
import cn.nordador.camera.activity.EditActivity.SHADOW;
import cn.nordador.camera.activity.EditActivity.UNDERLINE;
import cn.nordador.camera.view.CustomProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Util {

	/**
	 * A compile-time constant, so while it is false showLog writes nothing at all.
	 */
	private static final boolean isShowLog = false;
	private static final String TAG = "Util";

	/**
	 * Returns true when the target file is non-empty afterwards. With a null bitmap nothing is
	 * written, so the result only tells whether an earlier save left a non-empty file under the
	 * same name.
	 */
	public static boolean saveMyBitmap(String bitName, Bitmap mBitmap) {
		// mkdir creates just this one folder level, so it succeeds only when its parent already
		// exists.
		File dictory = new File("/sdcard/CoverCam/");
		if (!dictory.exists()) {
			dictory.mkdir();
		}
		// The name gets ".jpg" added, so bitName "cover1" is written as CoverCam/cover1.jpg. An
		// existing file with that name is truncated by the FileOutputStream below and then
		// overwritten.
		File f = new File("/sdcard/CoverCam/" + bitName + ".jpg");
		if (mBitmap != null) {
			try {
				f.createNewFile();
				Log.d(TAG, "f.createNewFile()");
			} catch (IOException e) {
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
				Log.d(TAG, "FileOutputStream(f)");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// Quality 100 is the highest JPEG setting the compress call accepts, on a scale of 0
			// to 100.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			Log.d(TAG, "mBitmap.compress");
			try {
				fOut.flush();
				Log.d(TAG, "fOut.flush()");
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				fOut.close();
				Log.d(TAG, "fOut.close()");
			} catch (IOException e) {

				e.printStackTrace();
			}

		}
		return f.length() != 0;

	}

	/***
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.d(TAG, "scale-----" + scale);
		// Adding 0.5 before the int cast rounds half up for non-negative input: 101 px at density
		// 2.0 gives 50.5 + 0.5 = 51 dp.
		return (int) (px / scale + 0.5f);

	}

	/**
	 * 根据手机分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5,
		// which the cast truncates to 15 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 * @param fontScale
	 *            （DisplayMetrics类中属性scaledDensity）
	 * @return int
	 */
	public static int px2sp(float pxValue, float fontScale) {

		// fontScale is expected to be DisplayMetrics.scaledDensity. For example, 30 px at scale
		// 2.0 gives 15.5, which the cast makes 15 sp.
		return (int) (pxValue / fontScale + 0.5f); // 四舍五入

	}

	/**
	 * 获取分辩率
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenSizeCode(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		Log.d("MyEditImageView", height + "x" + width);

		// Only exact pixel sizes match, and height is checked before width. A landscape reading
		// such as 854 wide by 480 high therefore matches nothing here and falls through to the
		// default.
		if ((height == 854 && width == 480) || (height == 800 && width == 480)) {
			return 1;
		}
		if ((height == 1280 && width == 800) || (height == 1280 && width == 720)) {
			return 2;
		}

		if (height == 1920 && width == 1080) {
			return 3;
		}
		if (height == 1776 && width == 1080) {
			return 4;
		}

		// Returned for every size not listed above, for example 2560 by 1440.
		return 30;
	}

	/**
	 * 获取屏幕宽度px
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕高度px
	 * 
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * sd卡是否存在
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取缓存路径
	 * 
	 * @return
	 */
	public static String getCacheDir(Context context) {
		// The trailing slash lets callers append a subfolder name directly, as the three
		// getSave...Path helpers below do.
		return hasSDCard() ? context.getExternalCacheDir().getAbsolutePath()
				+ "/" : (context.getCacheDir().getAbsolutePath() + "/");
	}

	/**
	 * /获取保存贴纸路径
	 * 
	 * @return
	 */
	public static String getSaveStrickPath(Context context) {
		return getCacheDir(context) + "strick/";
	}

	/**
	 * /获取保存默认贴纸路径
	 * 
	 * @return
	 */
	public static String getSaveDefaultStrickPath(Context context) {
		return getCacheDir(context) + "defaultstrick/";
	}

	/**
	 * /获取保存封面路径
	 * 
	 * @return
	 */
	public static String getSaveCoverPath(Context context) {
		return getCacheDir(context) + "cover/";
	}

	/***
	 * 
	 * 下载贴纸
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public boolean downloadStrick(Context context, String url)
			throws IOException {
		// The file name is everything after the last '/', so ".../stickers/b.png" is saved as
		// "b.png", and any query text stays in the name.
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		boolean result = false;
		URL Url = new URL(url);
		URLConnection conn = Url.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// A zero or unknown length aborts with a RuntimeException, because createFile needs the
		// expected size to tell a complete download from a partial one.
		int fileSize = conn.getContentLength();
		if (fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("法获取文件");
		File dir = new File(getSaveStrickPath(context));
		if (!dir.exists())
			dir.mkdirs();
		// The folder is created before the File is built, so the one-argument createFile normally
		// finds its parent already present.
		File file = new File(getSaveStrickPath(context) + fileName);

		// The stream is closed here after createFile has read it to the end; createFile does not
		// close it.
		result = createFile(file, is, fileSize);
		is.close();

		return result;

	}

	/***
	 * 
	 * 下载封面
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public boolean downloadCover(Context context, String url)
			throws IOException {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		boolean result = false;
		URL Url = new URL(url);
		URLConnection conn = Url.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		int fileSize = conn.getContentLength();
		if (fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("法获取文件");
		File dir = new File(getSaveCoverPath(context));
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(getSaveCoverPath(context) + fileName);

		result = createFile(file, is, fileSize);
		is.close();

		return result;

	}

	/***
	 * 
	 * 下载默认的贴纸
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public boolean downloadDefaultStrick(Context context, String url)
			throws IOException {
		Log.d("MaterialCenterActivity", "贴纸路径" + url);
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		boolean result = false;
		URL Url = new URL(url);
		URLConnection conn = Url.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		int fileSize = conn.getContentLength();
		if (fileSize <= 0)
			throw new RuntimeException("无法获知文件大小 ");
		if (is == null)
			throw new RuntimeException("法获取文件");
		File dir = new File(getSaveStrickPath(context));
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(getSaveDefaultStrickPath(context) + fileName);

		result = createFile(file, is, fileSize);
		is.close();

		return result;

	}

	/**
	 * 创建文件
	 * 
	 * @param file
	 * @param inputStream
	 * @return
	 */
	public static boolean createFile(File file, InputStream inputStream,
			long fileSize) {

		// The one-argument overload leaves an existing file in place, and the FileOutputStream
		// below then truncates it, so a retry always starts from empty.
		if (createFile(file)) {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] buffer = new byte[1024];
				int justRead;
				// The loop body is empty: the condition reads up to 1024 bytes and the update
				// clause writes exactly the number read, until read returns -1 at end of stream.
				for (; (justRead = inputStream.read(buffer)) != -1; fos.write(
						buffer, 0, justRead))

					;
				fos.flush();
				fos.close();
				Log.i("Util", "输出流的大小：" + file.length());
				// Only an exact match counts as success. For example, 3000 bytes written against
				// an expected 4096 does not.
				if (file.length() == fileSize)
					return true;
				else if (file.exists()) {
					// The incomplete file is deleted, and control falls through to the final
					// return false, so a partial download never stays on disk under its real name.
					file.delete();
					Log.v("Util", "很遗憾没下载全");
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 创建文件
	 * 
	 * @param file
	 * @return
	 */
	public static boolean createFile(File file) {
		// Returns true when the file already existed or was created now, and false when any step
		// throws.
		boolean flag = true;
		try {
			if (!file.exists()) {
				File parent_dir = file.getParentFile();
				if (!parent_dir.exists()) {
					Log.d("目录", "========>" + parent_dir);
					parent_dir.mkdirs();
				}
				file.createNewFile();
				flag = file.exists();
			}
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	// 检测网络是否可用
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo ni[] = cm.getAllNetworkInfo();
			if (ni != null) {
				// Returns as soon as any network reports CONNECTED, so one active connection of
				// any type is enough.
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		}
		return false;
	}

	// 转换字体
	public static String fontname(String face) {
		// replaceAll takes regular expressions, but none of these patterns uses special characters
		// except the last one. There "\\\\" in Java source is the regex \\, which matches one
		// backslash, so single quotes and backslashes are stripped after the names are mapped.
		String cc = face
				.replaceAll("JennaSue", "Jenna Sue")
				.replaceAll("StencilStd", "Stencil Std")
				.replaceAll("FZBWKSK--GBK1-0", "FZBeiWeiKaiShu-S19")
				.replaceAll("FZCHYK--GBK1-0", "FZCuHuoyi-M25")
				.replaceAll("FZFYSJW--GB1-0", "FZFengYaSongS-GB")
				.replaceAll("FZLTCXHK--GBK1-0", "FZLanTingHei-UL-GBK")
				.replaceAll("FZLTTHK--GBK1-0", "FZLanTingHei-H-GBK")
				.replaceAll("FZMHK--GBK1-0", "FZMeiHei-M07")
				.replaceAll("FZSJSK--GBK1-0", "FZShouJinShu-S10")
				.replaceAll("FZTJLSK--GBK1-0", "FZTieJinLiShu-S17")
				.replaceAll("FZZYK--GBK1-0", "FZZongYi-M05")
				.replaceAll("FZKTJW01--GB1-0", "FZ_PinYin01")
				.replaceAll("FZJTJW--GB1-0", "FZJianTiS-R-GB")
				.replaceAll("FZYBXSK--GBK1-0", "FZYingBiXingShu-S16")
				.replaceAll("'", "").replaceAll("\\\\", "");
		return cc;
	}

	/**
	 * Counts non-overlapping occurrences: for "aaa" and "aa", the first match is at 0, str becomes
	 * "a", and the result is 1. sub must be non-empty, since an empty sub is found at 0 and leaves
	 * str unchanged.
	 */
	public static int TagCount(String str, String sub) {

		int count = 0;

		while (true) {
			int ind = str.indexOf(sub);

			if (ind == -1)
				break;

			System.out.println(str);
			// Cutting past the end of the match is what prevents overlapping matches from being
			// counted.
			str = str.substring(ind + sub.length());

			count++;
		}

		System.out.println(count);

		return count;
	}

	public static String textplace(String text) {
		// "&amp;" is replaced before "&amp" so the semicolon is consumed along with the entity.
		// The other order would leave a stray ";".
		String cc = text.replaceAll("&amp;", "&").replaceAll("&amp", "&")
				.replaceAll("&nbsp;", "").replaceAll("<br>", "").trim();
		return cc;

	}

	public static File getFileFromBytes(byte[] b, String outputFile) {
		BufferedOutputStream stream = null;
		File file = null;
		try {
			// The File is created before the stream is opened, so the method still returns it when
			// opening or writing fails. In that case the file may be missing or incomplete.
			file = new File(outputFile);
			FileOutputStream fstream = new FileOutputStream(file);
			stream = new BufferedOutputStream(fstream);
			stream.write(b);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Util", "出异常了===" + e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.d("Util", "出异常了e1===" + e1);
				}
			}
		}
		return file;
	}

	public static Typeface GetTypeFace(Context mcontext, String str) {
		return Typeface.createFromAsset(mcontext.getAssets(), str);

	}

	/**
	 * Returns the index of facename in CharUtil.font, or 0 when it is not found, so an unknown
	 * name maps to the first font. GetFontList loads fonts in the same order, so this index
	 * selects the matching Typeface there.
	 */
	public static int FacePos(String facename) {
		for (int i = 0; i < CharUtil.font.length; i++) {
			if (CharUtil.font[i].equals(facename)) {
				return i;
			}
		}
		return 0;
	}

	public static void SetButtonBackground(View bt1, View bt2, View bt3,
			View bt4, View bt5) {
		// The first view is always the one marked selected, and the other four get their
		// backgrounds cleared, so callers put the chosen button first.
		bt1.setBackgroundResource(R.drawable.btn_select);
		bt2.setBackgroundDrawable(null);
		bt3.setBackgroundDrawable(null);
		bt4.setBackgroundDrawable(null);
		bt5.setBackgroundDrawable(null);

	}

	public static ArrayList<FilterObject> loadFilters() {

		// An anonymous ArrayList subclass whose instance initializer adds the five filters. The
		// list order is the order in which callers see them.
		return new ArrayList<FilterObject>() {
			{
				add(new FilterObject("Exposure", "exposure", 375, 1125, 375,
						100));
				add(new FilterObject("Contrast", "contrast", 200, 400, 200, 100));
				add(new FilterObject("Saturation", "saturation", 100, 300, 100,
						100));
				add(new FilterObject("Tone Curve", "tonecurve", 50000, 150000,
						50000, 100000));
				add(new FilterObject("Selective Gaussian Blur",
						"gaussianselectiveblur", 18750, 75000, 0, 100000));
			}
		};
	}

	/**
	 * Renders the view at its current laid-out size. It returns null when the view has no size
	 * yet, after showing a toast, or when the bitmap cannot be allocated.
	 */
	public static Bitmap getPhoto(Context mcontext, View view) {
		Bitmap tempbitmap = null;
		int width = view.getWidth();
		int height = view.getHeight();
		try {
			if (width > 0 && height > 0) {
				// ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view needs 1080 × 1920 × 4
				// = 8,294,400 bytes. That is why an OutOfMemoryError is caught here.
				tempbitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(tempbitmap);
				view.draw(canvas);
			} else {
				Toast.makeText(mcontext, "保存异常", Toast.LENGTH_LONG).show();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return tempbitmap;
	}

	/**
	 * 中间显示的显示框
	 * 
	 * @param context
	 * @param dialog
	 * @param message
	 */
	public static void startProgressDialog(Context context,
			CustomProgressDialog dialog, String message) {
		dialog.setMessage(message);
		// context must be an Activity; any other Context makes this cast throw ClassCastException.
		Activity act = (Activity) context;

		// The message is always updated, but show is skipped while the activity is finishing or
		// the dialog is already visible. Repeated calls therefore only change the text.
		if (!act.isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 关闭加载动画
	 */
	public static void stopProgressDialog(CustomProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 加粗按钮点击
	 */
	public static BLOD SetBold(EditText normaledit_text, EditText colledit_text,
			BLOD bold_flag, UNDERLINE underline_flag, ImageView bt_left,
			RelativeLayout linear_left) {

		// After the reset, only the visible field gets flags rebuilt, and the hidden one stays
		// plain. If neither field is visible, both stay plain and bold_flag comes back unchanged.
		clearBoldAndUnderline(normaledit_text, colledit_text);
		// Example: bold OFF and underline ON with the normal field visible gives underline, fake
		// bold, filter and anti-alias flags, and the method returns ON.
		if (normaledit_text.getVisibility() == View.VISIBLE) {

			if (bold_flag == BLOD.OFF) {

				if (underline_flag == UNDERLINE.ON) {
					normaledit_text.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
									| Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				} else {
					normaledit_text.getPaint().setFlags(
							Paint.FAKE_BOLD_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				}

				bt_left.setImageResource(R.drawable.icon_selected_14);
				linear_left.setBackgroundResource(R.drawable.bt_left_select_bk);
				bold_flag = BLOD.ON;

			} else {
				// Turning bold off keeps underline when underline_flag is ON, because the flag set
				// is rebuilt in full rather than having bold removed from it.
				normaledit_text.getPaint().setFlags(
						Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
								| (underline_flag == UNDERLINE.ON ? Paint.UNDERLINE_TEXT_FLAG : 0));
				bt_left.setImageResource(R.drawable.icon_normal_14);
				linear_left.setBackgroundResource(R.drawable.bt_left_bk);
				bold_flag = BLOD.OFF;
			}

		} else if (colledit_text.getVisibility() == View.VISIBLE) {
			if (bold_flag == BLOD.OFF) {

				if (underline_flag == UNDERLINE.ON) {
					colledit_text.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
									| Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				} else {
					colledit_text.getPaint().setFlags(
							Paint.FAKE_BOLD_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				}

				bt_left.setImageResource(R.drawable.icon_selected_14);
				linear_left.setBackgroundResource(R.drawable.bt_left_select_bk);
				bold_flag = BLOD.ON;
			} else {

				colledit_text.getPaint().setFlags(
						Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG
								| (underline_flag == UNDERLINE.ON ? Paint.UNDERLINE_TEXT_FLAG : 0));
				bt_left.setImageResource(R.drawable.icon_normal_14);
				linear_left.setBackgroundResource(R.drawable.bt_left_bk);
				bold_flag = BLOD.OFF;
			}
		}
		// Both fields are invalidated because the reset above changed both paints, not only the
		// visible one's.
		colledit_text.postInvalidate();
		normaledit_text.postInvalidate();
		return bold_flag;
	}

	/**
	 * Clears bold and underline on both fields, leaving only filtering and anti-aliasing.
	 * Each style toggle calls it first and then rebuilds the flags from its inputs. This is why
	 * every setFlags call lists the full flag set rather than adding to the current one.
	 */
	private static void clearBoldAndUnderline(EditText normaledit_text, EditText colledit_text) {
		normaledit_text.getPaint().setFlags(
				Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		colledit_text.getPaint()
				.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * 下划线按钮点击
	 */
	public static UNDERLINE SetUnderline(EditText normaledit_text,
			EditText colledit_text, BLOD bold_flag,
			UNDERLINE underline_flag, ImageView bt_center,
			RelativeLayout linear_center) {

		clearBoldAndUnderline(normaledit_text, colledit_text);
		if (normaledit_text.getVisibility() == View.VISIBLE) {

			if (underline_flag == UNDERLINE.OFF) {

				if (bold_flag == BLOD.ON) {
					normaledit_text.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
									| Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				} else {
					normaledit_text.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				}

				bt_center.setImageResource(R.drawable.icon_selected_15);
				linear_center
						.setBackgroundResource(R.drawable.bt_center_select_bk);
				underline_flag = UNDERLINE.ON;
			} else {

				if (bold_flag == BLOD.ON) {
					normaledit_text.getPaint().setFlags(
							Paint.FAKE_BOLD_TEXT_FLAG
									| Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				} else {
					normaledit_text.getPaint().setFlags(
							Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
				}
				bt_center.setImageResource(R.drawable.icon_normal_15);
				linear_center.setBackgroundResource(R.drawable.bt_center_bk);
				underline_flag = UNDERLINE.OFF;
			}

		} else if (colledit_text.getVisibility() == View.VISIBLE) {
			if (underline_flag == UNDERLINE.OFF) {
				if (bold_flag == BLOD.ON) {
					colledit_text.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
									| Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				} else {
					colledit_text.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				}

				bt_center.setImageResource(R.drawable.icon_selected_15);
				linear_center
						.setBackgroundResource(R.drawable.bt_center_select_bk);
				underline_flag = UNDERLINE.ON;
			} else {

				if (bold_flag == BLOD.ON) {
					colledit_text.getPaint().setFlags(
							Paint.FAKE_BOLD_TEXT_FLAG
									| Paint.FILTER_BITMAP_FLAG
									| Paint.ANTI_ALIAS_FLAG);
				} else {
					colledit_text.getPaint().setFlags(
							Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
				}

				bt_center.setImageResource(R.drawable.icon_normal_15);
				linear_center.setBackgroundResource(R.drawable.bt_center_bk);
				underline_flag = UNDERLINE.OFF;
			}
		}
		colledit_text.postInvalidate();
		normaledit_text.postInvalidate();
		return underline_flag;
	}

	/**
	 * 阴影按钮点击
	 */
	public static SHADOW SetShadow(EditText normaledit_text,
			EditText colledit_text, BLOD bold_flag,
			SHADOW shadow_flag, UNDERLINE underline_flag,
			ImageView bt_right, RelativeLayout linear_right) {
		// clearBoldAndUnderline wipes bold and underline on both fields here too. The block after
		// the shadow toggle puts them back from bold_flag and underline_flag so toggling the
		// shadow does not drop the other styles.
		clearBoldAndUnderline(normaledit_text, colledit_text);
		if (normaledit_text.getVisibility() == View.VISIBLE) {

			if (shadow_flag == SHADOW.OFF) {

				// The shadow has blur radius 2, x offset 0 and y offset 3 px, in black at alpha
				// 105 of 255, about 41% opacity.
				normaledit_text
						.getPaint()
						.setShadowLayer(2, 0, 3, Color.argb(105, 0, 0, 0));
				bt_right.setImageResource(R.drawable.icon_selected_16);
				linear_right.setBackgroundResource(R.drawable.bt_right_select_bk);
				shadow_flag = SHADOW.ON;
			} else {
				// clearBoldAndUnderline uses setFlags, which leaves the shadow layer alone, so the
				// shadow changes only here and on the other field's branch.
				normaledit_text.getPaint().clearShadowLayer();
				bt_right.setImageResource(R.drawable.icon_normal_16);
				linear_right.setBackgroundResource(R.drawable.bt_right_bk);
				shadow_flag = SHADOW.OFF;
			}

		} else if (colledit_text.getVisibility() == View.VISIBLE) {
			if (shadow_flag == SHADOW.OFF) {
				colledit_text.getPaint().setShadowLayer(2, 0, 3,
						Color.argb(105, 0, 0, 0));
				bt_right.setImageResource(R.drawable.icon_selected_16);
				linear_right.setBackgroundResource(R.drawable.bt_right_select_bk);
				shadow_flag = SHADOW.ON;
			} else {
				colledit_text.getPaint().clearShadowLayer();
				bt_right.setImageResource(R.drawable.icon_normal_16);
				linear_right.setBackgroundResource(R.drawable.bt_right_bk);
				shadow_flag = SHADOW.OFF;
			}
		}

		// This re-applies the style flags to both fields, not only the visible one, since
		// clearBoldAndUnderline reset both. With both flags off, the reset state is already
		// correct, so there is no branch for it.
		if (underline_flag == UNDERLINE.ON && bold_flag == BLOD.ON) {

			normaledit_text.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
							| Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
			colledit_text.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG
							| Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
		} else if (underline_flag == UNDERLINE.ON && bold_flag == BLOD.OFF) {
			normaledit_text.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
							| Paint.ANTI_ALIAS_FLAG);
			colledit_text.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
							| Paint.ANTI_ALIAS_FLAG);
		} else if (underline_flag == UNDERLINE.OFF && bold_flag == BLOD.ON) {
			normaledit_text.getPaint().setFlags(
					Paint.FAKE_BOLD_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
							| Paint.ANTI_ALIAS_FLAG);
			colledit_text.getPaint().setFlags(
					Paint.FAKE_BOLD_TEXT_FLAG | Paint.FILTER_BITMAP_FLAG
							| Paint.ANTI_ALIAS_FLAG);
		}
		colledit_text.postInvalidate();
		normaledit_text.postInvalidate();
		return shadow_flag;
	}

	// 获取图片字体的集合
	public static ArrayList<Typeface> GetFontList(Context mContext) {
		// Each entry loads "fonts/<name>.ttf" from the assets, in CharUtil.font order. The list
		// index therefore matches the index FacePos returns.
		ArrayList<Typeface> facelist = new ArrayList<Typeface>();
		for (int i = 0; i < CharUtil.font.length; i++) {
			Typeface face = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/" + CharUtil.font[i] + ".ttf");
			facelist.add(face);
		}
		return facelist;
	}

	/**
	 * 调试log 封装的方法
	 * 
	 * @param TAG
	 * @param message
	 */
	public static void showLog(String TAG, String message) {
		if (isShowLog) {
			Log.d(TAG, message);
		}

	}

	/**
	 * 获取当前版本信息
	 * 
	 * @param context
	 * @return 当前版本名称
	 */
	public static String getVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a package that cannot be found, yields this fixed text
			// instead of an exception, so callers always get a string.
			return "未找到";
		}
	}

}
