/*
 * Shows a photo with stacked pendant layers (image stickers and text) and lets the user select,
 * drag, pinch-scale, rotate, delete and re-edit the focused one. initiate must run first to store
 * sizes and the handler and build the LayerManager and PendantCamManager, and loadOriginalPhoto
 * must follow before any redraw, since updateBG draws originalPhoto. LayerManager keeps layer
 * order, bounds and hit testing; PendantCamManager keeps pendant geometry and drawing; each layer
 * links to a pendant through its oid. updateBG bakes every unfocused layer into the background
 * bitmap, while onDraw paints the focused pendant live on top. The handler receives what 2 after a
 * pendant gains focus or is updated, and what 1 with text attributes when a text pendant is tapped
 * for re-editing.
 */
package cn.nordador.camera.view;

import android.content.Context;
import android.content.res.Resources;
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
import cn.nordador.camera.widget.LayerManager;
import cn.nordador.camera.widget.PendantCamManager;

import java.util.ArrayList;
import java.util.HashMap;

public class CamImageView extends ImageView {
	private final static String TAG = "MyEditImageView";
	/**
	 * Kind of the focused layer; in the code shown only PENDANT is ever assigned, and the
	 * MAGICWAND branches do nothing.
	 */
	private LayerType layerType = LayerType.NONE;
	private enum LayerType {
		NONE, PENDANT, MAGICWAND
	}

	/**
	 * Gesture state: NONE until a touch lands on a layer or while one is focused, SINGLE for a
	 * one-finger drag, MULTI once a second pointer joins a SINGLE gesture.
	 */
	private Mode mode = Mode.NONE;

	private enum Mode {
		NONE, SINGLE, MULTI,
	}

	/**
	 * Only EDIT routes touches to handleEditTouch; any other state makes onTouchEvent consume
	 * events without acting.
	 */
	public enum TouchState {
		MAGICWAND_DRAW, EDIT,
	}

	/**
	 * SELECTED means focused but untouched in this gesture, CHANGED means moved, scaled or
	 * rotated, DELETED means the finger is over the delete corner; any value but SELECTED makes
	 * onDraw show the delete icon.
	 */
	public enum DrawMode {
		SELECTED, CHANGED, DELETED
	}

	//用来保存字的属性
	private HashMap<Long,PaintInfo> mPaintList = new HashMap<Long,PaintInfo>();
	
	/**
	 * View-space size used for the background bitmap, the export ratio and the delete corner when
	 * the photo is not framed.
	 */
	private int width;
	private int height;
	/**
	 * Side of the square area used instead of width and height while isFramed is true.
	 */
	private int frameSize;
	/**
	 * Scale factor applied to the delete icon size and handed to the pendant manager.
	 */
	private float adjust;
	private PendantCamManager pendantManager;
	private Handler mHandler;
	private TouchState touchState = TouchState.EDIT;

	/**
	 * Delete icon size in view pixels, computed once in initLayerManager and used for both drawing
	 * and hit testing of the corner.
	 */
	private int deleteWidth;
	private int deleteHeight;
	private Bitmap deleteBmp;

	/**
	 * Null until setLayer, lostLayer or a similar call first assigns it; onDraw reads it only when
	 * editLid is not -1, and setLayer sets both together.
	 */
	private DrawMode drawMode;
	private Canvas mCanvas;// 画布
	// 图层管理
	// 定义图层管理器操作对象
	private LayerManager layerManager;
	private Bitmap bgPhoto;// 背景图片
	private Bitmap originalPhoto;// 原始图片
	/**
	 * LayerManager id of the focused layer; -1 means nothing is focused.
	 */
	private long editLid = -1;// 当前图层
	private boolean isFramed;

	// 触控模式下的+缩放+旋转操作的参数
	private float lastX;
	/**
	 * Pointer position from the previous event, so each move translates the pendant by the delta
	 * since the last one rather than since touch down.
	 */
	private float lastY;
	/**
	 * Finger spacing and line angle from the previous MULTI step, so every move applies a relative
	 * scale and rotation.
	 */
	private float distance;
	private float angle;

	public CamImageView(Context context) {
		super(context);
	}

	public CamImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CamImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Only replaces the text attribute map; pendants and layers stay, but tapping an existing text
	 * no longer finds its attributes.
	 */
	public void clearlist(){
		mPaintList = new HashMap<Long,PaintInfo>();
	}
	
	// 初始化
	public void initiate(int width, int height, int framesize, float adjust, Handler mHandler) {
		// Sizes and adjust must be stored before the two managers are built, because
		// initLayerManager and initPendantManager read them.
		this.width = width;
		this.height = height;
		this.frameSize = framesize;
		this.adjust = adjust;
		this.mHandler = mHandler;
		initLayerManager();
		initPendantManager();
	}

	// 加载原始图片
	public void loadOriginalPhoto(Bitmap p, boolean hasframe) {
		// A null bitmap is ignored and the previous photo and layers stay.
		if (p != null) {
			originalPhoto = p;
			if (pendantManager != null) {
				// Switching between framed and unframed resizes the pendant area (frameSize square
				// versus width by height) and clears every layer; loading with the same framing
				// keeps the layers.
				if (isFramed == true && hasframe == false) {
					pendantManager.resetView(this.width, this.height);
					clearAll();
				} else if (isFramed == false && hasframe == true) {
					pendantManager.resetView(this.frameSize, this.frameSize);
					clearAll();
				}
			}
			// Stored only after the comparison above, which needs the previous value.
			isFramed = hasframe;
			updateBG();
		}
	}

	// 初始化图层管理器
	private void initLayerManager() {
		// 初始化
		layerManager = new LayerManager();
		// 加载删除的图标
		Resources res = this.getContext().getResources();
		// The cast requires delete_btn to resolve to a BitmapDrawable.
		Drawable d = res.getDrawable(R.drawable.delete_btn);
		deleteBmp = ((BitmapDrawable) d).getBitmap();
		// The icon's longer side is fitted to 30 and then multiplied by adjust; for example a
		// 60x40 icon gives scale 0.5, and with adjust 1.5 it becomes 45x30 pixels.
		int deleteSize = 30;// 约定尺寸******************************************************
		float scale = (float) deleteSize / Math.max(deleteBmp.getWidth(), deleteBmp.getHeight());
		deleteWidth = (int) (deleteBmp.getWidth() * scale * adjust);
		deleteHeight = (int) (deleteBmp.getHeight() * scale * adjust);
	}

	// 初始化挂件管理器
	private void initPendantManager() {		
		// The pendant manager always starts with the unframed size; loadOriginalPhoto resizes it
		// when framing changes.
		pendantManager = new PendantCamManager(this.getContext(), adjust, width, height);
		Log.d(TAG,"初始化挂件管理器"+"==w=="+width+"===h===="+height);
	}

	/**
	 * Drops focus and resets layerType to NONE, then updateBG bakes the formerly focused layer
	 * back into the background.
	 */
	public void lostLayer() {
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
	 * Unlike lostLayer, this also calls pendantManager.lostFocus for a focused pendant but leaves
	 * layerType unchanged.
	 */
	public void lostAll() {
		if (editLid != -1) {			
			if (layerType == LayerType.PENDANT) {
				pendantManager.lostFocus();				
				closePendantControl();
			} else if (layerType == LayerType.MAGICWAND) {	
			}
		}
		editLid = -1;
		drawMode = DrawMode.SELECTED;
		touchState = TouchState.EDIT;
		updateBG();
	}

	/**
	 * When LayerManager has no layer for lid, lid itself is treated as a pendant id; if the
	 * pendant manager refuses focus, the method returns before any state changes.
	 */
	public void setLayer(long lid, TouchState touchstate) {
		if (lid != -1) {
			LayerManager.Layer layer = layerManager.getLayer(lid);
			long id;
			String type;
			if (layer == null) {
				type = "PENDANT";
				id = lid;
			} else {
				type = layer.getType();
				id = layer.getOid();
			}
			// Compares the interned type against the literal by identity, which matches only when
			// getType returns the same text.
			if (type.intern() == "PENDANT") {
				if (!pendantManager.setFocus(id)) {
					return;
				}
				// Notifies the handler (what 2) that a pendant now has focus.
				openPendantControl();
				layerType = LayerType.PENDANT;
			}
			editLid = lid;
			layerManager.getLevel(editLid);
			// updateBG skips index sum-1 while a layer is focused, so the focused layer is
			// expected at that position after setLayerTop.
			layerManager.setLayerTop(editLid);
			drawMode = DrawMode.SELECTED;
			touchState = touchstate;
			updateBG();
		}
	}
		
	/**
	 * Sends an empty message with what 2; the handler decides how to show pendant controls.
	 */
	private void openPendantControl(){
		Message msg= new Message();
		msg.what = 2;		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Same focusing steps as setLayer but without the what 2 message to the handler.
	 */
	public void setLayerChange(long lid, TouchState touchstate) {
		if (lid != -1) {
			LayerManager.Layer layer = layerManager.getLayer(lid);
			long id;
			String type;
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
			layerManager.getLevel(editLid);
			layerManager.setLayerTop(editLid);
			drawMode = DrawMode.SELECTED;
			touchState = touchstate;
			updateBG();
		}
	}
	
	/**
	 * Removes only the LayerManager entry and then invalidates; because a focused layer is never
	 * baked into bgPhoto, it disappears without rebuilding the background.
	 */
	public void deleteLayer() {
		if (editLid != -1) {
			if (layerType == LayerType.PENDANT) {
				closePendantControl();
			} else if (layerType == LayerType.MAGICWAND) {
			}
			layerManager.removeLayer(editLid);
			editLid = -1;
			layerType = LayerType.NONE;
			drawMode = DrawMode.SELECTED;
			touchState = TouchState.EDIT;
			postInvalidate();
		}
	}

	/**
	 * Copies the focused pendant's current rect into its layer so hit testing and bounds follow
	 * the pendant after a drag or pinch; it returns quietly when nothing is focused or no pendant
	 * is current.
	 */
	public void updateLayer() {
		if (layerManager == null || editLid == -1) {
			return;
		}
		Object obj = layerManager.getLayer(editLid).clone();
		if (layerType == LayerType.PENDANT) {
			
			PendantCamManager.Pendant pendant = pendantManager.getCurrPendant();
			if (pendant == null) {
				return;
			}
			ArrayList<RectF> rects = new ArrayList<RectF>();
			rects.add(pendant.getRect());
			// The same rect serves as the layer's single hit area and its bound.
			layerManager.updateLayer(editLid, rects, pendant.getRect());
			// Tells the handler again (what 2) after the layer has been updated.
			openPendantControl();
			obj = pendantManager.getCurrPendant().clone();
		} else if (layerType == LayerType.MAGICWAND) {
			
		}
		obj = layerManager.getLayer(editLid).clone();
		Log.i("history", "update layer");

	}

	/**
	 * Runs at touch down; a negative editLid means no focused layer, so there is nothing to back
	 * up.
	 */
	public void recordOldState() {
		if (this.editLid < 0) {
			return;
		}
		if (layerType == LayerType.PENDANT) {
			PendantCamManager.Pendant pendant = pendantManager.getCurrPendant();
			lastObject = pendant.clone();
		} else if (layerType == LayerType.MAGICWAND) {
			
		}
		Log.i("history", "record old state");
	}

	/**
	 * Returns 0 while the layer manager has not been built by initiate.
	 */
	public long getLastLayerId() {
		return layerManager == null ? 0 : layerManager.getLastLayerId();
	}

	public void setFocus(long lid) {
		pendantManager.setFocus(lid);
	}

	/**
	 * Undo and redo only drop the current focus and redraw the background.
	 */
	public void undo() {
		lostLayer();
	}

	public void redo() {
		lostLayer();
	}

	/**
	 * A negative pid from addStrick means the image could not be added, and nothing else happens.
	 */
	public void addPendant(String imagepath) {
		long pid = pendantManager.addStrick(imagepath);
		if (pid >= 0) {
			PendantCamManager.Pendant pendant = pendantManager.getPendant(pid);
			RectF rect = pendant.getRect();
			if (rect != null) {
				// A focused MAGICWAND layer is released first; a focused pendant is simply
				// replaced by the new focus in setLayer.
				if (editLid != -1 && layerType == LayerType.MAGICWAND) {
					lostLayer();
				}
				ArrayList<RectF> rects = new ArrayList<RectF>();
				rects.add(rect);
				// The new layer is focused through setLayer, which moves it to the top and sends
				// what 2.
				long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
				setLayer(lid, TouchState.EDIT);
			}
		}
	}

	/**
	 * Empty text is ignored; otherwise the paint colour, font and size are kept in mPaintList
	 * under the pendant id so EditPendant can hand them back when the text is tapped.
	 */
	public void addPendant(TextPaint tPaint, String text,String selectfontname) {
		if(!text.equals("")){
			long pid =pendantManager.addPendant(tPaint, text,selectfontname);
			//手动添加文字，保存属性
			PaintInfo mPaintInfo = new PaintInfo();
			mPaintInfo.setPid(String.valueOf(pid));
			mPaintInfo.setText(text);
			mPaintInfo.setColor(tPaint.getColor());			
			// The stored face name is the value returned by Util.fontname, not the raw selection.
			mPaintInfo.setFacename(Util.fontname(selectfontname));
			mPaintInfo.setTextsize(tPaint.getTextSize());			
			mPaintList.put(pid, mPaintInfo);			
			Log.d(TAG,"手动添加文字：pid："+pid);
			if (pid < 0) {
				return;
			}
			PendantCamManager.Pendant pendant = pendantManager.getPendant(pid);
			RectF rect = pendant.getRect();
			if (rect != null) {
				if (editLid != -1 && layerType == LayerType.MAGICWAND) {
					lostLayer();
				}
				ArrayList<RectF> rects = new ArrayList<RectF>();
				rects.add(rect);
				long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
				setLayer(lid, TouchState.EDIT);				
			}	
		}		
	}
	
	/**
	 * Same flow as adding text, but the pendant manager is given posx and posy; the returned pid
	 * is always wrapped in a new layer.
	 */
	public void updatePendant(TextPaint tPaint, String text,String selectfontname, float posx, float posy) {
		if(!text.equals("")){
			long pid =pendantManager.updatePendant(tPaint, text,selectfontname,posx,posy);
			//手动添加文字，保存属性
			PaintInfo mPaintInfo = new PaintInfo();
			mPaintInfo.setPid(String.valueOf(pid));
			mPaintInfo.setText(text);
			mPaintInfo.setColor(tPaint.getColor());			
			mPaintInfo.setFacename(Util.fontname(selectfontname));
			mPaintInfo.setTextsize(tPaint.getTextSize());			
			mPaintList.put(pid, mPaintInfo);			
			Log.d(TAG,"手动添加文字：pid："+pid);
			if (pid < 0) {
				return;
			}
			PendantCamManager.Pendant pendant = pendantManager.getPendant(pid);
			RectF rect = pendant.getRect();
			if (rect != null) {
				if (editLid != -1 && layerType == LayerType.MAGICWAND) {
					lostLayer();
				}
				ArrayList<RectF> rects = new ArrayList<RectF>();
				rects.add(rect);
				long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
				setLayer(lid, TouchState.EDIT);
								
			}	
		}		
	}
	
	//批量添加文字
	public void addPendant(ArrayList<HashMap<String, String>> oneTextList, DisplayMetrics dm){
		// Each map holds one text entry as strings (id, text, font, size, rgb, alpha, position,
		// angle); a parse failure throws, and a negative pid or null rect returns, so later
		// entries are not added.
		int length = oneTextList.size();
        for (int i = 0; i < length; i++) {
        	HashMap<String, String> map = oneTextList.get(i);
        	String tid= map.get("textid");
        	String text = map.get("textstring");
        	String facename =map.get("fontname");
        	String size =map.get("fontsize");
        	float fontsize = 0;
        	// tempsize is the base size (size/100*20) kept in PaintInfo; fontsize multiplies it by
        	// 1, 2 or 4 by screen code, so size "150" gives 30 and, on code 2, 60; any other code
        	// leaves fontsize at 0.
        	float tempsize =Float.valueOf(size)/100*20;        	
        	switch (Util.getScreenSizeCode(getContext())) {
			case 1:
				fontsize=Float.valueOf(size)/100*20;
				break;
			case 2:
				fontsize=Float.valueOf(size)/100*20*2;
				break;
			case 3:
				fontsize=Float.valueOf(size)/100*20*4;
				Log.d(TAG, "1920*1080==="+fontsize);
				break;
			case 4:
				fontsize=Float.valueOf(size)/100*20*4;
				Log.d(TAG,"1776*1080==="+fontsize);
				break;
			}
        	// Converts the scaled pixel size to sp using the display's scaledDensity.
        	int iSize =Util.px2sp(fontsize, dm.scaledDensity);  //等比例转化        	
    		  		
    		float alpha =Float.valueOf(map.get("textalpha"));
    		// Maps alpha from 0..1 to 0..255 with rounding: 0.5 gives 127.5 + 0.5 = 128.
    		int   iAlpha=(int)(255.0f*alpha + 0.5f);    		    
    		String red= map.get("textred");//rgb
    		String green= map.get("textgreen");
    		String blue= map.get("textblue");
    		// Colour channels are parsed as integers, so non-numeric rgb strings throw
    		// NumberFormatException.
    		int fontColor = Color.argb(iAlpha, Integer.valueOf(red), Integer.valueOf(green), Integer.valueOf(blue));
    		float pos_x = Float.valueOf(map.get("textposition_x"));
    		float pos_y = Float.valueOf(map.get("textposition_y"));
    		// Certain text ids get fixed position offsets before placement.
    		if(tid.equals("366")){
    			     pos_y = pos_y - 7;
    				 pos_x = pos_x +3;
    		}else if(tid.equals("364"))
    		{
    			pos_y = pos_y -2;    			
    		}else if(tid.equals("365"))
    		{
    			pos_y = pos_y -5;
    		}else if(tid.equals("363"))
    		{
    			pos_y = pos_y -2;
    		}
    		int degree  =Integer.valueOf(map.get("textroate"));  		
    		Log.d(TAG,"==id text=="+tid+"==="+"degree="+degree+"=="+text);
    		Log.d(TAG,"pos_x:"+pos_x+"=="+"pos_y:"+pos_y);    		    		
    		long pid  =pendantManager.addPendant(text, fontColor, pos_x, pos_y, iSize, degree,facename);
    		//保存文字属性
    		PaintInfo mPaintInfo = new PaintInfo();
			mPaintInfo.setPid(String.valueOf(pid));
			mPaintInfo.setText(text);
			mPaintInfo.setColor(fontColor);			
			mPaintInfo.setFacename(Util.fontname(facename));
			// PaintInfo keeps the unscaled tempsize and the adjusted position and rotation, not
			// the screen-scaled size.
			mPaintInfo.setTextsize(tempsize);
			mPaintInfo.setPosX(pos_x);
			mPaintInfo.setPosY(pos_y);
			mPaintInfo.setRotate(degree);
			mPaintList.put(pid, mPaintInfo);
						
    		if (pid < 0) {
    			return;
    		}
    		PendantCamManager.Pendant pendant = pendantManager.getPendant(pid);
    		RectF rect = pendant.getRect();
    		if (rect == null) {
    			return;
    		}
    		// As with single adds, a focused MAGICWAND layer is released, then each new text layer
    		// takes focus in turn, so the last entry ends focused.
    		if (editLid != -1 && layerType == LayerType.MAGICWAND) {
    			lostLayer();
    		}
    		ArrayList<RectF> rects = new ArrayList<RectF>();
    		rects.add(rect);
    		long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
    		setLayer(lid, TouchState.EDIT);			
			
		}
	}
	
	/**
	 * Each map describes one sticker image with position, angle and width/height percentages;
	 * returns stop the loop, so later entries are skipped.
	 */
	public void addPendantStrick(ArrayList<HashMap<String, String>> oneStrickList){
		int length = oneStrickList.size();
        for (int i = 0; i < length; i++) {
        	HashMap<String, String> map = oneStrickList.get(i);
        	String imagepath = map.get("strickpath");
        	float pos_x = Float.valueOf(map.get("strickPositionX"));
        	float pos_y = Float.valueOf(map.get("strickPositionY"));
        	String ppid = map.get("strickid");
        	// Certain sticker ids get fixed horizontal offsets.
        	if (ppid.equals("224")) {
				pos_x = pos_x - 3;
			}else if(ppid.equals("207")){
				pos_x = pos_x + 5;
			}
        	
        	float degree = Float.valueOf(map.get("strickroate"));	
        	int width = Integer.valueOf(map.get("width"));
        	int height = Integer.valueOf(map.get("height"));        	
        	// Percentages become scale factors, for example width "80" gives 0.8.
        	float widthScale = (float) width/100;
        	float heightScale = (float) height/100;
        	// Checked inside the loop; without a pendant manager a toast is shown and the batch
        	// stops.
        	if (pendantManager == null) {
				Toast.makeText(getContext(), "初始化挂件管理器失败", 1500).show();
				return;
			}
    		long pid  =pendantManager.addStrick(imagepath,pos_x, pos_y,widthScale,heightScale, degree);
    		if (pid < 0) {
    			return;
    		}
    		// The pendant is read before the null check below, so getPendant must return non-null
    		// for any non-negative pid.
    		PendantCamManager.Pendant pendant = pendantManager.getPendant(pid);
    		RectF rect = pendant.getRect();
    		if (pendant == null) {	
    			Toast.makeText(getContext(), "获取控件失败", Toast.LENGTH_SHORT).show();
				return;
			}
    		if (rect == null) {
    			return;
    		}
    		if (editLid != -1 && layerType == LayerType.MAGICWAND) {
    			lostLayer();
    		}
    		ArrayList<RectF> rects = new ArrayList<RectF>();
    		rects.add(rect);
    		long lid = layerManager.addLayer("PENDANT", pid, rects, rect);
    		setLayer(lid, TouchState.EDIT);
			
		}
	
	}
	
	/**
	 * Wraps the id returned by addCurrPendant in a new focused layer; unlike the other adders it
	 * does not release a focused MAGICWAND layer first.
	 */
	public void addCurrPendant() {
		long pid = pendantManager.addCurrPendant();
		if (pid >= 0) {
			PendantCamManager.Pendant pendant = pendantManager.getPendant(pid);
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
	 * The integer is passed to the pendant manager unchanged; a redraw is queued even when no
	 * manager exists.
	 */
	public void scalePendant(int scale){
		if (pendantManager != null) {
			pendantManager.scalePendant(scale);
		}	
		postInvalidate();
	}
	
	public void rotatePendant(int percent){
		if (pendantManager != null) {
			pendantManager.rotatePendant(percent);
		}	
		postInvalidate();
	}
	
	/**
	 * Truncates the manager's scale to an int.
	 */
	public int getPendantScale(){
		return (int) pendantManager.getScale();
	}
	
	/**
	 * Truncates the manager's rotation to an int.
	 */
	public int getPendantRotate(){
		return (int) pendantManager.getRotate();
	}
	
	/**
	 * revert, left90 and right90 do nothing when no pendant is current.
	 */
	public void revert(){
		if (pendantManager.getCurrPendant() != null) {
			pendantManager.getCurrPendant().revert();
			postInvalidate();
		}		
	}
	
	public void left90(){
		if (pendantManager.getCurrPendant() != null) {
			pendantManager.getCurrPendant().left90();
			postInvalidate();
		}	
	}
	
	public void right90(){
		if (pendantManager.getCurrPendant() != null) {
			pendantManager.getCurrPendant().right90();
			postInvalidate();
		}	
	}
	
	public Bitmap getCurrPendantBmp(){
		return pendantManager.getCurrPendantBmp();	
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// The base ImageView first draws bgPhoto with all unfocused layers; the focused pendant is
		// then painted live on top in the current drawMode.
		mCanvas = canvas;
		super.onDraw(canvas);
		if (editLid != -1) {
			if (layerType == LayerType.PENDANT) {
				pendantManager.drawCurrPendant(canvas, drawMode);
			} else if (layerType == LayerType.MAGICWAND) {
			}
			// The delete icon appears only while the focused layer is being changed, in the
			// bottom-right corner of the frame square or of the full view.
			if (drawMode != DrawMode.SELECTED) {
				Paint paint = new Paint();
				// 200 of 255, so the icon is slightly transparent.
				paint.setAlpha(200);// 透明度
				// 绘制删除按钮
				if (isFramed) {
					canvas.drawBitmap(deleteBmp, new Rect(0, 0, deleteBmp.getWidth(), deleteBmp.getHeight()),
							new Rect(frameSize - deleteWidth, frameSize - deleteHeight, frameSize, frameSize), paint);
				} else {
					canvas.drawBitmap(deleteBmp, new Rect(0, 0, deleteBmp.getWidth(), deleteBmp.getHeight()), 
							new Rect(width - deleteWidth, height - deleteHeight, width, height), paint);
				}
			}
		}
	}

	// 更新背景图片
	public void updateBG() {
		// Builds a new width x height bitmap on every call and stretches the original
		// non-uniformly to fill it, e.g. a 1000x500 photo into 500x500 scales by 0.5 and 1.0.
		Matrix matrix = new Matrix();
		Bitmap mphoto = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (mphoto != null) {
			Log.d(TAG,"更新背景图片====w**"+width+"    h****"+height);
			matrix.postScale((float) width / originalPhoto.getWidth(), (float) height / originalPhoto.getHeight());
		}
		Canvas canvas = new Canvas(mphoto);
		canvas.drawBitmap(originalPhoto, matrix, null);
		if (layerManager != null) {
			int sum = layerManager.getSum();
			// Leaves out the focused layer, which onDraw paints separately.
			if (editLid != -1) {
				sum -= 1;
			}
			for (int i = 0; i < sum; i++) {
				
				long lid = layerManager.getLid(i);
				LayerManager.Layer layer = layerManager.getLayer(lid);
				if (layer.getType().intern() == "PENDANT") {
					pendantManager.drawPendant(mphoto, layer.getOid());
				}
			}
		}
		// The old background is recycled only after the new one is complete; nothing else may keep
		// using the previous bgPhoto after this call.
		if (bgPhoto != null && (!bgPhoto.isRecycled())) {
			bgPhoto.recycle();
		}
		bgPhoto = mphoto;
		setImageBitmap(bgPhoto);
	}

	/**
	 * Renders an export at size pixels: framed gives size x size; unframed keeps the view ratio
	 * with the long side equal to size, e.g. 800x600 at size 1200 gives scale 1.5 and 1200x900.
	 * Every layer is drawn, including the focused one, and the caller owns the returned bitmap.
	 */
	public Bitmap getPhoto(int size) {// 参数:输出图片的最大尺寸
		
		Matrix matrix = new Matrix();
		Bitmap mphoto = null;
		if (isFramed) {
			
			mphoto = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			matrix.postScale((float) size / originalPhoto.getWidth(), (float) size / originalPhoto.getHeight());
		} else {
			float scale = (float) size / Math.max(width, height);
			mphoto = Bitmap.createBitmap((int) (width * scale), (int) (height * scale), Bitmap.Config.ARGB_8888);
			matrix.postScale(width * scale / originalPhoto.getWidth(), height * scale / originalPhoto.getHeight());
		}
		Canvas canvas = new Canvas(mphoto);
		canvas.drawBitmap(originalPhoto, matrix, null);
		if (layerManager != null) {
			int sum = layerManager.getSum();
			for (int i = 0; i < sum; i++) {
				long lid = layerManager.getLid(i);
				LayerManager.Layer layer = layerManager.getLayer(lid);
				if (layer.getType().intern() == "PENDANT") {
					pendantManager.drawPendant(mphoto, layer.getOid());
				} else if (layer.getType().intern() == "MAGICWAND") {
				}
			}
		}
		return mphoto;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is reported as handled; edit gestures run only in EDIT state and when the
		// pendant manager has a current pendant.
		switch (touchState) {
		case EDIT:
			// *******************************手指多点触摸分支**************************************
			if (pendantManager.getCurrPendant() != null) {
				handleEditTouch(event);
			}
			break;
		}
		return true;
	}
	
	/**
	 * Clone of the current pendant taken at touch down by recordOldState.
	 */
	private Object lastObject;// 上一次修改前的Layer或Pendant对象备份

	private void handleEditTouch(MotionEvent event) {
		// x and y are the first pointer; x2 and y2 stay 0 unless exactly two pointers are down.
		float x = event.getX();//获取点击点的位置信息
		float y = event.getY();
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = 0;
		float y2 = 0;
		if(event.getPointerCount() == 2){
			x2 = event.getX(1);
			y2 = event.getY(1);
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A gesture starts when the touch hits a layer or a layer is already focused, so a
			// drag on empty space still moves the focused pendant; hitting a different layer
			// switches focus first.
			if (mode == Mode.NONE) { //若在空白EDIT区域开始touch，则退出					
				long lid = layerManager.getTouchedLid(x, y);
				if (lid != -1 || editLid != -1) {
					mode = Mode.SINGLE;					
					if (lid != -1) { // 如果touch点击所选定的台位ID不等于现在所编辑的ID，则重新选定台位
						if (editLid != lid) {
							lostLayer();
							setLayer(lid, TouchState.EDIT);
						}
					}
					lastX = x;
					lastY = y;
					recordOldState();
				} 
			}
			break;
		case MotionEvent.ACTION_MOVE:
				switch (mode) {					
				case SINGLE:// 平移					
					if (layerType == LayerType.PENDANT) {						
						PendantCamManager.Pendant pendant = pendantManager.getCurrPendant();
						// Moves by the delta since the previous event, then records the new
						// position below.
						pendant.translate(x - lastX, y - lastY);						
						if (drawMode == DrawMode.SELECTED) {
							closePendantControl();
						}
					} else if (layerType == LayerType.MAGICWAND) {
						
					}
					// Decides whether the finger is over the delete corner; with width 720, height
					// 1280 and a 45x30 icon, that is x in 675..720 and y in 1250..1280.
					if (isFramed) { 
						if (x >= frameSize - deleteWidth && x <= frameSize && y >= frameSize - deleteHeight && y <= frameSize) {  //判断按在删除按钮上时的动作
							drawMode = DrawMode.DELETED;
						} else {
							drawMode = DrawMode.CHANGED;
						}
					} else {
						if (x >= width - deleteWidth && x <= width && y >= height - deleteHeight && y <= height) {
							drawMode = DrawMode.DELETED;
						} else {
							drawMode = DrawMode.CHANGED;
						}
					}
					lastX = x;
					lastY = y;
					postInvalidate();
					break;
				case MULTI:// 缩放，旋转==================================================================================					
					// atan of the slope yields -90..90 degrees, and when the fingers are
					// vertically aligned the division gives infinity and atan gives ±90.
					float d = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
					float ua = (float) (Math.atan((y2 - y1) / (x2 - x1)) * 180 / Math.PI);
					float a = ua - angle;
					// Keeps the step within -90..90 so crossing the vertical does not cause a
					// 180-degree jump: from 85 to -88 gives -173, corrected to 7.
					if (a > 90) {
						a -= 180;
					} else if (a < -90) {
						a += 180;
					}
										
					if (layerType == LayerType.PENDANT) {
						
						PendantCamManager.Pendant pendant = pendantManager.getCurrPendant();
						// Scale is relative to the previous step: spacing going from 200 to 220
						// multiplies the pendant by 1.1.
						pendant.scale(d / distance);
						pendant.rotate(a);
						Log.d(TAG,"d==="+d+" "+"distance===="+distance+"比值=== "+d/distance);
						if (drawMode == DrawMode.SELECTED) {
							closePendantControl();
						}
					} else if (layerType == LayerType.MAGICWAND) {
						
					}					
					// Saved so the next move is measured from this step.
					distance = d;
					angle = ua;
					drawMode = DrawMode.CHANGED;
					postInvalidate();
					break;
			}
			break;
		case MotionEvent.ACTION_UP:
			// On release, changed geometry is written back to the layer, and a release inside the
			// delete corner removes the focused layer.
			if (mode == Mode.SINGLE) {
				if (drawMode != DrawMode.SELECTED) {
					updateLayer();
				}
				if ((isFramed && drawMode != DrawMode.SELECTED && x >= frameSize - deleteWidth && x <= frameSize && y >= frameSize - deleteHeight && y <= frameSize)
						|| (!isFramed && drawMode != DrawMode.SELECTED && x >= width - deleteWidth && x <= width && y >= height - deleteHeight && y <= height)) {
					deleteLayer();
				}
				
				// Then a tap on the pendant's own delete icon removes it, and a tap near its
				// centre opens text editing.
				RemovePendant(event);// 点击删除图标，删除图片
				EditPendant(event);//编辑文字
				mode = Mode.NONE;
				drawMode = DrawMode.SELECTED;
				postInvalidate();
			} 
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger only upgrades a SINGLE gesture; its spacing and angle become the
			// baseline for relative scaling and rotation.
			if (mode == Mode.SINGLE) {				
				distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));				
				angle = (float) (Math.atan((y2 - y1) / (x2 - x1)) * 180 / Math.PI);
				mode = Mode.MULTI;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers commits the change and ends the gesture; the remaining
			// finger does nothing until a new touch down.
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

	private void EditPendant(MotionEvent event){

		PendantCamManager.Pendant p = pendantManager.getCurrPendant();		
		float x = event.getX();
		float y = event.getY();
		int centerX,centerY;//locatinon_center
		centerX = (int)p.getRect().centerX();
		centerY = (int)p.getRect().centerY();
		// Edit hotspot is a 40x40 square around the pendant centre.
		Rect rect = new Rect(centerX-20, centerY-20, centerX+20, centerY+ 20);		
				
		if(rect.contains((int)x, (int)y)){		
			long lid = layerManager.getTouchedLid(x, y);
			if (lid != -1) {
				if (p != null) {
					if(mPaintList !=  null){
						// Looks up attributes by the layer's pendant id, the same key used when
						// text was added; stickers have no entry, so tapping them does nothing
						// here.
						PaintInfo mPaintInfo = mPaintList.get(layerManager.getLayer(lid).getOid());
						if (mPaintInfo != null) {
							Message msg =  new Message();
							msg.what = 1;
							Bundle bundle =new Bundle();
							bundle.putString("editkey", mPaintInfo.getText());
							bundle.putString("fontfacename", mPaintInfo.getFacename());
							// Colour, size and position are sent as strings; the focused layer is
							// then deleted and focus dropped so the handler can add the edited
							// text as a new pendant.
							bundle.putString("fontcolor", ""+mPaintInfo.getColor());
							bundle.putString("fontsize", ""+mPaintInfo.getTextsize());
							bundle.putString("FontPosX", ""+mPaintInfo.getPosX());
							bundle.putString("FontPosY", ""+mPaintInfo.getPosY());
							msg.setData(bundle);
							Log.d(TAG,"===修改==获取要修改的字号="+mPaintInfo.getTextsize());
							mHandler.sendMessage(msg);
							deleteLayer();//删除图层
							pendantManager.lostFocus();
							lostAll();//失去焦点
							Log.d(TAG, "删除图层+失去焦点");
						}					
											
					}			
				}			
			}
		}
	}
	
	private void RemovePendant(MotionEvent event){		
		PendantCamManager.Pendant p = pendantManager.getCurrPendant();
		
		int xx = (int) p.getDelIcon_X();
		int yy = (int) p.getDelIcon_Y();
		// Hit box is the pendant's delete icon grown by 10 pixels on each side; a 40x40 icon
		// centred at (300,200) gives 270..330 by 170..230.
		Rect rectX = new Rect(xx-p.getIconW()/2-10, yy-p.getIconH()/2-10, p.getIconW()/2 + xx+10, p.getIconH()/2 + yy+10);
		if (rectX.contains((int)event.getX(), (int)event.getY())) {
			deleteLayer();
		}
		
	}
	
	private void closePendantControl() {

	}

	public void clearAll() {
		// Focus is dropped before clearing, then both managers are emptied and the background is
		// redrawn with only the original photo.
		lostLayer();
		layerManager.clear();
		pendantManager.clear();
		editLid = -1;
		layerType = LayerType.NONE;
		drawMode = DrawMode.SELECTED;
		touchState = TouchState.EDIT;
		updateBG();
	}

	public void recycleAll() {
		// Frees both bitmaps and all pendant bitmaps; loadOriginalPhoto must supply a new photo
		// before updateBG or getPhoto run again, since both draw originalPhoto.
		if (originalPhoto != null && (!originalPhoto.isRecycled())) {
			originalPhoto.recycle();
		}
		originalPhoto = null;
		if (bgPhoto != null && (!bgPhoto.isRecycled())) {
			bgPhoto.recycle();
		}
		bgPhoto = null;
		pendantManager.recycleAll();
	}

	public long getPidNumber() {
		// Returns -1 while the pendant manager has not been built.
		return pendantManager != null ? pendantManager.getPidNumber() : -1;
	}

	public float getPendantX() {
		// Returns -1 when there is no manager or no current pendant.
		return pendantManager != null && pendantManager.getCurrPendant() != null ? pendantManager.getCurrPendant().getX() : -1;
	}

	public float getPendantY() {
		return pendantManager != null && pendantManager.getCurrPendant() != null ? pendantManager.getCurrPendant().getY() : -1;
	}

	public void translate(float dx, float dy) {
		if (pendantManager != null) {
			// Moves the current pendant without queuing a redraw, so the caller must invalidate.
			pendantManager.getCurrPendant().translate(dx, dy);
		}

	}
}
