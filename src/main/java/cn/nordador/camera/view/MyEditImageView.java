/*
 * An ImageView that composites a background photo with sticker and text pendants kept as ordered
 * layers, and lets the user drag, pinch, rotate, edit or delete the focused pendant by touch.
 * LayerManager holds the stacking order and hit rectangles, and each PENDANT layer points by its
 * oid to an object in PendantManager. HistoryManager records level changes and updates for undo
 * and redo. updateBG bakes the scaled photo plus every unfocused layer into a new bitmap shown as
 * the image, while onDraw paints only the focused pendant on top. initiate must run first, because
 * it sets the sizes and the Handler and creates all three managers.
 */
package cn.nordador.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.bean.PaintInfo;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.widget.HistoryManager;
import cn.nordador.camera.widget.LayerManager;
import cn.nordador.camera.widget.LayerManager.Layer;
import cn.nordador.camera.activity.EditActivity;
import cn.nordador.camera.widget.PendantManager;
import cn.nordador.camera.widget.PendantManager.Pendant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 修图核心控件 实现挂件编辑等
 */
public class MyEditImageView extends ImageView {

	final static private String TAG = "MyEditImageView";

	public MyEditImageView(Context context) {
		super(context);
	}

	public MyEditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Kind of the layer that has focus, set by setLayer and setLayerChange; NONE whenever editLid
	 * is -1.
	 */
	private enum LayerType {
		NONE, PENDANT, MAGICWAND
	}

	/**
	 * Gesture state: SINGLE after a down lands on a layer or while one is focused, MULTI once a
	 * second finger goes down during SINGLE, and NONE again on up.
	 */
	private enum Mode {
		NONE, SINGLE, MULTI
	}

	/**
	 * EDIT sends touches to handleEditTouch, but only while PendantManager has a current pendant;
	 * MAGICWAND_DRAW consumes touches without acting on them.
	 */
	public enum TouchState {
		MAGICWAND_DRAW, EDIT
	}

	/**
	 * Passed to drawCurrPendant so the focused pendant's look follows the gesture: SELECTED at
	 * rest, CHANGED during a drag or pinch, DELETED while a single-finger drag is inside the
	 * delete corner.
	 */
	public enum DrawMode {
		SELECTED, CHANGED, DELETED
	}

	/**
	 * Text style per pendant id, filled by the text-adding methods and updatePendant, and read
	 * back by EditPendant when the edit icon is tapped.
	 */
	private HashMap<Long, PaintInfo> mPaintList = new HashMap<Long, PaintInfo>();
	/**
	 * View size used for the background bitmap and, when unframed, as the bounds of the delete
	 * corner; frameSize is the square side used when framed.
	 */
	private int width, height;
	private int frameSize;
	private Handler mHandler;
	/**
	 * Scale factor applied to the delete-corner size and handed to PendantManager.
	 */
	private float adjust;
	/**
	 * Size in pixels of the bottom-right delete corner, computed in initLayerManager.
	 */
	private int deleteWidth, deleteHeight;
	/**
	 * 用于存储原始照片和处理后的照片
	 */
	private Bitmap bgPhoto, originalPhoto;
	/**
	 * 管理器
	 */
	private LayerManager layerManager;
	private PendantManager pendantManager;
	private HistoryManager historyManager;
	/**
	 * 图层信息及事件信息
	 */
	private LayerType layerType = LayerType.NONE;
	private Mode mode = Mode.NONE;
	/**
	 * Layer id of the focused layer, or -1. That layer is drawn by onDraw and left out of the
	 * background built by updateBG.
	 */
	private long editLid = -1;
	private DrawMode drawMode;
	/**
	 * 用于变换
	 */
	private float lastX, lastY;
	/**
	 * Finger distance and angle in degrees from the previous pinch event, so each move applies
	 * only the change since then.
	 */
	private float distance;
	private float angle;
	/**
	 * 画布
	 */
	private Canvas mCanvas;

	/**
	 * Whether the current photo is laid out as a frameSize square; it chooses the bounds for the
	 * delete corner and the output shape in getPhoto.
	 */
	private boolean isFramed;
	private TouchState touchState = TouchState.EDIT;

	/**
	 * Only the text style map is replaced; layers, pendants and history are kept.
	 */
	public void clearlist() {
		mPaintList = new HashMap<Long, PaintInfo>();
	}

	/**
	 * The managers are built in this order because HistoryManager takes the layer and pendant
	 * managers, and adjust must already be set when initLayerManager sizes the delete corner.
	 */
	public void initiate(int width, int height, int framesize, float adjust,
			Handler mHandler) {
		this.width = width;
		this.height = height;
		this.frameSize = framesize;
		this.adjust = adjust;
		this.mHandler = mHandler;
		initLayerManager();
		initPendantManager();
		initHistoryManager();
	}

	/**
	 * A null photo is ignored. When framing switches on or off, the pendant view is resized to the
	 * new bounds and all layers and history are cleared, since their positions belong to the old
	 * size; the same framing keeps every layer.
	 */
	public void loadOriginalPhoto(Bitmap photo, boolean hasframe) {
		if (photo != null) {
			this.originalPhoto = photo;
			if (pendantManager != null) {
				if (isFramed && !hasframe) {
					pendantManager.resetView(width, height);
					clearAll();
				} else if (!isFramed && hasframe) {
					pendantManager.resetView(frameSize, frameSize);
					clearAll();
				}
			}
			this.isFramed = hasframe;
			updateBG();
		}
	}

	/**
	 * 初始化层管理器
	 */
	private void initLayerManager() {
		layerManager = new LayerManager();

		Drawable delete = getContext().getResources().getDrawable(
				R.drawable.delete_btn);
		deleteBmp = ((BitmapDrawable) delete).getBitmap();
		// The icon's longer side is scaled to 30 and then by adjust; for example a 60x40 icon
		// gives scale 0.5, and with adjust 2 the corner is 60x40 pixels.
		int deleteSize = 30;
		float scale = deleteSize / (float) Math.max(deleteBmp.getWidth(), deleteBmp.getHeight());
		deleteWidth = (int) (deleteBmp.getWidth() * scale * adjust);
		deleteHeight = (int) (deleteBmp.getHeight() * scale * adjust);
	}

	/**
	 * 初始化挂件
	 */
	private void initPendantManager() {
		pendantManager = new PendantManager(getContext(), adjust, width, height);
		Log.d(TAG, "初始化挂件管理器==w==" + width + "===h====" + height);
	}

	private void initMagicwandManager(
			HashMap<String, ArrayList<String>> idgadgets) {
	}

	/**
	 * 初始化历史记历管理器
	 */
	private void initHistoryManager() {
		// lastObject is reset so no pendant snapshot from before is paired with a later update.
		historyManager = new HistoryManager(layerManager, pendantManager);
		lastObject = null;
	}

	/**
	 * 清除Focus后的操作
	 */
	public void lostLayer() {
		// Unlike lostAll, PendantManager is not told to drop its current pendant here; both reset
		// focus and call updateBG so the formerly focused layer is baked into the background.
		if (editLid != -1) {
			if (layerType == LayerType.PENDANT) {
				closePendantControl();
			} else if (layerType == LayerType.MAGICWAND) {

			}
		}
		editLid = -1;
		layerType = LayerType.NONE;
		drawMode = DrawMode.SELECTED;
		touchState = TouchState.EDIT;
		updateBG();
	}

	/**
	 * Same reset as lostLayer, but PendantManager's current pendant is also cleared, so touches
	 * stop reaching handleEditTouch until a pendant is focused again.
	 */
	public void lostAll() {
		if (editLid != -1) {
			if (layerType == LayerType.PENDANT) {
				pendantManager.lostFocus();
				Log.d(TAG, "lostAll===");
				closePendantControl();
			} else if (layerType == LayerType.MAGICWAND) {

			}
		}
		editLid = -1;
		layerType = LayerType.NONE;
		drawMode = DrawMode.SELECTED;
		touchState = TouchState.EDIT;
		updateBG();
	}

	/**
	 * PendantManager focus is dropped whether or not a layer is focused, and the pendant controls
	 * are left alone.
	 */
	public void LostTextFocus() {
		pendantManager.lostFocus();
		Log.d(TAG, "LostTextFocus===");
		editLid = -1;
		layerType = LayerType.NONE;
		drawMode = DrawMode.SELECTED;
		touchState = TouchState.EDIT;
		updateBG();
	}

	/**
	 * 获取上一操作的图层对象
	 * 
	 * @return 历史记录管理器未初始化时返回null
	 */
	public Layer GetLastLayer() {
		return historyManager == null ? null : historyManager.getLastLayer();
	}

	/**
	 * @param lid
	 * @param touchstate
	 *            触摸状态
	 */
	public void setLayer(long lid, TouchState touchstate) {
		// An id with no layer is treated as a pendant id directly. If PendantManager refuses focus
		// the method returns with nothing changed. Otherwise the layer is moved to the top and the
		// move is recorded for undo; updateBG skips the topmost layer, so it must come after
		// setLayerTop.
		if (lid != -1) {
			Layer layer = layerManager.getLayer(lid);
			String type;
			long id;
			if (layer == null) {
				type = "PENDANT";
				id = lid;
			} else {
				type = layer.getType();
				id = layer.getOid();
			}
			// intern() makes the identity check equal to comparing the string contents with the
			// literal.
			if (type.intern() == "PENDANT") {
				if (!pendantManager.setFocus(id)) {
					return;
				}
				openPendantControl();
				layerType = LayerType.PENDANT;
			}
			editLid = lid;
			int lastlevel = layerManager.getLevel(editLid);
			int currlevel = layerManager.setLayerTop(editLid);
			historyManager.recordChangeLevel(editLid, lastlevel, currlevel);
			drawMode = DrawMode.SELECTED;
			touchState = touchstate;

			updateBG();
		}
	}

	/**
	 * 打开控制按钮
	 */
	private void openPendantControl() {
		// Asks the host, through the Handler given to initiate, to show the pendant controls.
		Message msg = new Message();
		msg.what = EditActivity.OPEN_PENDANT_CONTROL;
		mHandler.sendMessage(msg);
	}

	/**
	 * 删除编辑后给一个新的pid lid
	 * 
	 * @param lid
	 * @param touchstate
	 *            触摸状态
	 */
	public void setLayerChange(long lid, TouchState touchstate) {
		// Same steps as setLayer except that OPEN_PENDANT_CONTROL is not sent; RemovePendant uses
		// it to focus the next pendant after a delete.
		if (lid != -1) {
			Layer layer = layerManager.getLayer(lid);
			String type;
			long id;
			if (layer == null) {
				type = "PENDANT";
				id = lid;
			} else {
				type = layer.getType();
				id = layer.getOid();
			}
			if (type.intern() == "PENDANT") {
				if (!pendantManager.setFocus(id)) {
					return;
				}
				layerType = LayerType.PENDANT;
			}
			editLid = lid;
			int lastlevel = layerManager.getLevel(editLid);
			int currlevel = layerManager.setLayerTop(editLid);
			historyManager.recordChangeLevel(editLid, lastlevel, currlevel);
			drawMode = DrawMode.SELECTED;
			touchState = touchstate;

			updateBG();
		}
	}

	/**
	 * 删除图层
	 */
	public void deleteLayer() {
		// removeLayer returns the old level, and the new level is recorded as -1 so history sees a
		// removal. The deleted layer was the focused one, drawn only by onDraw, so the background
		// already lacks it and a redraw is enough.
		if (editLid != -1) {

			int lastlevel = layerManager.removeLayer(editLid);
			historyManager.recordChangeLevel(editLid, lastlevel, -1);
			editLid = -1;
			layerType = LayerType.NONE;
			drawMode = DrawMode.SELECTED;
			touchState = TouchState.EDIT;
			pendantManager.deletePidNumber();
			postInvalidate();
			Log.d(TAG, "删除图层  " + editLid);
		}
	}

	/**
	 * 更新图层
	 */
	public void updateLayer() {
		// The layer's hit rectangle is replaced by the pendant's current rect, so later hit tests
		// follow the moved pendant. The before-snapshot of the pendant is lastObject from
		// recordOldState at touch down, paired here with a clone of its current state.
		if (layerManager != null && editLid != -1) {
			Layer lastlayer = layerManager.getLayer(editLid);
			if (lastlayer != null) {
				lastlayer = lastlayer.clone();
				PendantManager.Pendant currObject = null;
				if (layerType == LayerType.PENDANT) {
					Pendant pendant = pendantManager.getCurrPendant();
					if (pendant == null)
						return;
					ArrayList<RectF> rects = new ArrayList<RectF>();
					rects.add(pendant.getRect());
					layerManager.updateLayer(editLid, rects, pendant.getRect());
					openPendantControl();
					currObject = pendantManager.getCurrPendant().clone();
				} else if (layerType == LayerType.MAGICWAND) {

				}
				Layer currlayer = layerManager.getLayer(editLid).clone();
				historyManager.recordUpdate(editLid, lastlayer, currlayer,
						lastObject, currObject);
				Log.i("history", "update layer");
			}
		}
	}

	/**
	 * Clone of the focused pendant taken when a gesture starts; it is the "before" state passed to
	 * recordUpdate.
	 */
	private Object lastObject;

	/**
	 * 记录就挂件状态
	 */
	public void recordOldState() {
		// Must run before the gesture changes the pendant, otherwise the recorded before-state
		// would already hold the change.
		if (editLid >= 0) {
			if (layerType == LayerType.PENDANT) {
				Pendant pendant = pendantManager.getCurrPendant();
				lastObject = pendant.clone();
			} else if (layerType == LayerType.MAGICWAND) {

			}
			Log.i("history", "record old state");
		}
	}

	public long getLastLayerId() {
		return layerManager == null ? 0 : layerManager.getLastLayerId();
	}

	public void setFocus(long lid) {
		pendantManager.setFocus(lid);
	}

	/**
	 * After the history replays, focus is dropped and the background rebuilt so the restored state
	 * becomes visible.
	 */
	public void undo() {
		historyManager.undo();
		lostLayer();
	}

	public void redo() {
		historyManager.redo();
		lostLayer();
	}

	/**
	 * A negative pid means PendantManager added nothing. The pendant rect serves as both the
	 * single hit rectangle and the bounds, a focused MAGICWAND layer is released first, and
	 * setLayer then focuses the new layer on top.
	 */
	public void addPendant(String imagepath) {

		long pid = pendantManager.addStrick(imagepath);

		if (pid >= 0) {
			Pendant pendant = pendantManager.getPendant(pid);
			RectF rect = pendant.getRect();
			if (rect != null) {
				if (editLid == -1 || layerType != LayerType.MAGICWAND) {

				} else {
					lostLayer();
				}
				ArrayList<RectF> rects = new ArrayList<RectF>();
				rects.add(rect);
				long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
				setLayer(lid, TouchState.EDIT);
			}
		}
	}

	public void addPendant(TextPaint tPaint, String text, String selectfontname) {
		// Empty text adds nothing. The style is stored under the returned pid before the pid is
		// checked.
		if (!text.equals("")) {
			long pid = pendantManager.addPendant(tPaint, text, selectfontname);

			PaintInfo mPaintInfo = new PaintInfo();
			mPaintInfo.setPid(String.valueOf(pid));
			mPaintInfo.setText(text);
			mPaintInfo.setColor(tPaint.getColor());
			mPaintInfo.setFacename(Util.fontname(selectfontname));
			mPaintInfo.setTextsize(tPaint.getTextSize());
			mPaintList.put(pid, mPaintInfo);
			Log.d(TAG, "手动添加文字：pid：" + pid);
			if (pid >= 0) {
				Pendant pendant = pendantManager.getPendant(pid);
				RectF rect = pendant.getRect();
				if (rect != null) {
					if (editLid == -1 || layerType != LayerType.MAGICWAND) {

					} else {
						lostLayer();
					}
					ArrayList<RectF> rects = new ArrayList<RectF>();
					rects.add(rect);
					long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
					setLayer(lid, TouchState.EDIT);
				}
			}
		}
	}

	// 修改文字
	public void updatePendant(Paint tPaint, String text, String selectfontname,
			float posx, float posy) {
		if (!text.equals("")) {
			// Called after EditPendant has deleted the old text layer; the edited text comes back
			// as a new layer with its own id.
			long pid = pendantManager.updatePendant(tPaint, text,
					Util.fontname(selectfontname), posx, posy);

			PaintInfo mPaintInfo = new PaintInfo();
			mPaintInfo.setPid(String.valueOf(pid));
			mPaintInfo.setText(text);
			mPaintInfo.setColor(tPaint.getColor());
			mPaintInfo.setFacename(Util.fontname(selectfontname));
			mPaintInfo.setTextsize(tPaint.getTextSize());
			mPaintList.put(pid, mPaintInfo);
			Log.d(TAG, "手动修改文字：pid：" + pid);
			if (pid < 0) {
				Log.d(TAG, "无法得到控件：" + pid);
			} else {
				Pendant pendant = pendantManager.getPendant(pid);
				RectF rect = pendant.getRect();
				if (rect == null) {
					Log.d(TAG, "矩形为空=" + pid);
				} else {
					ArrayList<RectF> rects = new ArrayList<RectF>();
					rects.add(rect);
					long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
					// If setLayer returns early because focus is refused, editLid keeps currentId,
					// the pid taken from the edit icon tap.
					editLid = currentId;
					setLayer(lid, TouchState.EDIT);
				}
			}

		}
	}

	public void addPendant(ArrayList<HashMap<String, String>> oneTextList,
			DisplayMetrics dm) {
		// Each map is one text entry with string fields such as position, colour and rotation. A
		// failed add or a missing rect stops the loop, and entries added before it stay.
		int length = oneTextList.size();

		for (int i = 0; i < length; i++) {
			HashMap<String, String> map = oneTextList.get(i);

			String tid = map.get("textid");
			String text = map.get("textstring");
			String facename = map.get("fontname");
			String size = map.get("fontsize");
			float fontsize = 0;

			// tempsize is the screen-independent size kept in PaintInfo; fontsize multiplies it by
			// 1, 2 or 4 for screen codes 1, 2, and 3 or 4. For example size "50" gives 10, then
			// 10, 20 or 40; any other code leaves fontsize at 0.
			float tempsize = Float.valueOf(size) / 100.0f * 20;
			switch (Util.getScreenSizeCode(getContext())) {
			case 1:
				fontsize = Float.valueOf(size) / 100.0f * 20;
				break;
			case 2:
				fontsize = Float.valueOf(size) / 100.0f * 20 * 2;
				break;
			case 3:
				fontsize = Float.valueOf(size) / 100.0f * 20 * 4;
				Log.d(TAG, "1920*1080===" + fontsize);
				break;
			case 4:// 假如手机分辨率为1776*1080
				fontsize = Float.valueOf(size) / 100.0f * 20 * 4;
				Log.d(TAG, "1776*1080===" + fontsize);
				break;

			}

			// The pixel size is converted to sp with the display's scaledDensity before the
			// pendant is created.
			int iSize = Util.px2sp(fontsize, dm.scaledDensity);
			float alpha = Float.valueOf(map.get("textalpha"));
			// Alpha from 0 to 1 becomes 0 to 255, rounded; 0.5 gives 127.5 + 0.5 = 128.
			int iAlpha = (int) (255.0f * alpha + 0.5f);

			String red = map.get("textred");
			String green = map.get("textgreen");
			String blue = map.get("textblue");
			int fontColor = Color.argb(iAlpha, Integer.valueOf(red),
					Integer.valueOf(green), Integer.valueOf(blue));
			float pos_x = Float.valueOf(map.get("textposition_x"));
			float pos_y = Float.valueOf(map.get("textposition_y"));
			// Fixed offsets for particular text ids are applied to the position, and PaintInfo
			// stores the adjusted values.
			if (tid.equals("277")) {
				pos_y -= 3;
			} else if (tid.equals("269")) {
				pos_y -= 1;
			} else if (tid.equals("300")) {
				pos_y -= 1;
			} else if (tid.equals("346")) {
				pos_y -= 1;
			} else if (tid.equals("366")) {
				pos_y -= 3;
				pos_x += 3;
			} else if (tid.equals("364")) {
				pos_y -= 3;
			} else if (tid.equals("365")) {
				pos_y -= 3;
			} else if (tid.equals("363")) {
				pos_y -= 3;
			}
			int degree = Integer.valueOf(map.get("textroate"));
			Log.d(TAG, "==id text==" + tid + "===degree=" + degree + "=="
					+ text);
			Log.d(TAG, "pos_x:" + pos_x + "==pos_y:" + pos_y);
			long pid = pendantManager.addPendant(text, fontColor, pos_x, pos_y,
					iSize, degree, facename);

			PaintInfo mPaintInfo = new PaintInfo();
			mPaintInfo.setPid(String.valueOf(pid));
			mPaintInfo.setText(text);
			mPaintInfo.setColor(fontColor);
			mPaintInfo.setFacename(Util.fontname(facename));
			mPaintInfo.setTextsize(tempsize);
			mPaintInfo.setPosX(pos_x);
			mPaintInfo.setPosY(pos_y);
			mPaintInfo.setRotate(degree);
			mPaintList.put(pid, mPaintInfo);

			if (pid < 0) {
				break;
			} else {
				Pendant pendant = pendantManager.getPendant(pid);
				RectF rect = pendant.getRect();
				if (rect == null) {
					break;
				} else {
					if (editLid == -1 || layerType != LayerType.MAGICWAND) {

					} else {
						lostLayer();
					}
					ArrayList<RectF> rects = new ArrayList<RectF>();
					rects.add(rect);
					long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
					setLayer(lid, TouchState.EDIT);
				}
			}
		}
	}

	public void addPendantStrick(
			ArrayList<HashMap<String, String>> oneStrickList) {
		// Each map is one sticker entry; width and height are percentages, so "150" becomes a 1.5
		// scale. The loop stops at the first failure, and stickers already added stay.
		int length = oneStrickList.size();
		for (int i = 0; i < length; i++) {
			HashMap<String, String> map = oneStrickList.get(i);
			String imagepath = map.get("strickpath");
			float pos_x = Float.valueOf(map.get("strickPositionX"));
			float pos_y = Float.valueOf(map.get("strickPositionY"));
			String ppid = map.get("strickid");
			if (ppid.equals("224")) {
				pos_x -= 3;
			} else if (ppid.equals("207")) {
				pos_x += 5;
			}
			float degree = Float.valueOf(map.get("strickroate"));

			int width = Integer.valueOf(map.get("width"));
			int height = Integer.valueOf(map.get("height"));
			float widthScale = width / 100.0f;
			float heightScale = height / 100.0f;

			if (pendantManager == null) {
				Toast.makeText(getContext(), "初始化挂件管理器失败", 1500).show();
				break;
			}

			long pid = pendantManager.addStrick(imagepath, pos_x, pos_y,
					widthScale, heightScale, degree);
			if (pid < 0) {
				break;
			} else {
				Pendant pendant = pendantManager.getPendant(pid);
				if (pendant == null) {
					Toast.makeText(getContext(), "获取控件失败", Toast.LENGTH_SHORT).show();
					break;
				} else {
					RectF rect = pendant.getRect();
					if (rect == null) {
						break;
					} else {
						if (editLid == -1 || layerType != LayerType.MAGICWAND) {

						} else {
							lostLayer();
						}
						ArrayList<RectF> rects = new ArrayList<RectF>();
						rects.add(rect);
						long lid = layerManager.addLayer("PENDANT", pid, rects,
								rect);
						setLayer(lid, TouchState.EDIT);
					}
				}
			}
		}
	}

	public void addCurrPendant() {
		// Unlike the other add methods, a focused MAGICWAND layer is not released first.
		long pid = pendantManager.addCurrPendant();
		if (pid >= 0) {
			Pendant pendant = pendantManager.getPendant(pid);
			RectF rect = pendant.getRect();
			if (rect != null) {
				ArrayList<RectF> rects = new ArrayList<RectF>();
				rects.add(rect);
				long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
				setLayer(lid, TouchState.EDIT);
			}
		}
	}

	/**
	 * Changes only the current pendant and redraws; no history entry is recorded.
	 */
	public void scalePendant(int scale) {
		if (pendantManager != null) {

			pendantManager.scalePendant(scale);
		}
		postInvalidate();
	}
	
	public void rotatePendant(int percent){
		if(pendantManager != null){
			pendantManager.rotatePendant(percent);
		}
		postInvalidate();
	}

	/**
	 * The scale and rotation are truncated toward zero when cast to int.
	 */
	public int getPendantScale() {
		return (int) pendantManager.getScale();
	}
	
	public int getPendantRotate(){
		return (int) pendantManager.getRotate();
	}

	/**
	 * Besides the pendant's own revert, the scale goes back to PendantManager.DEFAULT_SCALE.
	 */
	public void revert() {
		if (pendantManager.getCurrPendant() != null) {
			pendantManager.getCurrPendant().revert();
			pendantManager.scalePendant(PendantManager.DEFAULT_SCALE);
			postInvalidate();
		}
	}

	public void left90() {
		if (pendantManager.getCurrPendant() != null) {
			pendantManager.getCurrPendant().left90();
			postInvalidate();
		}
	}

	public void right90() {
		if (pendantManager.getCurrPendant() != null) {
			pendantManager.getCurrPendant().right90();
			postInvalidate();
		}
	}

	public Bitmap getCurrPendantBmp() {
		return pendantManager.getCurrPendantBmp();
	}

	private Bitmap deleteBmp;

	/**
	 * super draws bgPhoto, which holds the photo and all unfocused layers; the focused pendant is
	 * then painted over it in the current drawMode.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		mCanvas = canvas;

		super.onDraw(canvas);

		if (editLid != -1) {
			if (layerType == LayerType.PENDANT) {
				pendantManager.drawCurrPendant(canvas, drawMode);
			} else if (layerType == LayerType.MAGICWAND) {

			}
		}
	}

	/**
	 * 更新背景照片
	 */
	public void updateBG() {
		// The original photo is stretched to the view size without keeping its aspect; for example
		// a 1000x500 photo in a 500x500 view uses scale 0.5 by 1.0. Layers are drawn from index 0
		// upward, so later ones paint over earlier ones.
		Matrix matrix = new Matrix();
		Bitmap mphoto = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);

		if (mphoto != null) {
			Log.d(TAG, "更新背景图片====w**" + width + "    h****" + height);
			matrix.postScale((float) width / originalPhoto.getWidth(),
					(float) height / originalPhoto.getHeight());
		}
		Canvas canvas = new Canvas(mphoto);
		canvas.drawBitmap(originalPhoto, matrix, null);

		if (layerManager != null) {
			int sum = layerManager.getSum();
			// 正在编辑的图层位于最顶层，由onDraw单独绘制
			if (editLid != -1)
				sum--;

			for (int i = 0; i < sum; i++) {
				long lid = layerManager.getLid(i);
				Layer layer = layerManager.getLayer(lid);
				if (layer.getType().intern() == "PENDANT") {
					pendantManager.drawPendant(mphoto, layer.getOid());
				}
			}
		}
		// The previous background bitmap is released as the new one takes its place.
		if (bgPhoto != null && !bgPhoto.isRecycled()) {
			bgPhoto.recycle();
		}
		bgPhoto = mphoto;
		setImageBitmap(bgPhoto);
	}

	/**
	 * @return 获取修改后的照片
	 */
	public Bitmap getPhoto(int size) {
		// Framed output is a size by size square. Otherwise the longer view side becomes size and
		// the view's aspect is kept; for example a 720x960 view with size 1920 gives scale 2 and a
		// 1440x1920 bitmap. Every layer is drawn here, including the focused one.
		Matrix matrix = new Matrix();
		Bitmap mphoto;

		if (isFramed) {
			mphoto = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			matrix.postScale((float) size / originalPhoto.getWidth(),
					(float) size / originalPhoto.getHeight());
		} else {
			float scale = (float) size / Math.max(width, height);
			mphoto = Bitmap.createBitmap((int) (width * scale),
					(int) (height * scale), Bitmap.Config.ARGB_8888);
			matrix.postScale(width * scale / originalPhoto.getWidth(),
					height * scale / originalPhoto.getHeight());
		}
		Canvas canvas = new Canvas(mphoto);
		canvas.drawBitmap(originalPhoto, matrix, null);

		if (layerManager != null) {
			int sum = layerManager.getSum();
			for (int i = 0; i < sum; i++) {
				long lid = layerManager.getLid(i);
				Layer layer = layerManager.getLayer(lid);
				if (layer.getType().intern() == "PENDANT") {
					pendantManager.drawPendant(mphoto, layer.getOid());
				} else if (layer.getType().intern() == "MAGICWAND") {

				}
			}
		}

		return mphoto;
	}

	/**
	 * Layer id hit at the last touch down, or the pendant id when the edit icon is tapped;
	 * updatePendant reads it.
	 */
	private long currentId = -1;// 当前ID, textid

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the rest of each gesture coming to this view even when no pendant
		// is current and the event is ignored.
		switch (touchState) {
		case MAGICWAND_DRAW:
			break;
		case EDIT:
			if (pendantManager.getCurrPendant() != null) {
				handleEditTouch(event);
			}
			break;

		}

		return true;
	}

	private void handleEditTouch(MotionEvent event) {

		// x and y are the first pointer's position; x2 and y2 stay 0 unless exactly two pointers
		// are down.
		float x = event.getX();
		float y = event.getY();
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = 0, y2 = 0;

		if (event.getPointerCount() == 2) {
			x2 = event.getX(1);
			y2 = event.getY(1);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// When nothing is hit and nothing is focused, the mode stays NONE and the rest of the
			// gesture does nothing. A touch on empty space while a layer is focused still starts
			// SINGLE and drags that layer, and a touch on another layer moves focus to it first.
			if (mode == Mode.NONE) {
				long lid = layerManager.getTouchedLid(x, y);
				Log.d(TAG, "down 点击了===" + lid);
				currentId = lid;
				if (lid == -1 && editLid == -1) {
					break;
				}
				mode = Mode.SINGLE;
				if (lid != -1 && editLid != lid) {
					lostLayer();
					setLayer(lid, TouchState.EDIT);
				}
				lastX = x;
				lastY = y;
				recordOldState();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			switch (mode) {
			case NONE:
				break;
			case SINGLE:
				if (layerType == LayerType.PENDANT) {
					Pendant pendant = pendantManager.getCurrPendant();
					pendant.translate(x - lastX, y - lastY);

					if (drawMode == DrawMode.SELECTED) {
						closePendantControl();
					}
				} else if (layerType == LayerType.MAGICWAND) {

				}
				// && binds tighter than ||, so this tests the bottom-right corner of the frame
				// square when framed, or of the view otherwise. For example, a 720x960 view with a
				// 60x40 corner needs x from 660 to 720 and y from 920 to 960.
				if (isFramed && x >= frameSize - deleteWidth
						&& x <= frameSize && y >= frameSize - deleteHeight
						&& y <= frameSize || !isFramed && x >= width - deleteWidth
						&& x <= width && y >= height - deleteHeight
						&& y <= height) {
					drawMode = DrawMode.DELETED;
				} else {
					drawMode = DrawMode.CHANGED;
				}
				// The drag moves by the difference from the previous event, so lastX and lastY must
				// be updated every move.
				lastX = x;
				lastY = y;

				postInvalidate();
				break;
			case MULTI:
				// Scale uses the ratio to the previous finger distance, and rotation the change in
				// angle. atan only returns -90 to 90 degrees, so a jump across vertical is folded
				// back; for example 85 then -88 gives -173, which becomes 7.
				float d = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
						* (y2 - y1));
				float ua = (float) (Math.atan((y2 - y1) / (x2 - x1)) * 180.0 / Math.PI);
				float a = ua - angle;
				if (a > 90) {
					a -= 180;
				} else if (a < -90) {
					a += 180;
				}

				if (layerType == LayerType.PENDANT) {
					Pendant pendant = pendantManager.getCurrPendant();
					pendant.scale(d / distance);
					pendant.rotate(a);
					 Log.d(TAG, "d===" + d+ " distance====" +distance+"比值=== "+d / distance);
					if (drawMode == DrawMode.SELECTED) {
						closePendantControl();
					}
				} else if (layerType == LayerType.MAGICWAND) {

				}
				distance = d;
				angle = ua;
				drawMode = DrawMode.CHANGED;

				postInvalidate();
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A changed layer is committed to history first; it is then deleted if the finger was
			// released in the delete corner, and the pendant's delete and edit icons are checked
			// last.
			if (mode == Mode.SINGLE) {
				if (drawMode != DrawMode.SELECTED) {
					updateLayer();
				}
				if ((isFramed && drawMode != DrawMode.SELECTED
						&& x >= frameSize - deleteWidth && x <= frameSize
						&& y >= frameSize - deleteHeight && y <= frameSize)
						|| (!isFramed && drawMode != DrawMode.SELECTED
								&& x >= width - deleteWidth && x <= width
								&& y >= height - deleteHeight && y <= height)) {
					deleteLayer();
				}

				RemovePendant(event);
				EditPendant(event);

				mode = Mode.NONE;
				drawMode = DrawMode.SELECTED;

				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The pinch baseline is set only from SINGLE, so a third finger does not reset it.
			if (mode == Mode.SINGLE) {
				distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
						* (y2 - y1));
				angle = (float) (Math.atan((y2 - y1) / (x2 - x1)) * 180.0 / Math.PI);
				mode = Mode.MULTI;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Committing here sets the mode to NONE, so the remaining finger no longer drags until
			// a new down.
			if (mode == Mode.MULTI) {
				if (drawMode != DrawMode.SELECTED) {
					updateLayer();
				}
				mode = Mode.NONE;
				drawMode = DrawMode.SELECTED;

				postInvalidate();
			}
			break;
		}
	}

	/**
	 * 编辑按钮 私有方法
	 * 
	 * @param e
	 */
	private void EditPendant(MotionEvent e) {
		// The edit icon sits at the delete icon's x plus the pendant width. Its hit box reaches
		// further right and down than left and up; for example centre 200,100 with a 40x40 icon
		// gives the box 180,70 to 240,140.
		Pendant p = pendantManager.getCurrPendant();
		float x = e.getX();
		float y = e.getY();

		int ex = (int) p.getDelIcon_X() + (int) p.getRect().width();
		int ey = (int) p.getDelIcon_Y();

		Rect rectE = new Rect(ex - p.getEditIconW() / 2, ey
				- p.getEditIconH() / 2 - 10, p.getEditIconW() / 2 + ex + 20,
				p.getEditIconH() / 2 + ey + 20);

		if (rectE.contains((int) x, (int) y)) {

			long pid = p.getCurrentId();
			currentId = pid;

			Log.d(TAG, "=====点到了====" + pid);

			if (pid != -1) {
				if (p != null && mPaintList != null) {
					PaintInfo mPaintInfo = mPaintList.get(pid);
					if (mPaintInfo == null) {
						Log.d(TAG, "=====mPaintInfo == null====" + pid);
					} else {
						// The UPDATE_PENDANT message carries the text's stored style to the handler.
						// The layer is then deleted, and updatePendant adds the edited text back
						// as a new layer.
						Message msg = new Message();
						msg.what = EditActivity.UPDATE_PENDANT;
						Bundle bundle = new Bundle();
						bundle.putString("editkey", mPaintInfo.getText());
						bundle.putString("fontfacename",
								mPaintInfo.getFacename());
						bundle.putString("fontcolor",
								"" + mPaintInfo.getColor());
						bundle.putString("fontsize",
								"" + mPaintInfo.getTextsize());
						bundle.putString("FontPosX",
								"" + mPaintInfo.getPosX());
						bundle.putString("FontPosY",
								"" + mPaintInfo.getPosY());
						msg.setData(bundle);
						mHandler.sendMessage(msg);

						deleteLayer();
					}

				} else {
					Log.d(TAG, "=====p == null || mPaintList == null====" + pid);
				}
			}
		}
	}

	/**
	 * x按钮 私有方法
	 * 
	 * @param e
	 */
	private void RemovePendant(MotionEvent e) {
		// The hit box is the delete icon padded by 10 on every side; for example centre 100,50
		// with a 30x30 icon gives 75,25 to 125,75. After the delete, whatever id getPidNumber
		// returns is focused through setLayerChange.
		Pendant p = pendantManager.getCurrPendant();
		int xx = (int) p.getDelIcon_X();
		int yy = (int) p.getDelIcon_Y();
		Rect rectX = new Rect(xx - p.getIconW() / 2 - 10, yy - p.getIconH() / 2
				- 10, p.getIconW() / 2 + xx + 10, p.getIconH() / 2 + yy + 10);

		if (rectX.contains((int) e.getX(), (int) e.getY())) {

			deleteLayer();
			long oid = getPidNumber();
			if (oid != -1) {
				setLayerChange(oid, TouchState.EDIT);
			}
		}
	}

	/**
	 * 关闭控制按钮
	 */
	private void closePendantControl() {
	}

	/**
	 * 清空所有图层及历史记录
	 */
	public void clearAll() {
		// Focus is closed before the managers are emptied, and updateBG then leaves only the
		// photo.
		lostLayer();
		layerManager.clear();
		pendantManager.clear();
		historyManager.clear();
		editLid = -1;
		layerType = LayerType.NONE;
		drawMode = DrawMode.SELECTED;
		touchState = TouchState.EDIT;

		updateBG();
	}

	/**
	 * After this, loadOriginalPhoto must supply a new photo before updateBG or getPhoto runs,
	 * since both draw originalPhoto.
	 */
	public void recycleAll() {

		if (originalPhoto != null && !originalPhoto.isRecycled()) {
			originalPhoto.recycle();
		}
		originalPhoto = null;

		if (bgPhoto != null && !bgPhoto.isRecycled()) {
			bgPhoto.recycle();
		}
		bgPhoto = null;

		pendantManager.recycleAll();

	}

	public long getPidNumber() {
		return pendantManager != null ? pendantManager.getPidNumber() : -1;
	}

	/**
	 * This overrides View.getX and View.getY to return the current pendant's position instead of
	 * the view's, or -1 when there is no pendant.
	 */
	@Override
	public float getX() {
		return pendantManager != null
				&& pendantManager.getCurrPendant() != null ? pendantManager
				.getCurrPendant().getX() : -1;
	}

	@Override
	public float getY() {
		return pendantManager != null
				&& pendantManager.getCurrPendant() != null ? pendantManager
				.getCurrPendant().getY() : -1;
	}

	/**
	 * 平移挂件
	 * 
	 * @param dx
	 * @param dy
	 */
	public void translate(float dx, float dy) {
		if (pendantManager != null) {
			pendantManager.getCurrPendant().translate(dx, dy);
		}
	}
}
