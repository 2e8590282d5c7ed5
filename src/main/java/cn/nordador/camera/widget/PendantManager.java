/*
 * Keeps stickers and text, each held as a bitmap in a Pendant placed by its center, base scale sx
 * and sy, user scale and angle, all in view pixels. Every add goes through put, which assigns the
 * next pid and lists it in pids, the pendants not deleted. pendants keeps every pendant added, so
 * undo can bring one back. One pendant at a time can be current, and the slider setters, copy,
 * delete and drawCurr act on it. drawPendant maps view coordinates onto a bitmap of any size to
 * paint a pendant into it.
 */
package cn.nordador.camera.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import cn.nordador.camera.R;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.CamImageView;
import cn.nordador.camera.view.MyEditImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 挂件管理：贴纸和文字。挂件以视图像素里的中心点、缩放和角度定位；pid 从 0 起依次分配，
 * 和图层的 lid 一一对应。设计稿给的位置是视图像素里的左上角。
 */
public class PendantManager {

	private final static String TAG = "PendantManager";
	/** 原始大小在缩放进度条上的值（MyEditImageView.revert 用它复原） */
	public final static float DEFAULT_SCALE = 42.333333f;
	/** 旋转进度条的值是整圈的百分比 */
	private final static float ROTATE_STEP = 3.6f;
	/**
	 * Longest side of an icon before it is multiplied by adjust.
	 */
	private final static int ICON_SIZE = 30;
	/**
	 * Offset of a copy from its source on both axes, also multiplied by adjust.
	 */
	private final static int COPY_OFFSET = 10;

	public class Pendant implements Cloneable {
		private long pid;
		private Bitmap bmp;
		private boolean isText;
		private float x, y;// 中心点
		private float sx, sy;// 基础缩放
		private float scale = 1;
		private float degree, initDegree;

		private Pendant(Bitmap bmp, boolean isText, float x, float y, float sx, float sy, float degree) {
			this.bmp = bmp;
			this.isText = isText;
			this.x = x;
			this.y = y;
			this.sx = sx;
			this.sy = sy;
			this.degree = degree;
			this.initDegree = degree;
		}

		/**
		 * The order matters: the bitmap center moves to the origin, is scaled and rotated about
		 * it, then moves to (x, y). For example, a 100x50 bitmap with scale 2 at (300, 200) covers
		 * 200..400 across and 150..250 down.
		 */
		private Matrix getMatrix() {
			Matrix m = new Matrix();
			m.setTranslate(-bmp.getWidth() / 2f, -bmp.getHeight() / 2f);
			m.postScale(sx * scale, sy * scale);
			m.postRotate(degree);
			m.postTranslate(x, y);
			return m;
		}

		/** 变换后的外接矩形 */
		public RectF getRect() {
			RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
			getMatrix().mapRect(rect);
			return rect;
		}

		public void translate(float dx, float dy) {
			x += dx;
			y += dy;
		}

		public void scale(float factor) {
			scale *= factor;
		}

		public void rotate(float d) {
			degree += d;
		}

		/**
		 * Puts back the initial angle and a user scale of 1, but keeps the position and base
		 * scale.
		 */
		public void revert() {
			scale = 1;
			degree = initDegree;
		}

		public void left90() {
			degree -= 90;
		}

		public void right90() {
			degree += 90;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		/** 删除图标在外接矩形左上角，编辑图标在右上角 */
		public float getDelIcon_X() {
			return getRect().left;
		}

		public float getDelIcon_Y() {
			return getRect().top;
		}

		/**
		 * The icon sizes belong to the manager and are the same for every pendant.
		 */
		public int getIconW() {
			return iconW;
		}

		public int getIconH() {
			return iconH;
		}

		public int getEditIconW() {
			return editIconW;
		}

		public int getEditIconH() {
			return editIconH;
		}

		public long getCurrentId() {
			return pid;
		}

		@Override
		public Pendant clone() {
			// Object.clone makes a shallow copy, so the copy shares the bitmap and carries the
			// same pid until put gives it a new one.
			try {
				return (Pendant) super.clone();
			} catch (CloneNotSupportedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private Context context;
	private float adjust;
	private int width, height;
	private LinkedHashMap<Long, Pendant> pendants = new LinkedHashMap<Long, Pendant>();
	/** 未删除的挂件 */
	private ArrayList<Long> pids = new ArrayList<Long>();
	private long nextPid = 0;
	private Pendant curr;
	private Bitmap deleteBmp, editBmp;
	private int iconW, iconH, editIconW, editIconH;

	public PendantManager(Context context, float adjust, int width, int height) {
		this.context = context;
		this.adjust = adjust;
		this.width = width;
		this.height = height;
		deleteBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.delete_btn)).getBitmap();
		editBmp = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_btn)).getBitmap();
		// Each icon is scaled so its longer side is ICON_SIZE * adjust, keeping its aspect ratio.
		// For example, a 60x40 icon with adjust 1 becomes 30x20.
		float s = ICON_SIZE * adjust / Math.max(deleteBmp.getWidth(), deleteBmp.getHeight());
		iconW = (int) (deleteBmp.getWidth() * s);
		iconH = (int) (deleteBmp.getHeight() * s);
		s = ICON_SIZE * adjust / Math.max(editBmp.getWidth(), editBmp.getHeight());
		editIconW = (int) (editBmp.getWidth() * s);
		editIconH = (int) (editBmp.getHeight() * s);
	}

	/**
	 * pids count up from 0 and are not reused until clear.
	 */
	private long put(Pendant p) {
		p.pid = nextPid++;
		pendants.put(p.pid, p);
		pids.add(p.pid);
		return p.pid;
	}

	/** 相对路径取 assets，绝对路径取文件 */
	private Bitmap loadBitmap(String path) {
		// decodeFile returns null for a missing or unreadable file, and the callers treat that as
		// failure and return -1.
		if (path.startsWith("/")) {
			return BitmapFactory.decodeFile(path);
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.d(TAG, "无法读取贴纸 " + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 新贴纸放在中间，最长边不超过视图短边的一半 */
	public long addStrick(String path) {
		Bitmap bmp = loadBitmap(path);
		if (bmp == null) {
			return -1;
		}
		// For example, a 400x200 sticker in a 720x1280 view gives 360 / 400 = 0.9. With adjust 1.5
		// the base scale is therefore 0.9, capped by the view rather than by adjust.
		float side = Math.max(bmp.getWidth(), bmp.getHeight());
		float s = Math.min(adjust, Math.min(width, height) / 2f / side);
		return put(new Pendant(bmp, false, width / 2f, height / 2f, s, s, 0));
	}

	/** 设计稿的贴纸：x, y 为左上角，原图宽高按比例缩放 */
	public long addStrick(String path, float x, float y, float widthScale, float heightScale, float degree) {
		Bitmap bmp = loadBitmap(path);
		if (bmp == null) {
			return -1;
		}
		// The center is the top-left corner plus half the scaled size. A 100 px wide bitmap at x
		// 20 with widthScale 0.5 is centered at x 45.
		return put(new Pendant(bmp, false, x + bmp.getWidth() * widthScale / 2,
				y + bmp.getHeight() * heightScale / 2, widthScale, heightScale, degree));
	}

	private Typeface getFace(String fontname) {
		try {
			// createFromAsset throws a RuntimeException for a missing font. It is caught here so
			// the text falls back to the default face.
			return Typeface.createFromAsset(context.getAssets(), "fonts/" + Util.fontname(fontname) + ".ttf");
		} catch (RuntimeException e) {
			Log.d(TAG, "没有字体 " + fontname);
			return Typeface.DEFAULT;
		}
	}

	private Bitmap textBitmap(Paint paint, String text) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		String[] lines = text.split("\n");
		// Starting at 1 keeps empty text from producing a zero-width bitmap, which createBitmap
		// would reject. Height is held to at least 1 the same way.
		float w = 1;
		Rect bounds = new Rect();
		for (String line : lines) {
			// 斜体字形会伸出字宽
			paint.getTextBounds(line, 0, line.length(), bounds);
			w = Math.max(w, Math.max(paint.measureText(line), bounds.right));
		}
		// Each line is one font line high. Since fm.top is negative, drawing at i * lineH - fm.top
		// puts the top of line i at i * lineH.
		float lineH = fm.bottom - fm.top;
		Bitmap bmp = Bitmap.createBitmap((int) Math.ceil(w),
				Math.max(1, (int) Math.ceil(lineH * lines.length)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], 0, i * lineH - fm.top, paint);
		}
		return bmp;
	}

	/** 新文字放在中间 */
	public long addPendant(TextPaint tPaint, String text, String fontname) {
		// The paint is copied so the caller's paint keeps its own typeface.
		TextPaint paint = new TextPaint(tPaint);
		paint.setTypeface(getFace(fontname));
		return put(new Pendant(textBitmap(paint, text), true, width / 2f, height / 2f, 1, 1, 0));
	}

	/** 设计稿的文字：x, y 为左上角，size 以 sp 计 */
	public long addPendant(String text, int color, float x, float y, float size, float degree, String facename) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// size is given in sp and is converted to pixels with the device's display metrics.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				context.getResources().getDisplayMetrics()));
		paint.setTypeface(getFace(facename));
		Bitmap bmp = textBitmap(paint, text);
		return put(new Pendant(bmp, true, x + bmp.getWidth() / 2f, y + bmp.getHeight() / 2f, 1, 1, degree));
	}

	/** 修改后的文字，中心放在原来的位置 (x, y) */
	public long updatePendant(Paint tPaint, String text, String fontname, float x, float y) {
		TextPaint paint = new TextPaint(tPaint);
		paint.setTypeface(getFace(fontname));
		// Adds a new pendant with a new pid instead of changing the old one, and its scale and
		// angle start over at 1 and 0.
		return put(new Pendant(textBitmap(paint, text), true, x, y, 1, 1, 0));
	}

	/** 复制当前挂件，稍微错开 */
	public long addCurrPendant() {
		if (curr == null) {
			return -1;
		}
		// The copy shares the source's bitmap and keeps its scale and angle, and put gives it a
		// new pid.
		Pendant p = curr.clone();
		p.translate(COPY_OFFSET * adjust, COPY_OFFSET * adjust);
		return put(p);
	}

	public Pendant getPendant(long pid) {
		return pendants.get(pid);
	}

	public Pendant getCurrPendant() {
		return curr;
	}

	/** 已删除或不存在的挂件不能选中 */
	public boolean setFocus(long pid) {
		// Checking pids rather than pendants stops a deleted pendant, whose data is kept for undo,
		// from being selected.
		if (!pids.contains(pid)) {
			return false;
		}
		curr = pendants.get(pid);
		return true;
	}

	public void lostFocus() {
		curr = null;
	}

	public void scalePendant(float percent) {
		if (curr != null) {
			// Sets the user scale rather than multiplying it. A slider value equal to
			// DEFAULT_SCALE gives 1, and twice that value gives 2.
			curr.scale = percent / DEFAULT_SCALE;
		}
	}

	public float getScale() {
		return curr == null ? -1 : curr.scale * DEFAULT_SCALE;
	}

	public void rotatePendant(float percent) {
		if (curr != null) {
			curr.degree = percent * ROTATE_STEP;
		}
	}

	public float getRotate() {
		// The angle is brought into 0..360 first: -90 degrees becomes 270, which is slider value
		// 75.
		return curr == null ? -1 : (curr.degree % 360 + 360) % 360 / ROTATE_STEP;
	}

	/** 把挂件画进 bitmap（视图大小的坐标按比例换算到 bitmap） */
	public void drawPendant(Bitmap bitmap, long pid) {
		Pendant p = pendants.get(pid);
		if (p == null) {
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		// For example, a view 720 px wide drawn onto a 1440 px wide bitmap has every position and
		// size doubled.
		canvas.scale(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);
		canvas.drawBitmap(p.bmp, p.getMatrix(), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	}

	public void drawCurrPendant(Canvas canvas, MyEditImageView.DrawMode drawMode) {
		drawCurr(canvas, drawMode == MyEditImageView.DrawMode.SELECTED, drawMode == MyEditImageView.DrawMode.DELETED);
	}

	public void drawCurrPendant(Canvas canvas, CamImageView.DrawMode drawMode) {
		drawCurr(canvas, drawMode == CamImageView.DrawMode.SELECTED, drawMode == CamImageView.DrawMode.DELETED);
	}

	/** 选中时画边框和删除、编辑（仅文字）图标；拖到删除区时半透明 */
	private void drawCurr(Canvas canvas, boolean selected, boolean deleted) {
		if (curr == null) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Alpha 100 out of 255. In this mode the frame and icons are skipped.
		if (deleted) {
			paint.setAlpha(100);
		}
		canvas.drawBitmap(curr.bmp, curr.getMatrix(), paint);
		if (deleted) {
			return;
		}
		RectF rect = curr.getRect();
		Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		frame.setStyle(Paint.Style.STROKE);
		// The frame's stroke width grows with adjust.
		frame.setStrokeWidth(adjust);
		frame.setColor(Color.WHITE);
		canvas.drawRect(rect, frame);
		if (selected) {
			drawIcon(canvas, deleteBmp, rect.left, rect.top, iconW, iconH);
			if (curr.isText) {
				drawIcon(canvas, editBmp, rect.right, rect.top, editIconW, editIconH);
			}
		}
	}

	private void drawIcon(Canvas canvas, Bitmap icon, float cx, float cy, int w, int h) {
		// Each icon is centered on the given frame corner, so half of it sticks out past the
		// frame.
		canvas.drawBitmap(icon, null, new RectF(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f), null);
	}

	public Bitmap getCurrPendantBmp() {
		return curr == null ? null : curr.bmp;
	}

	/** @return 最后加入且未删除的挂件 id，没有时返回-1 */
	public long getPidNumber() {
		return pids.isEmpty() ? -1 : pids.get(pids.size() - 1);
	}

	/** 删除当前挂件（数据留给撤销） */
	public void deletePidNumber() {
		if (curr != null) {
			// Only takes the pid out of the list: the pendant stays in pendants, and curr still
			// points to it.
			removePid(curr.pid);
		}
	}

	void removePid(long pid) {
		pids.remove(Long.valueOf(pid));
	}

	void restorePid(long pid) {
		// Ignores pids that were never added or are already listed, so repeated redo does not add
		// duplicates.
		if (pendants.containsKey(pid) && !pids.contains(pid)) {
			pids.add(pid);
		}
	}

	/** 撤销/重做用：恢复挂件的状态 */
	void restorePendant(Pendant state) {
		// The snapshot is cloned so later edits leave the history unchanged. curr moves to the new
		// object so the selection acts on the restored state.
		Pendant p = state.clone();
		pendants.put(p.pid, p);
		if (curr != null && curr.pid == p.pid) {
			curr = p;
		}
	}

	/**
	 * Later draws and adds use the new size, but existing pendants keep their positions as they
	 * are.
	 */
	public void resetView(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void clear() {
		pendants.clear();
		pids.clear();
		curr = null;
		nextPid = 0;
	}

	/**
	 * Copies share bitmaps, so the isRecycled check recycles each bitmap only once before
	 * everything is cleared.
	 */
	public void recycleAll() {
		for (Pendant p : pendants.values()) {
			if (!p.bmp.isRecycled()) {
				p.bmp.recycle();
			}
		}
		clear();
	}
}
