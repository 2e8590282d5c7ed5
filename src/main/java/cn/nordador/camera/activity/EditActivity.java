/*
 * Runs the photo editing screen. An incoming photo is loaded and cropped off the main thread and
 * shown in a MyEditImageView, where it can get a preset filter, RenderScript adjustments
 * (exposure, contrast, saturation, colour temperature and blur), a cover design, and text or
 * sticker layers, before it is saved and handed to ShareActivity. onCreate starts InitBitmapTask,
 * whose onPostExecute runs ByteTask, initGridView, initRSadjust and CoverFromPreView in turn. Most
 * controls rely on the fields those steps fill: mCurrentBitmap, the allocations, list, child and
 * filter. The bottom panels are swapped by visibility in onClick and in the touch listeners, and
 * mHandler is both handed to editImage and used by initCover to report that the cover list is
 * ready.
 */
package cn.nordador.camera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.adapter.CoverlistAdapter;
import cn.nordador.camera.adapter.DefaultStrickAdapter;
import cn.nordador.camera.adapter.EditCoverAdapter;
import cn.nordador.camera.adapter.FilterGridViewAdapter;
import cn.nordador.camera.adapter.FontChooserAdapter;
import cn.nordador.camera.bean.Pic;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.edit.Filter;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;
import cn.nordador.camera.render.InstaCamData;
import cn.nordador.camera.render.InstaCamRS;
import cn.nordador.camera.task.GetCoverListTask;
import cn.nordador.camera.task.GetOneDesignStrickTask;
import cn.nordador.camera.task.QueryStrickTask;
import cn.nordador.camera.utils.CharUtil;
import cn.nordador.camera.utils.CropUtil;
import cn.nordador.camera.utils.FilterObject;
import cn.nordador.camera.utils.FilterSystem;
import cn.nordador.camera.utils.ImageUtil;
import cn.nordador.camera.utils.Key;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.CustomProgressDialog;
import cn.nordador.camera.view.HorizontalListView;
import cn.nordador.camera.view.MyEditImageView;
import cn.nordador.camera.view.MyEditImageView.TouchState;
import cn.nordador.camera.widget.BitmapManager;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi") public class EditActivity extends Activity implements OnClickListener {
	/**
	 * The value says what the next tap on the font button does: UNFOLD opens the font chooser and
	 * switches to FOLD, and FOLD closes it and switches back; FontColorMode works the same way for
	 * the colour board.
	 */
	private enum FontMode{NONE,UNFOLD,FOLD};
	private enum FontColorMode{NONE,UNFOLD,FOLD};
	/**
	 * Codes written into item by the five adjust buttons; they are given in the same order as the
	 * list indices 0 to 4 that those buttons read into child.
	 */
	private final int brightness = 1,contrast = 2,saturation = 3,colortemp = 4,fuzzy = 5;
	private FontMode fontmode = FontMode.UNFOLD;
	private FontColorMode fontcolormode = FontColorMode.UNFOLD;
	/**
	 * Column names read from the cover cursor in initCover.
	 */
	static final String DesignID="designid";
	static final String DesignName="designname";
	static final String DesignPath="designpath";
	public static final String TAG = "EditActivity";
	/**
	 * Message codes handled by mHandler; INIT_COVER is posted by initCover once pathlist is built.
	 */
	public static final int UPDATE_PENDANT = 1;
	public static final int OPEN_PENDANT_CONTROL = 2;
	public static final int INIT_COVER = 3;
	/**
	 * Set from the intent's "from" extra as a side effect of getPhotoPath, and overwritten with
	 * "C" when the cover panel is opened, which keeps the INIT_COVER handler from reloading the
	 * preview's design on later openings.
	 */
	private String PhotoSouces;
	private Context context;
	/**
	 * Time of the last close or back press, used to require a second press within 2000 ms before
	 * leaving.
	 */
	private long exitTime = 0;
	/**
	 * The decoded, cropped base photo; filter previews copy it, and doChange writes adjusted
	 * pixels back into it when no filter has been saved.
	 */
	private Bitmap mCurrentBitmap = null; 
	/**
	 * Non-null only after a filter has been applied and saved; doChange then writes into this
	 * bitmap instead of mCurrentBitmap.
	 */
	private Bitmap filteredBitmap = null;
	/**
	 * Preview copy that carries the chosen filter preset; it is saved as the filtered base when
	 * the filter is applied.
	 */
	private Bitmap mTempBitmap = null;
	/**
	 * RenderScript input and output for the adjust slider, made in initRSadjust and rebuilt from
	 * filteredBitmap after a filter is applied.
	 */
	Allocation mInAllocation;
	Allocation mOutAllocation;
	RenderScript mRS;
	private DatabaseHelper db;
	
	private MyEditImageView editImage;
	private GridView pendantgv;
	private EditCoverAdapter mCoverAdapter;
	private Button bt_fliter, bt_cover, bt_adjust, bt_strick,ok_strick, ok_adjust, ok_cover,close_act;
	private Button bt_baoguang,bt_duibi,bt_baohe,bt_sewen,bt_mohu,bt_font,bt_strick_edit,bt_copy
	,bt_custom,bt_cover_cancel;
	private ImageView bt_left,bt_center,bt_right,bt_edit_cancel,bt_edit_apply,iv_fontColor,iv_font_choose_color,
	iv_apply_filter,bt_filter_cancel;
	private TextView tv_scale_item,tv_zi;
	private RelativeLayout bt_select_font,re_fontcolor;
	private RelativeLayout rl_filter,rl_cover,rl_adjust,rl_strick,rl_baoguang,
	rl_duibi,rl_baohedu,rl_sewen,rl_mohu,settingbar,edit_second_layout,edit_first_layout,
	input_area,textLayout,relativeLayout_fontsize;
	private RelativeLayout adjust_01,adjust_02,adjust_03,adjust_04,imageFrame;
	private RelativeLayout linear_left,linear_center,linear_right;
	private Button bt_revert_image;
	private SeekBar edit_adjust_seekbar,edit_strick_seekbar,edit_font_seekbar;
	private View recordView = null;
	private Typeface currentFace;
	String mCurrentEffect = "exposure";
	private InputMethodManager imm;
	private EditText inputEditText, newEdit;
	private float pos_x, pos_y;
	private LinearLayout layoutControl, layoutCover, firstLayout;
	private RelativeLayout layoutFliter, layoutStrick, layoutAdjust;
	private HorizontalScrollView ll_fontchooser;
	
	private FontChooserAdapter mFontAdapter;
	private ArrayList<Typeface> facelist = new ArrayList<Typeface>();
	private HorizontalListView mFilterGridView,coverListview;
	private String selectfontname = CharUtil.font[0],mFilterPath;
	private ImageView image_revert,image_left_90,image_right_90,image_del;
	private LinearLayout ll_color;
	private int currentFacePos = 0;
	private LinearLayout ll_topcolor;
	
	/**
	 * Runs on the main thread. UPDATE_PENDANT opens the text editor for an existing layer,
	 * OPEN_PENDANT_CONTROL syncs the scale or rotate bar with the selected layer, and INIT_COVER
	 * loads the design chosen on the preview screen.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UPDATE_PENDANT){
				UpdateText(msg);
			}else if(msg.what == OPEN_PENDANT_CONTROL){
				updatePendantSeekBar();
			}else if(msg.what == INIT_COVER){
				if(pathlist != null){
					if(pathlist.size()>0){
						Log.d(TAG, "coverPosition===="+coverPosition+"=PhotoSouces="+PhotoSouces);
						// 800 is the default read by CoverFromPreView when no cover index came
						// with the intent, so no design is loaded in that case.
						if(coverPosition != 800){   
							if(PhotoSouces.equals("fromtake")){
								// coverPosition indexes pathlist directly, and index 0 is the
								// placeholder entry added in initCover. The value passed in is
								// therefore offset by that first slot.
								String designid = pathlist.get(coverPosition).get("id");
								GetOneDesignStrick(designid);
							}
						}	
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private int fontColor = Color.WHITE;
	private ImageView bt_text_cancel, bt_text_apply;
	private String currentText = "";
	private String currentfontname = "Stencil Std";
	private float current_pos_x,current_pos_y;
	private ImageView bt_set;

	private TextView tv_showItem;

	private TextView image_rotate_scale;

	private TextView tv_size_show;

	/**
	 * Stays 800 unless the launching intent carried "cover_position".
	 */
	private int coverPosition = 800;
	private RelativeLayout show_content;
	protected ArrayList<FilterObject> list;
	private int item = brightness;
	private PendantControl pendantControl = PendantControl.SCALE;

	private Cursor myCursor = null;

	private ArrayList<HashMap<String, String>> pathlist;
	private BitmapManager bitmapManager;
	private float adjust;
	private CustomProgressDialog progressDialog;
	private CustomProgressDialog coverProgressDialog;
	private BLOD boldStatus = BLOD.OFF;
	private UNDERLINE underlineStatus = UNDERLINE.OFF;
	private SHADOW shadowStatus = SHADOW.OFF;
	/**
	 * Scale and rotation of the selected layer, captured by updatePendantSeekBar; -1 means none
	 * was captured, and the text buttons then skip re-applying it.
	 */
	private int currentScale = -1;
	private int currentRotate = -1;
	/**
	 * Slider progress per effect name, filled with each effect's midpoint in initRSadjust so that
	 * switching effects restores each one's own position.
	 */
	private Map<String, Integer> record_Process;
	/**
	 * Passed to ShareActivity; "default" when no design is chosen, otherwise the design id and
	 * name joined by a dash.
	 */
	private String theme = "default";
	private byte[] data;
	
	private BroadcastReceiver mFinishReceiver;
	private IntentFilter mFilter;
	private InstaCamData mSharedData;
	private Filter filter;
	private InstaCamRS mInstaCamRS;
	private int degree = 0; // 用来记录角度

	private class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Any activity broadcasting this action closes the editor, as registered in
			// registerFinishReceiver and released in onDestroy.
			if (intent.getAction().equals("cn.nordador.camera.finish")) {
				EditActivity.this.finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit);
		context = this;
		registerFinishReceiver();
		putImage();
		initComponent();
		getFontList();
		addListener();
		initFilter();
		initColorboard();	
	}

	/**
	 * Lets another screen close this one through the "cn.nordador.camera.finish" broadcast;
	 * onDestroy unregisters it.
	 */
	private void registerFinishReceiver() {
		mFilter = new IntentFilter();
		mFilter.addAction("cn.nordador.camera.finish");
		mFinishReceiver = new FinishReceiver();
		registerReceiver(mFinishReceiver, mFilter);
	}

	
	/**
	 * Fills the text editor from the bundle of an existing text layer (keys editkey, fontfacename,
	 * fontsize, fontcolor, FontPosX, FontPosY). Every value arrives as a string and is parsed
	 * here, so a missing or non-numeric size, colour or position throws.
	 */
	private void UpdateText(Message msg){
		Log.d(TAG, "收到===");		
		input_area.setVisibility(View.VISIBLE);
		edit_second_layout.setVisibility(View.VISIBLE);
		edit_first_layout.setVisibility(View.GONE);
		relativeLayout_fontsize.setVisibility(View.VISIBLE);
		Bundle bundle = msg.getData();
		currentText = bundle.getString("editkey");
		currentfontname = bundle.getString("fontfacename");
		selectfontname = currentfontname;
		String fontsize = bundle.getString("fontsize");
		
		String color = bundle.getString("fontcolor");
		
		
		pos_x = Float.valueOf(bundle.getString("FontPosX"));
		pos_y = Float.valueOf(bundle.getString("FontPosY"));
	      

		// The font is loaded from assets at fonts/<name>.ttf, so the name in the bundle must match
		// a file name there.
		currentFace = Typeface.createFromAsset(getAssets(), "fonts/"
				+ currentfontname + ".ttf");
		currentFacePos = Util.FacePos(currentfontname);
		// The chooser's static selected index is moved to this font so that an open chooser
		// highlights it after notifyDataSetChanged.
		FontChooserAdapter.selected = currentFacePos;
		if(mFontAdapter != null){
			mFontAdapter.notifyDataSetChanged();
		}
		
		float fsize = Float.valueOf(fontsize);
		inputEditText.setVisibility(View.VISIBLE);
		inputEditText.setText(currentText);
		inputEditText.getPaint().setTypeface(currentFace);
		inputEditText.setTextColor(Integer.valueOf(color));
		inputEditText.getPaint().setTextSize(Float.valueOf(fontsize));
		// The box height is one and a half times the font size in integer steps; for example a
		// size of 40 gives 40 + 20 = 60 pixels.
		inputEditText.setHeight((int) fsize + (int) fsize / 2);
		// Opens the soft keyboard so the user can type straight away.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputEditText.setFocusable(true);
		inputEditText.requestFocus();
		// Puts the cursor after the last character of the existing text.
		inputEditText.setSelection(currentText.length());
		inputEditText.postInvalidate();
	}
	
	/**
	 * Keeps the colour board drawable's bitmap so getFontColor can sample pixels from it.
	 */
	private void initColorboard() {
		Drawable drawable = getResources().getDrawable(R.drawable.color_1280x720);
		BitmapDrawable bd = (BitmapDrawable) drawable;  
		colorBoardBitmap = bd.getBitmap(); 
	}
	
	@Override
	protected void onPause() {	
		super.onPause();
		MobclickAgent.onPageEnd("EditActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEventBegin(context,"Edit");
		MobclickAgent.onPageStart("EditActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		recycle();
		unregisterReceiver(mFinishReceiver);
		if (myCursor != null) {
			myCursor.close();
		}
		if (mRS != null) {
			mRS.destroy();
		}
		// Setting the shared flag makes the next initCover rebuild its cover adapter instead of
		// reusing one bound to an old list.
		CoverlistAdapter.changed = true;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void recycle() {
		if (mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
			mCurrentBitmap.recycle();
		}
		if(filteredBitmap != null && !filteredBitmap.isRecycled()){
			filteredBitmap.recycle();
		}
		if(mTempBitmap != null && !mTempBitmap.isRecycled()){
			mTempBitmap.recycle();
		}
	}

	/**
	 * Prepares the adjust pipeline. Both allocations start with the base photo, child points at
	 * the first entry (exposure), and each effect's remembered progress starts at half of its
	 * range.
	 */
	private void initRSadjust() {
		list = Util.loadFilters();
		record_Process = new HashMap<String, Integer>();
		mRS = RenderScript.create(this);
		mInAllocation = Allocation.createFromBitmap(mRS, mCurrentBitmap,
				Allocation.MipmapControl.MIPMAP_NONE,
				Allocation.USAGE_SCRIPT);
        mOutAllocation = Allocation.createTyped(mRS, mInAllocation.getType());
        mOutAllocation.copyFrom(mCurrentBitmap);
        child = list.get(0);
       
        // For example, an entry with maximum 100 and minimum -100 has range 200, so its slider
        // starts at 100, the centre of a bar whose max is also set to 200.
        for(int i = 0; i < list.size(); ++i){
        	FilterObject filterObject = list.get(i);
        	int f = (int) filterObject.getMaxValue() - (int) filterObject.getMinusValue();
        	record_Process.put(filterObject.getEffect(), f/2);
        }
        
	}



	/**
	 * Looks up every view used later and sets the first-layer versus second-layer visibility the
	 * screen opens with.
	 */
	private void initComponent() {
		settingbar = (RelativeLayout) findViewById(R.id.edit_top);
		db = new DatabaseHelper(context);
		coverListview = (HorizontalListView) findViewById(R.id.hs_listview); 
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		layoutControl = (LinearLayout) findViewById(R.id.edit_board);
		layoutFliter = (RelativeLayout) findViewById(R.id.fliter_board);
		layoutCover = (LinearLayout) findViewById(R.id.cover_board);
		layoutAdjust = (RelativeLayout) findViewById(R.id.adjust_board);
		layoutStrick = (RelativeLayout) findViewById(R.id.strick_board);
		ll_fontchooser = (HorizontalScrollView) findViewById(R.id.fontchooser_board);
		ll_topcolor = (LinearLayout) findViewById(R.id.ll_color1);
		 
		 rl_font = (RelativeLayout) findViewById(R.id.rl_font);
		 ll_color = (LinearLayout) findViewById(R.id.ll_color);
		 show_content = (RelativeLayout) findViewById(R.id.show_content);
		 
		 
		bt_fliter = (Button) findViewById(R.id.bt_fliter);
		bt_cover = (Button) findViewById(R.id.bt_cover);
		bt_adjust = (Button) findViewById(R.id.bt_adjust);
		bt_strick = (Button) findViewById(R.id.bt_strick);
		ok_strick = (Button) findViewById(R.id.bt_apply);
		ok_adjust = (Button) findViewById(R.id.bt_adjust_apply);
		ok_cover = (Button) findViewById(R.id.bt_cover_apply);
		close_act = (Button) findViewById(R.id.bt_finish);
		bt_baoguang = (Button) findViewById(R.id.baoguang);
		bt_baoguang.setBackgroundResource(R.drawable.icon_selected_05);
		bt_duibi = (Button) findViewById(R.id.duibi);
		bt_baohe = (Button) findViewById(R.id.baohedu);
		bt_sewen = (Button) findViewById(R.id.sewen);
		bt_mohu = (Button) findViewById(R.id.mohu);
		bt_font = (Button) findViewById(R.id.bt_font);
		
		bt_strick_edit = (Button) findViewById(R.id.bt_strick_edit);
		bt_copy = (Button) findViewById(R.id.bt_strick_copy);
		bt_edit_cancel = (ImageView) findViewById(R.id.bt_edit_cancel);
		bt_edit_apply = (ImageView) findViewById(R.id.bt_edit_apply);
		bt_select_font = (RelativeLayout) findViewById(R.id.bt_font_select);
		re_fontcolor = (RelativeLayout) findViewById(R.id.re_fontcolor);
		bt_left = (ImageView) findViewById(R.id.bt_left);
		bt_center = (ImageView) findViewById(R.id.bt_center);
		bt_right = (ImageView) findViewById(R.id.bt_right);

		bt_cover_cancel = (Button) findViewById(R.id.bt_cover_cancel);
		bt_custom = (Button) findViewById(R.id.bt_custom);
		iv_apply_filter = (ImageView) findViewById(R.id.bt_filter_apply);
		bt_filter_cancel = (ImageView) findViewById(R.id.bt_filter_cancel);
		
		tv_showItem = (TextView) findViewById(R.id.showitem);
		tv_zi = (TextView) findViewById(R.id.tv_zi);
		Typeface typeface = Util.GetTypeFace(this,"fonts/"+selectfontname+".ttf");
		tv_zi.setTypeface(typeface);
		inputEditText = (EditText) findViewById(R.id.et);
		newEdit = (EditText) findViewById(R.id.et_new);
		newEdit.setTextColor(fontColor);
		newEdit.setTypeface(typeface);

		inputEditText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		newEdit.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		bt_set = (ImageView) findViewById(R.id.edit_set);

		mFilterGridView = (HorizontalListView) findViewById(R.id.hlistview);
		
		relativeLayout_fontsize = (RelativeLayout) findViewById(R.id.relativeLayout_fontsize);
		
		edit_adjust_seekbar = (SeekBar) findViewById(R.id.edit_adjust_seekbar);
		edit_strick_seekbar = (SeekBar) findViewById(R.id.edit_strick_seekbar);
		edit_font_seekbar = (SeekBar) findViewById(R.id.edit_font_seekbar);
		
		
		imageFrame = (RelativeLayout) findViewById(R.id.imageFrame);
		iv_fontColor = (ImageView) findViewById(R.id.iv_color1);
		iv_font_choose_color = (ImageView) findViewById(R.id.font_choose_color);
		image_rotate_scale = (TextView) findViewById(R.id.image_rotate_scale);
		image_revert = (ImageView) findViewById(R.id.image_revert);
		image_left_90 = (ImageView) findViewById(R.id.image_left_90);
		image_right_90 = (ImageView) findViewById(R.id.image_right_90);
		image_del = (ImageView) findViewById(R.id.image_del);
		
		edit_strick_seekbar.setVisibility(View.VISIBLE);
		bt_revert_image = (Button) findViewById(R.id.bt_revert_image);
		tv_size_show = (TextView) findViewById(R.id.tv_size_show);
		setPendantControl(pendantControl);
		
		adjust_01 = (RelativeLayout) findViewById(R.id.adjust_01);
		adjust_02 = (RelativeLayout) findViewById(R.id.adjust_02);
		adjust_03 = (RelativeLayout) findViewById(R.id.adjust_03);
		adjust_04 = (RelativeLayout) findViewById(R.id.adjust_04);
		
		rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		rl_adjust = (RelativeLayout) findViewById(R.id.rl_adjust);
		rl_strick = (RelativeLayout) findViewById(R.id.rl_strick);
		rl_baoguang = (RelativeLayout) findViewById(R.id.rl_baoguang);
		rl_duibi = (RelativeLayout) findViewById(R.id.rl_duibi);
		rl_baohedu = (RelativeLayout) findViewById(R.id.rl_baohedu);
		rl_sewen = (RelativeLayout) findViewById(R.id.rl_sewen);
		rl_mohu = (RelativeLayout) findViewById(R.id.rl_mohu);
		
		firstLayout = (LinearLayout) findViewById(R.id.first_layout);
		firstLayout.setVisibility(View.VISIBLE);
		textLayout = (RelativeLayout) findViewById(R.id.text_layout);
		input_area = (RelativeLayout) findViewById(R.id.input_area);
		
		// The text input area and the sticker grid both fill the screen height minus 80 dp, so
		// they share one LayoutParams object.
		int height = Util.getScreenHeight(context)-Util.Dp2Px(context, 80);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		Log.d(TAG, "heiHeight()=="+height);
		input_area.setLayoutParams(param);
		pendantgv = (GridView) findViewById(R.id.pendantgv);
		pendantgv.setBackgroundResource(R.drawable.filter_bottom_bg);
		pendantgv.setLayoutParams(param);
		
		bt_text_cancel = (ImageView) findViewById(R.id.bt_text_cancel);
		bt_text_apply = (ImageView) findViewById(R.id.bt_text_apply);

		edit_first_layout = (RelativeLayout) findViewById(R.id.edit_first_layout);
		edit_first_layout.setVisibility(View.VISIBLE);
		
		edit_second_layout = (RelativeLayout) findViewById(R.id.edit_second_layout); 
		edit_second_layout.setVisibility(View.GONE);
		
		tv_scale_item = (TextView) findViewById(R.id.tv_scale_item);
		
		linear_left = (RelativeLayout) findViewById(R.id.linear_left_bk);
		linear_center = (RelativeLayout) findViewById(R.id.linear_center_bk);
		linear_right = (RelativeLayout) findViewById(R.id.linear_right_bk);
	}


	private RelativeLayout rl_font;


	/**
	 * Typefaces in the same order as CharUtil.font, which the font chooser relies on when it maps
	 * a tapped position to a name.
	 */
	private void getFontList() {
		facelist = Util.GetFontList(context);
	}



	/**
	 * Connects the click handlers and the touch, seek bar and list listeners; it must run after
	 * initComponent because every view it uses is found there.
	 */
	private void addListener() {
		bt_text_cancel.setOnClickListener(this);
		bt_text_apply.setOnClickListener(this);
		ok_strick.setOnClickListener(this);
		ok_adjust.setOnClickListener(this);
		ok_cover.setOnClickListener(this);
		bt_filter_cancel.setOnClickListener(this);
		close_act.setOnClickListener(this);
		bt_baoguang.setOnClickListener(this);
		bt_duibi.setOnClickListener(this);
		bt_baohe.setOnClickListener(this);
		bt_sewen.setOnClickListener(this);
		bt_mohu.setOnClickListener(this);
		bt_font.setOnClickListener(this);
		bt_strick_edit.setOnClickListener(this);
		bt_set.setOnClickListener(this);
		bt_custom.setOnClickListener(this);
		bt_select_font.setOnClickListener(this);
		re_fontcolor.setOnClickListener(this);
		iv_apply_filter.setOnClickListener(this);
		bt_edit_apply.setOnClickListener(this);
		bt_edit_cancel.setOnClickListener(this);
		bt_copy.setOnClickListener(this);
		image_rotate_scale.setOnClickListener(this);
		bt_left.setOnClickListener(this);
		bt_center.setOnClickListener(this);
		bt_right.setOnClickListener(this);
		bt_cover_cancel.setOnClickListener(this);

		edit_adjust_seekbar
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Last progress seen while dragging; the effect is applied once, on release, rather
			// than on every tick.
			private int process = 0;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				record_Process.put(mCurrentEffect, process);
				doChange(process);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
					int i, boolean fromUser) {
				process = i;
				// Only user drags show the revert button; programmatic setProgress calls leave
				// that choice to isChange.
				if(fromUser){
					bt_revert_image.setVisibility(View.VISIBLE);  // 进度条变化的时候，显示复原按钮
					tv_showItem.setVisibility(View.INVISIBLE);
				}
			}

		});
		
		// Scales or rotates the selected layer live; the state is recorded at touch start and
		// committed to the layer on release, which gives editImage a before and after pair.
		edit_strick_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				editImage.updateLayer();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				editImage.recordOldState();
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int angle,
					boolean fromUser) {
				switch(pendantControl){
					case ROTATE:{
						if(fromUser){
							editImage.rotatePendant(angle);
						}
					}break;
					case SCALE:{
						if(fromUser){
							editImage.scalePendant(angle);
							// The label shows the raw bar value followed by "%".
							tv_scale_item.setText(angle+"%");
						}
					}break;
				}
			}
		});
		
		// setTextSize takes scaled pixels here. An edited layer's box also grows to the font's
		// top-to-bottom height plus 50 pixels, while a new text box only changes its size.
		edit_font_seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(fromUser){
					tv_size_show.setText(""+progress);
					if(inputEditText.getVisibility() == View.VISIBLE){
						inputEditText.setTextSize(progress);
						FontMetrics fm = inputEditText.getPaint().getFontMetrics(); 
						float fontTotalHeight = fm.bottom - fm.top;
						inputEditText.setHeight((int)fontTotalHeight + 50);
					}else if(newEdit.getVisibility() == View.VISIBLE){
						newEdit.setTextSize(progress);
					}
				}
			}
		});
		
		// Drags across the colour board keep sampling the colour under the finger, so moving also
		// changes the text colour.
		iv_fontColor.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()&MotionEvent.ACTION_MASK)
		        {
		        case MotionEvent.ACTION_DOWN:
		        {
		        	getFontColor((int)event.getX(), (int)event.getY());
		        	break;
		        }
		        case MotionEvent.ACTION_MOVE:
		        {
		        	getFontColor((int)event.getX(), (int)event.getY());
		        	break;
		        }
		        default:
		            break; 
		        }
				return true;
			}
		});
		
		// Position 0 is the placeholder that clears every layer, a position equal to
		// pathlist.size() opens the material centre, and any other position loads that design's
		// layers after clearing the current list.
		coverListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				if(position == 0){
					editImage.clearAll();
					theme = "default";
					
				}else{
					if(position == pathlist.size()){
						Intent intent = new Intent(context,MaterialCenterActivity.class);
						startActivity(intent);
					}else{
						if(pathlist != null){
							if(pathlist.size() != 0){
								HashMap<String, String> c = pathlist.get(position);
								final String designid = c.get("id");
								String name = c.get("name");
								theme = designid+"-"+name;
								
								editImage.clearlist();							
								GetOneDesignStrick(designid);
								
								// recordView remembers the last highlighted cell so that its frame
								// can be reset when another cell is chosen.
								if(recordView == null){  
									recordView = view;
									view.findViewById(R.id.re).setBackgroundResource(R.drawable.cover_selected);
								}else{
									recordView.findViewById(R.id.re).setBackgroundResource(R.drawable.cover);
									view.findViewById(R.id.re).setBackgroundResource(R.drawable.cover_selected);
									recordView = view;
								}
								
							}
						}				
					}
				}
			}
		});
		
		// Each of the four touch buttons shows its pressed artwork on down and acts on up; each
		// action ends with updateLayer so the view reflects the change.
		image_revert.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					image_revert.setImageResource(R.drawable.icons_click_11);
					adjust_01.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					image_revert.setImageResource(R.drawable.icons_11);
					adjust_01.setBackgroundDrawable(null);
					editImage.revert();
					editImage.updateLayer();
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		image_left_90.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					image_left_90.setImageResource(R.drawable.icons_click_17);
					adjust_02.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					image_left_90.setImageResource(R.drawable.icons_17);
					adjust_02.setBackgroundDrawable(null);
					editImage.left90();
					editImage.updateLayer();
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		image_right_90.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					image_right_90.setImageResource(R.drawable.icons_click_18);
					adjust_03.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					image_right_90.setImageResource(R.drawable.icons_18);
					adjust_03.setBackgroundDrawable(null);
					editImage.right90();
					editImage.updateLayer();
					
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		image_del.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					image_del.setImageResource(R.drawable.icons_click_12);
					adjust_04.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					image_del.setImageResource(R.drawable.icons_12);
					adjust_04.setBackgroundDrawable(null);
					// After a layer is deleted, the layer that getPidNumber then reports is put
					// into edit mode; -1 means there is none, and the event is left unconsumed.
					editImage.deleteLayer();
					long oid = editImage.getPidNumber();
					if(oid == -1){
						return false;
					}
					editImage.setLayerChange(oid,TouchState.EDIT);
					Log.d(TAG, "=delete==setLayerChange==="+oid);
					
					break;

				default:
					break;
				}
				return true;
			}
		});

		
		bt_revert_image.setOnClickListener(this);
		
		// The filter panel replaces the main control bar when the finger is lifted.
		bt_fliter.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					bt_fliter
							.setBackgroundResource(R.drawable.icon_selected_01);
					rl_filter
							.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					layoutFliter.setVisibility(View.VISIBLE);
					layoutControl.setVisibility(View.GONE);
					bt_fliter.setBackgroundResource(R.drawable.icon_normal_01);
					rl_filter
							.setBackgroundDrawable(null);
					break;

				default:
					break;
				}
				return true;

			}
		});

		

		bt_cover.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					bt_cover
							.setBackgroundResource(R.drawable.icon_selected_02);
					rl_cover.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					// Marking the source as "C" keeps the INIT_COVER handler from loading the
					// preview's design again when this list is rebuilt.
					PhotoSouces = "C";
					layoutCover.setVisibility(View.VISIBLE);
					initCover();
					
					layoutFliter.setVisibility(View.GONE);
					layoutControl.setVisibility(View.GONE);
					layoutAdjust.setVisibility(View.GONE);
					editImage.setVisibility(View.VISIBLE);
					bt_cover.setBackgroundResource(R.drawable.icon_normal_02);
					rl_cover.setBackgroundDrawable(null);
					break;

				default:
					break;
				}
				return true;
			}
		});

		bt_adjust.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					bt_adjust
							.setBackgroundResource(R.drawable.icon_selected_03);
					rl_adjust
							.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:

					// Opening the adjust panel always starts on exposure, list entry 0, and
					// restores its remembered slider position.
					layoutAdjust.setVisibility(View.VISIBLE);
					layoutCover.setVisibility(View.INVISIBLE);
					layoutFliter.setVisibility(View.GONE);
					layoutControl.setVisibility(View.GONE);
					tv_showItem.setText("曝光度");
					child = list.get(0);
					mCurrentEffect = child.getEffect();   // 会改变值机effect的名字
					edit_adjust_seekbar
							.setMax((int) child.getMaxValue() - (int) child.getMinusValue());
					edit_adjust_seekbar.setProgress(record_Process.get(mCurrentEffect));
					isChange((int)child.getMaxValue());
					
					bt_adjust.setBackgroundResource(R.drawable.icon_normal_03);
					rl_adjust.setBackgroundDrawable(null);
					item = brightness;
					bt_baoguang.setBackgroundResource(R.drawable.icon_selected_05);
					
					bt_duibi.setBackgroundResource(R.drawable.icon_normal_06);
					bt_baohe.setBackgroundResource(R.drawable.icon_normal_07);
					bt_sewen.setBackgroundResource(R.drawable.icon_normal_08);
					bt_mohu.setBackgroundResource(R.drawable.icon_normal_12);
					Util.SetButtonBackground(rl_baoguang, rl_duibi, rl_baohedu, rl_sewen, rl_mohu);
					break;

				default:
					break;
				}
				return true;
			}
		});

		bt_strick.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					bt_strick
							.setBackgroundResource(R.drawable.icon_selected_04);
					rl_strick.setBackgroundResource(R.drawable.btn_select);
					break;

				case MotionEvent.ACTION_UP:
					bt_strick
					.setBackgroundResource(R.drawable.icon_normal_04);
					rl_strick.setBackgroundDrawable(null);
					// The top bar is hidden while the sticker board is shown; if a layer exists,
					// the one getPidNumber reports is put into edit mode.
					settingbar.setVisibility(View.GONE);
					layoutStrick.setVisibility(View.VISIBLE);
					edit_first_layout.setVisibility(View.VISIBLE);
					layoutAdjust.setVisibility(View.GONE);
					layoutCover.setVisibility(View.INVISIBLE);
					layoutFliter.setVisibility(View.GONE);
					layoutControl.setVisibility(View.GONE);
					long oid = editImage.getPidNumber();
					if(oid == -1){
						return false;
					}
					editImage.setLayerChange(oid,TouchState.EDIT);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
	}

	/**
	 * Redraws the bitmap onto a new ARGB_8888 bitmap of the same size, so the saved file comes
	 * from a fresh copy rather than the preview bitmap itself.
	 */
	public Bitmap saveFilterBitmap(Bitmap bmpOriginal)   
    {   
        int height = bmpOriginal.getHeight();   
        int width = bmpOriginal.getWidth();      
          
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);   
        Canvas c = new Canvas(copy);   
        Paint paint = new Paint();   
        c.drawBitmap(bmpOriginal, 0, 0, paint); 
		return copy;   
    }   
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit_set:
			Intent setIntent = new Intent(this, SettingActivity.class);
			setIntent.putExtra("intentfrom", "EditActivity");
			startActivity(setIntent);
			overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
			break;
		case R.id.bt_revert_image:
		{
			// Returns the current effect to its midpoint; for example, a range of 200 stores 100
			// and moves the bar to 200 / 2 = 100 before re-running doChange.
			int revertValue = (int) (child.getMaxValue()-child.getMinusValue())/2;
			bt_revert_image.setVisibility(View.INVISIBLE);
			tv_showItem.setVisibility(View.VISIBLE);
			record_Process.put(mCurrentEffect, revertValue);
			edit_adjust_seekbar.setProgress(edit_adjust_seekbar.getMax()/2);
			doChange(edit_adjust_seekbar.getMax()/2);
		}
			break;
		case R.id.bt_adjust_apply: {
			layoutStrick.setVisibility(View.GONE);
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.INVISIBLE);
			layoutAdjust.setVisibility(View.GONE);
			layoutControl.setVisibility(View.VISIBLE);
		}
			break;
		
		case R.id.baoguang:
			// The five adjust buttons follow one pattern: pick list entry 0 to 4 as child, size
			// the bar to that entry's range, restore its remembered progress, and let isChange
			// decide whether the revert button shows.
			item = brightness;
			tv_showItem.setText("曝光度");
			child = list.get(0);
			edit_adjust_seekbar.setMax((int) child.getMaxValue() - (int)child.getMinusValue());
			mCurrentEffect = child.getEffect();
			edit_adjust_seekbar.setProgress(record_Process.get(mCurrentEffect));

			isChange((int)child.getMaxValue());
			bt_baoguang.setBackgroundResource(R.drawable.icon_selected_05);
			bt_duibi.setBackgroundResource(R.drawable.icon_normal_06);
			bt_baohe.setBackgroundResource(R.drawable.icon_normal_07);
			bt_sewen.setBackgroundResource(R.drawable.icon_normal_08);
			bt_mohu.setBackgroundResource(R.drawable.icon_normal_12);
			Util.SetButtonBackground(rl_baoguang, rl_duibi, rl_baohedu, rl_sewen, rl_mohu);
			break;
		case R.id.duibi:
			item = contrast;
			tv_showItem.setText("对比度");
			child = list.get(1);
			edit_adjust_seekbar.setMax((int)child.getMaxValue() - (int)child.getMinusValue());
			mCurrentEffect = child.getEffect();

			edit_adjust_seekbar.setProgress(record_Process.get(mCurrentEffect));

			Log.i(TAG, "222mCurrentEffect===" + mCurrentEffect);
			isChange((int) child.getMaxValue());
			bt_duibi.setBackgroundResource(R.drawable.icon_selected_06);
			bt_baoguang
					.setBackgroundResource(R.drawable.icon_normal_05);
			bt_baohe.setBackgroundResource(R.drawable.icon_normal_07);
			bt_sewen.setBackgroundResource(R.drawable.icon_normal_08);
			bt_mohu.setBackgroundResource(R.drawable.icon_normal_12);
			Util.SetButtonBackground(rl_duibi, rl_baoguang, rl_baohedu, rl_sewen, rl_mohu);
			break;
		case R.id.baohedu:
			item = saturation;
			tv_showItem.setText("饱和度");
			child = list.get(2);
			edit_adjust_seekbar.setMax((int)child.getMaxValue() - (int)child.getMinusValue());
			mCurrentEffect = child.getEffect();

			edit_adjust_seekbar.setProgress(record_Process.get(mCurrentEffect));

			isChange((int) child.getMaxValue());
			bt_baohe.setBackgroundResource(R.drawable.icon_selected_07);
			bt_baoguang.setBackgroundResource(R.drawable.icon_normal_05);
			bt_duibi.setBackgroundResource(R.drawable.icon_normal_06);
			bt_sewen.setBackgroundResource(R.drawable.icon_normal_08);
			bt_mohu.setBackgroundResource(R.drawable.icon_normal_12);
			Util.SetButtonBackground(rl_baohedu, rl_duibi, rl_baoguang, rl_sewen, rl_mohu);
			break;
		case R.id.sewen:
			item = colortemp;
			tv_showItem.setText("色温");
			child = list.get(3);
			edit_adjust_seekbar.setMax((int) child.getMaxValue()
					- (int) child.getMinusValue());
			mCurrentEffect = child.getEffect();
			edit_adjust_seekbar.setProgress(record_Process.get(mCurrentEffect));
			isChange((int) child.getMaxValue());
			bt_sewen.setBackgroundResource(R.drawable.icon_selected_08);
			bt_baoguang.setBackgroundResource(R.drawable.icon_normal_05);
			bt_duibi.setBackgroundResource(R.drawable.icon_normal_06);
			bt_baohe.setBackgroundResource(R.drawable.icon_normal_07);
			bt_mohu.setBackgroundResource(R.drawable.icon_normal_12);
			Util.SetButtonBackground(rl_sewen, rl_baohedu, rl_duibi, rl_baoguang, rl_mohu);
			
			break;
		case R.id.mohu:
			item = fuzzy;
			tv_showItem.setText("模糊");
			child = list.get(4);
			edit_adjust_seekbar.setMax((int) child.getMaxValue()
					- (int) child.getMinusValue());
			mCurrentEffect = child.getEffect();
			edit_adjust_seekbar.setProgress(record_Process.get(mCurrentEffect));
			isChange((int) child.getMaxValue());
			bt_mohu.setBackgroundResource(R.drawable.icon_selected_12);
			bt_baoguang.setBackgroundResource(R.drawable.icon_normal_05);
			bt_duibi.setBackgroundResource(R.drawable.icon_normal_06);
			bt_baohe.setBackgroundResource(R.drawable.icon_normal_07);
			bt_sewen.setBackgroundResource(R.drawable.icon_normal_08);
			Util.SetButtonBackground(rl_mohu, rl_sewen, rl_baohedu, rl_duibi, rl_baoguang);
			
			break;
		case R.id.bt_finish:
			// Double press to leave: a press at t shows a hint, a second press before t + 2000 ms
			// finishes and returns to CameraPreview, and a later second press just shows the hint
			// again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(context, "再按一次关闭按钮退出编辑", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Intent intent = new Intent(context, CameraPreview.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			}
			break;
		case R.id.bt_apply:// 保存并分享
		{
			MobclickAgent.onEventEnd(context, "Edit");
			layoutStrick.setVisibility(View.GONE);
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.GONE);
			layoutAdjust.setVisibility(View.GONE);
			layoutControl.setVisibility(View.VISIBLE);
			
			String name = "CoverCam_" + System.currentTimeMillis();
			// Util.getPhoto renders the edited view into a bitmap; when it returns null the user
			// is sent back to the camera screen.
			Bitmap shareBitmap = Util.getPhoto(context,editImage);
			if(shareBitmap == null){
				Toast.makeText(context, "操作超时", Toast.LENGTH_LONG).show();
				finish();
				Intent intent = new Intent(context, CameraPreview.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
				break;
			}
			// An immutable copy is kept in Pic.bitmap, since shareBitmap itself is recycled once
			// it has been saved.
			Pic.bitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, false);
			boolean save = Util.saveMyBitmap(name, shareBitmap);
			if (save) {
				Toast.makeText(context,
						"图片存于/sdcard/CoverCam/" + name + ".jpg", Toast.LENGTH_LONG)
						.show();
				// A media-scan broadcast for the new file lets the gallery pick it up.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file:///sdcard/CoverCam/" + name + ".jpg")));
				if(!shareBitmap.isRecycled()){
					shareBitmap.recycle();
					Log.d(TAG, "==回收shareBitmap==");
				}
				Intent intent = new Intent(context, ShareActivity.class);
				Bundle bundle = new Bundle();
				// ShareActivity receives the saved file path and the theme string.
				bundle.putString("bitmap", "sdcard/CoverCam/" + name + ".jpg");
				bundle.putString("theme", theme);
				intent.putExtras(bundle);

				startActivity(intent);
				overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);
			}
		}
			break;
		case R.id.bt_cover_cancel:
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.INVISIBLE);
			layoutAdjust.setVisibility(View.GONE);
			layoutControl.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_cover_apply:// 封面
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.INVISIBLE);
			layoutAdjust.setVisibility(View.GONE);
			layoutControl.setVisibility(View.VISIBLE);
			// Applying a cover only closes the panel and logs the last layer id; the layers were
			// already added when the design was tapped.
			long lid = editImage.getLastLayerId();
			Log.d(TAG, "Cover-getId--"+lid);
			break;
			
		case R.id.bt_filter_cancel:
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.INVISIBLE);
			layoutAdjust.setVisibility(View.GONE);
			layoutControl.setVisibility(View.VISIBLE);
			// Cancelling rebuilds the preview from a fresh copy of mCurrentBitmap passed through
			// filter.revert, so the tapped preset is dropped.
			mTempBitmap = mCurrentBitmap.copy(Bitmap.Config.ARGB_8888, false);
			filter.revert(mInstaCamRS,mTempBitmap,mSharedData);
			editImage.loadOriginalPhoto(mTempBitmap, false);
			editImage.postInvalidate();
			break;
			
		case R.id.bt_filter_apply:
			layoutFliter.setVisibility(View.GONE);

			layoutControl.setVisibility(View.VISIBLE);
			if(mTempBitmap != null){
				// The filtered preview is written to filter.jpg and decoded back into
				// filteredBitmap, and the allocations are rebuilt from that bitmap.
				boolean save = Util.saveMyBitmap("filter", saveFilterBitmap(mTempBitmap));		
				if (save) {
					mFilterPath = "/sdcard/CoverCam/" + "filter" + ".jpg";
					filteredBitmap = BitmapFactory.decodeFile(mFilterPath);
					Log.d(TAG, "保存滤镜文件=="+mFilterPath);
					// later adjustments work on the saved filtered image
					mInAllocation = Allocation.createFromBitmap(mRS, filteredBitmap,
							Allocation.MipmapControl.MIPMAP_NONE,
							Allocation.USAGE_SCRIPT);
			        mOutAllocation = Allocation.createTyped(mRS, mInAllocation.getType());
			        mOutAllocation.copyFrom(filteredBitmap);
				}
			}
			break;

		case R.id.bt_text_cancel:
			input_area.setVisibility(View.GONE);
			edit_first_layout.setVisibility(View.VISIBLE);
			edit_second_layout.setVisibility(View.GONE);
			relativeLayout_fontsize.setVisibility(View.INVISIBLE);
			ll_topcolor.setVisibility(View.GONE);
			ll_fontchooser.setVisibility(View.GONE);
			bt_select_font.setBackgroundResource(R.drawable.edit_list_color);
			re_fontcolor.setBackgroundResource(R.drawable.edit_list_color);
			// Cancelling an edit of an existing layer redraws it with the text saved when the
			// editor opened and then re-applies the captured scale and rotation; an empty saved
			// text returns before any layer is put back into edit mode.
			if (inputEditText.getVisibility() == View.VISIBLE) {
				inputEditText.setVisibility(View.INVISIBLE);
				if(currentText.equals("")){
					return;
				}
				if(selectfontname.equals(currentfontname)){
					editImage.updatePendant(inputEditText.getPaint(),
							currentText, currentfontname,current_pos_x,current_pos_y);

				}else{
				editImage.updatePendant(inputEditText.getPaint(),
						currentText, selectfontname,current_pos_x,current_pos_y);
				}
				
				if(currentScale != -1){
					editImage.scalePendant(currentScale);
				}
				if(currentRotate != -1){
					editImage.rotatePendant(currentRotate);
				}
			} else if (newEdit.getVisibility() == View.VISIBLE) {
				newEdit.setVisibility(View.INVISIBLE);
			}
			long id = editImage.getPidNumber();
			if(id!=-1){
				editImage.setLayerChange(id,TouchState.EDIT);
				Log.d(TAG,"取消文字模式====");
			}
			break;
		case R.id.bt_text_apply:
			edit_first_layout.setVisibility(View.VISIBLE);
			edit_second_layout.setVisibility(View.GONE);
			input_area.setVisibility(View.GONE);
			relativeLayout_fontsize.setVisibility(View.INVISIBLE);
			ll_topcolor.setVisibility(View.GONE);
			ll_fontchooser.setVisibility(View.GONE);
			
			bt_select_font.setBackgroundResource(R.drawable.edit_list_color);
			re_fontcolor.setBackgroundResource(R.drawable.edit_list_color);
			if (inputEditText.getVisibility() == View.VISIBLE) {
				
				inputEditText.setVisibility(View.INVISIBLE);
				String text = inputEditText.getText().toString();
				// Applying an edit of an existing layer uses the typed text and the chosen font; a
				// new text box is added as a new layer instead.
				if(selectfontname.equals(currentfontname)){
					editImage.updatePendant(inputEditText.getPaint(),
							text, currentfontname,current_pos_x,current_pos_y);
					Log.d(TAG, "===fontname===相等="+currentfontname);
				}else{
				editImage.updatePendant(inputEditText.getPaint(),
						text, selectfontname,current_pos_x,current_pos_y);
				Log.d(TAG, "===fontname==不等===="+selectfontname);
				}		
				if(currentScale != -1){
					editImage.scalePendant(currentScale);
				}
				if(currentRotate != -1){
					editImage.rotatePendant(currentRotate);
				}
			} else if (newEdit.getVisibility() == View.VISIBLE) {
				newEdit.setVisibility(View.INVISIBLE);
				String text = newEdit.getText().toString();
				editImage.addPendant(newEdit.getPaint(), text, selectfontname);
			}
			long fid = editImage.getPidNumber();
			Log.d(TAG, "完成后进入编辑模式===="+fid);
			if(fid!=-1){
				editImage.setLayerChange(fid,TouchState.EDIT);		
			}
			break;
		case R.id.bt_left:
			// Each style button passes the current states of the other styles to a Util helper and
			// keeps the state it returns.
			boldStatus = Util.SetBold(inputEditText, newEdit, boldStatus, underlineStatus,
					bt_left, linear_left);
			break;
		case R.id.bt_center:
			underlineStatus = Util.SetUnderline(inputEditText, newEdit,
					boldStatus, underlineStatus, bt_center, linear_center);
			break;
		case R.id.bt_right:
			shadowStatus = Util.SetShadow(inputEditText, newEdit, boldStatus,
					shadowStatus, underlineStatus, bt_right, linear_right);
			break;
		case R.id.bt_font_select:
			fontcolormode = FontColorMode.UNFOLD;
			re_fontcolor.setBackgroundResource(R.drawable.edit_list_color);
			// The font chooser and the colour board exclude each other: opening one hides the
			// other and resets that button's mode to UNFOLD.
			if (fontmode == FontMode.UNFOLD) {	
				bt_select_font.setBackgroundResource(R.drawable.edit_list_color_click);
				fontmode = FontMode.FOLD;
				ll_topcolor.setVisibility(View.GONE);
				ll_fontchooser.setVisibility(View.VISIBLE);				
				
				GridView gridView = (GridView) ll_fontchooser.findViewById(R.id.gv_font_chooser);				
				// The adapter is rebuilt each time the chooser opens, and giving the grid as many
				// columns as fonts lays them out in one row inside the horizontal scroll view.
				mFontAdapter = new FontChooserAdapter(context, facelist);
				FontChooserAdapter.selected = currentFacePos;
				gridView.setAdapter(mFontAdapter);
				gridView.setSelector(new ColorDrawable(Color.alpha(0)));
				gridView.setStretchMode(GridView.NO_STRETCH);
				gridView.setNumColumns(mFontAdapter.getCount());
				gridView.setOnItemClickListener(new OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						currentFace = facelist.get(position);
						tv_zi.setTypeface(currentFace);
						// The font name is taken from CharUtil.font by the same position as
						// facelist, so the two lists must keep the same order.
						selectfontname = CharUtil.font[position];
						inputEditText.setTypeface(currentFace);
						newEdit.setTypeface(currentFace);
						FontChooserAdapter.selected = position;
						mFontAdapter.notifyDataSetChanged();
					}
				});
				
			} else if (fontmode == FontMode.FOLD) {
				bt_select_font.setBackgroundResource(R.drawable.edit_list_color);
				fontmode = FontMode.UNFOLD;
				ll_topcolor.setVisibility(View.GONE);
				ll_fontchooser.setVisibility(View.GONE);
				
			}
			break;
		case R.id.re_fontcolor:
			fontmode = FontMode.UNFOLD;
			bt_select_font.setBackgroundResource(R.drawable.edit_list_color);
			if (fontcolormode == FontColorMode.UNFOLD) {
				re_fontcolor.setBackgroundResource(R.drawable.edit_list_color_click);
				fontcolormode = FontColorMode.FOLD;
				ll_fontchooser.setVisibility(View.GONE);
				ll_topcolor.setVisibility(View.VISIBLE);

			} else {
				re_fontcolor.setBackgroundResource(R.drawable.edit_list_color);
				fontcolormode = FontColorMode.UNFOLD;
				ll_topcolor.setVisibility(View.GONE);
				ll_fontchooser.setVisibility(View.GONE);
			}
			break;
		case R.id.bt_edit_cancel:
			layoutStrick.setVisibility(View.GONE);
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.GONE);
			layoutAdjust.setVisibility(View.GONE);
			bt_strick_edit.setBackgroundResource(R.drawable.icon_normal_11);
			layoutControl.setVisibility(View.VISIBLE);
			pendantgv.setVisibility(View.INVISIBLE);
			inputEditText.setVisibility(View.INVISIBLE);
			newEdit.setVisibility(View.INVISIBLE);
			editImage.lostAll();
			settingbar.setVisibility(View.VISIBLE);
			break;
		case R.id.bt_strick_copy:
			editImage.addCurrPendant();
			break;
		case R.id.image_rotate_scale:
			// Toggles the bar between scale and rotate and then reloads the bar's value from the
			// selected layer.
			setPendantControl(pendantControl == PendantControl.SCALE ? PendantControl.ROTATE : PendantControl.SCALE);
			updatePendantSeekBar();
			break;
		case R.id.bt_font: {
			input_area.setVisibility(View.VISIBLE);
			edit_second_layout.setVisibility(View.VISIBLE);
			edit_first_layout.setVisibility(View.GONE);
			rl_font.setVisibility(View.VISIBLE);
			ll_color.setVisibility(View.GONE);
			pendantgv.setVisibility(View.GONE);
			// Starts a new empty text box with the keyboard open; existing layers are deselected
			// by lostAll.
			newEdit.setVisibility(View.VISIBLE);
			newEdit.setText("");
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			newEdit.setFocusable(true);
			newEdit.requestFocus();
			relativeLayout_fontsize.setVisibility(View.VISIBLE);
			editImage.lostAll();
			break;
		}
		case R.id.bt_strick_edit:
			// Tapping toggles the sticker grid; each opening queries the database again and swaps
			// in the new cursor, closing the old one first.
			if(pendantgv.getVisibility() == View.GONE){
				pendantgv.setVisibility(View.VISIBLE);
				bt_strick_edit.setBackgroundResource(R.drawable.icon_selected_11);		
				QueryStrickTask task = new QueryStrickTask(db,new TaskCallback() {
					
					@Override
					public void taskCallback(TaskResult taskResult) {
						if (myCursor != null) {
							myCursor.close();
						}
						myCursor = taskResult.cursor;
						strickAdapter = new DefaultStrickAdapter(context, myCursor, true);
						pendantgv.setAdapter(strickAdapter);
					}
				});
				task.execute();
			}else{
				bt_strick_edit.setBackgroundResource(R.drawable.icon_normal_11);
				pendantgv.setVisibility(View.GONE);
			}
			break;
			
		case R.id.bt_edit_apply:
			layoutStrick.setVisibility(View.GONE);
			layoutFliter.setVisibility(View.GONE);
			layoutCover.setVisibility(View.GONE);
			layoutAdjust.setVisibility(View.GONE);
			bt_strick_edit.setBackgroundResource(R.drawable.icon_normal_11);
			layoutControl.setVisibility(View.VISIBLE);
			settingbar.setVisibility(View.VISIBLE);
			pendantgv.setVisibility(View.INVISIBLE);
			inputEditText.setVisibility(View.INVISIBLE);
			newEdit.setVisibility(View.INVISIBLE);
			editImage.lostAll();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Encodes the base photo to bytes off the main thread, then creates the filter engine from
	 * them.
	 */
	class ByteTask extends AsyncTask<Void, Void, byte[]> {
		private Bitmap bm;

		public ByteTask(Bitmap bm) {
			this.bm = bm;
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			return ImageUtil.bitmap2Bytes(bm);
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// This runs after the onPostExecute that started it has returned, so initRSadjust has
			// already made mInAllocation by this point.
			data = result;
			mInstaCamRS = new InstaCamRS(EditActivity.this);
			
			mSharedData = new InstaCamData();

			filter = new Filter(context, mSharedData,data);
			
			// Photos from the camera get the filter preset chosen before capture ("filterpos",
			// default 0) applied in place, and the input allocation is refilled so that
			// adjustments start from the filtered pixels.
			if (PhotoSouces.equals("fromtake")) {
				int position = getIntent().getIntExtra("filterpos", 0);
				filter.firstApply(mInstaCamRS,mCurrentBitmap,position);
				mInAllocation.copyFrom(mCurrentBitmap);
				editImage.setImageBitmap(mCurrentBitmap);
			}
			
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Loads the photo and shows a progress dialog while doing so. Gallery picks are read from the
	 * fixed temp file, and camera shots are scaled, rotated and cropped to fit the edit frame.
	 */
	public class InitBitmapTask extends AsyncTask<Void, Void, Bitmap>{
		String photopath;
		public InitBitmapTask(String path) {
			this.photopath = path;
		}
		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.createDialog(context);
			Util.startProgressDialog(context, progressDialog, "载入图像...");
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmp = null;
			if(PhotoSouces.equals("fromphoto")){
				try {
					// If the temp file cannot be read, bmp stays null and onPostExecute shows
					// "error 01".
					InputStream in = getContentResolver().openInputStream((Uri.parse("file:///sdcard/CoverCam/temppic.jpg")));
					bmp = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}else{
				String name = getPhotoPath().substring(getPhotoPath().lastIndexOf("/")+1);
				String dstPath = "/sdcard/CoverCamTemp/"+name;
				DisplayMetrics dm = getResources().getDisplayMetrics();
				int width = dm.widthPixels;
				// Sizes come from screen width in integer math; for example, with a width of 720
				// and Dp2Px(40) returning 80, viewWidth is 560 and viewHeight is 560 * 720 / 542 -
				// 50 = 743 - 50 = 693.
				int viewWidth = width - Util.Dp2Px(context, 40) * 2;
				int viewHeight = viewWidth * 720 / 542-50;
				if(isFrontCamera()){
					// The turn angle depends on the device model reported by Build.MODEL.
					if(Build.MODEL.equals("M040")){
						degree = 270;				
					}else{
						degree = 90;
					}
					
					Bitmap temp = bitmapManager.getBitmap(getPhotoPath());
					Matrix matrix = new Matrix();
					// The bitmap is first shrunk by the ratio of the view width to the screen
					// width, then rotated and flipped vertically.
					float scale = (float)viewWidth/width;
					matrix.postScale(scale, scale);
					Bitmap scaleBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
					
					Bitmap oriBitmap = BitmapManager.rotate(scaleBitmap, degree);
					
					Matrix m = new Matrix();
					m.postScale(1, -1);   //镜像垂直翻转
					int w = oriBitmap.getWidth();
					int h = oriBitmap.getHeight();
					Bitmap mirorBitmap = Bitmap.createBitmap(oriBitmap, 0, 0, w, h, m, true);
					
					// Tall results are cropped around their vertical centre. When the image is
					// wider than viewWidth, a viewWidth by viewHeight block is taken from the left
					// edge. Otherwise the full width is kept, with a height that keeps the view's
					// aspect ratio; for example, width 500 with a 560 by 693 view gives a height
					// of 693 / 560 * 500 = 618.75, used as 618.
					if(mirorBitmap.getHeight()>viewHeight){
						int y = (mirorBitmap.getHeight()-viewHeight)/2;
						if(viewWidth < mirorBitmap.getWidth()){
							bmp = Bitmap.createBitmap(mirorBitmap, 0, y, viewWidth, viewHeight);
						}else{
							float fitHeight = (float)viewHeight/viewWidth*mirorBitmap.getWidth();
							int yy = (int)(mirorBitmap.getHeight()-fitHeight)/2;
							bmp = Bitmap.createBitmap(mirorBitmap, 0, yy, mirorBitmap.getWidth(), (int)fitHeight);
						}
					}else{
						bmp = mirorBitmap;
					}
				}else{					
					degree = 90;
					// Back camera shots are cropped to the view size by CropUtil and then turned
					// 90 degrees.
					Bitmap oriBitmap = CropUtil.cropBitmap(getPhotoPath(), dstPath, viewWidth, viewHeight-5, 100);
					bmp = BitmapManager.rotate(oriBitmap, degree);
				}
			}
			return bmp;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			Util.stopProgressDialog(progressDialog);
			if(bitmap == null){
				Toast.makeText(context, "error 01", Toast.LENGTH_LONG).show();
				return;
			}
			mCurrentBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
			new ByteTask(mCurrentBitmap).execute();
			if (mCurrentBitmap != null) {
				initGridView();
				initRSadjust();	
				CoverFromPreView();  // 首页传过来的封面序号
			} else {
				Toast.makeText(context, "error 02", Toast.LENGTH_LONG).show();
			}
			show_content.setVisibility(View.VISIBLE);
			super.onPostExecute(bitmap);
		}
	}

	/**
	 * Captures the selected layer's scale, rotation and position for the text buttons, then shows
	 * the value for the current mode on the bar; negative values leave the bar unchanged.
	 */
	private void updatePendantSeekBar(){
		currentScale = editImage.getPendantScale();
		currentRotate = editImage.getPendantRotate();
		current_pos_x=editImage.getX();
		current_pos_y=editImage.getY();
		Log.d(TAG, "==x=="+editImage.getX()+"===y==="+editImage.getY());
		int scale = -1;
		switch(pendantControl){
		case SCALE:{
			scale = editImage.getPendantScale();
		}break;
		case ROTATE:{
			scale = editImage.getPendantRotate();
		}break;
		}
		if(scale >= 0){
			edit_strick_seekbar.setProgress(scale);
			tv_scale_item.setText(scale+"%");
		}
	}

	private enum PendantControl {
		SCALE, ROTATE;
	}

	/**
	 * Records the mode that the sticker seek bar applies and sets the toggle's label to match.
	 */
	private void setPendantControl(PendantControl pendantcontrol) {
		switch (pendantcontrol) {			
		case SCALE:
			image_rotate_scale.setText("缩放");
			break;
		case ROTATE:
			image_rotate_scale.setText("旋转");
			break;
		}
		this.pendantControl = pendantcontrol;
	}


	/**
	 * A new progress dialog is made for each load and handed to the task together with editImage,
	 * which receives the design's layers.
	 */
	private void GetOneDesignStrick(String designid){
		coverProgressDialog = CustomProgressDialog.createDialog(context);
		new GetOneDesignStrickTask(context, designid, editImage, coverProgressDialog,db).execute();
	}
	
	
	/**
	 * Builds pathlist from the cover designs with a placeholder at index 0, so a cursor row at
	 * position n in the list sits at index n + 1. The list always holds the placeholder, so the
	 * adapter step and the INIT_COVER message always run.
	 */
	private void initCover() {
		GetCoverListTask task = new GetCoverListTask(db,new TaskCallback() {
			
			@Override
			public void taskCallback(TaskResult taskResult) {
				Cursor cur = taskResult.cursor;
				pathlist=new ArrayList<HashMap<String,String>>();
				HashMap<String, String> firstMap=new HashMap<String, String>();
				firstMap.put("path", "");
				firstMap.put("id", "10101010");
				firstMap.put("name", "101010");
				pathlist.add(firstMap); // 添加一个首位置的list
				cur.moveToFirst();
				while (!cur.isAfterLast()){
					HashMap<String, String> map=new HashMap<String, String>();
					int id=cur.getInt(cur.getColumnIndex(DesignID));
					String name = cur.getString(cur.getColumnIndex(DesignName));
					String path=cur.getString(cur.getColumnIndex(DesignPath));
					map.put("path", path);
					map.put("id",String.valueOf(id));
					map.put("name",name);
					pathlist.add(map);
					cur.moveToNext();
					}
					cur.close();

					if(pathlist.size() != 0){
						// The adapter is reused unless none is set yet or the shared changed flag
						// was raised by a destroyed editor.
						if(coverListview.getAdapter() == null){
							mCoverAdapter = new EditCoverAdapter(context, pathlist);							
							coverListview.setAdapter(mCoverAdapter);
						}else if(CoverlistAdapter.changed){
							mCoverAdapter = new EditCoverAdapter(context, pathlist);
							coverListview.setAdapter(mCoverAdapter);
							CoverlistAdapter.changed = false;
						}
						Message msg = new Message();
						msg.what = INIT_COVER;
						mHandler.sendMessage(msg);
					}

				}
		});
		task.execute();
	}
	
	/**
	 * Maps slider progress to the filter's value and renders it. Each effect adds its own offset,
	 * the entry's minimum is subtracted, and the result is divided by the entry's divisor. For
	 * example, if the contrast entry had minimum 200 and divisor 100, progress 100 gives 300 - 200
	 * = 100 and a value of 1.0.
	 */
	public void doChange(int i) {
		float newI = i;
		
		if(mCurrentEffect.equals("gaussianselectiveblur")){
			// Blur runs in the opposite direction: larger progress gives a smaller value, measured
			// from the last entry's maximum.
			newI = list.get(list.size()-1).getMaxValue() - i + 18750f; 
		}else if(mCurrentEffect.equals("exposure")){
			newI = i;		
		}else if(mCurrentEffect.equals("contrast")){
			newI = i+200;
		}else if(mCurrentEffect.equals("saturation")){
			newI = i+100;
		}else if(mCurrentEffect.equals("tonecurve")){
			newI = i+50000;
		}
		
		newI = newI - child.getMinusValue();
		float value = newI / child.getDivisorValue();
		
		// mInAllocation is not refilled here, so each call starts from the pixels it was last
		// loaded with rather than from the previous slider result.
		if(filteredBitmap != null){
			FilterSystem.applyFilter(mInAllocation, mOutAllocation, value, mCurrentEffect, mRS, getResources(),filteredBitmap);
			mOutAllocation.copyTo(filteredBitmap);
			editImage.loadOriginalPhoto(filteredBitmap, false);
		}else{
			FilterSystem.applyFilter(mInAllocation, mOutAllocation, value, mCurrentEffect, mRS, getResources(),mCurrentBitmap);
			mOutAllocation.copyTo(mCurrentBitmap);
			editImage.loadOriginalPhoto(mCurrentBitmap, false);
		}		
			editImage.postInvalidate();
	}
	

	/**
	 * Each tapped preset is applied to a fresh copy of mCurrentBitmap, so presets never stack;
	 * filter and mInstaCamRS must already have been set by ByteTask.
	 */
	private void initFilter() {
		FilterGridViewAdapter mAdapter = new FilterGridViewAdapter(this, Key.filterName);
		mFilterGridView.setAdapter(mAdapter);
		mFilterGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				mTempBitmap = mCurrentBitmap.copy(Bitmap.Config.ARGB_8888, false);
				filter.apply(mInstaCamRS,mTempBitmap,position);
				editImage.loadOriginalPhoto(mTempBitmap, false);
				editImage.postInvalidate();
			}
		});
	}


	/**
	 * Fits the photo into the screen minus margins and sizes the frame and the view to match; the
	 * handler is passed to editImage here.
	 */
	private void initGridView() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int bitmapWidth = mCurrentBitmap.getWidth();
		int bitmapHeight = mCurrentBitmap.getHeight();
		
		int maxHeight = metrics.heightPixels - Util.Dp2Px(context, 210);
		int imageWidth = metrics.widthPixels - Util.Dp2Px(context, 80);
		adjust = context.getResources().getDisplayMetrics().density;
		// For example, on a 720 by 1280 screen at density 2 with a 560 by 693 photo, imageWidth is
		// 560, scale is min(1.0, 1080 / 693) = 1.0, and the view stays 560 by 693.
		float scale = Math.min(imageWidth / (float)bitmapWidth, (metrics.heightPixels - 100 * adjust)
				/ bitmapHeight);
		int frameSize = (int) Math.min(imageWidth, metrics.heightPixels - 100
				* adjust);
		int viewWidth = (int) (bitmapWidth * scale);
		int viewHeight = (int) (bitmapHeight * scale);
		// Heights above the limit are clamped with width kept in proportion; for example, 560 by
		// 1000 with a limit of 860 becomes 481 by 860.
		if (viewHeight > maxHeight) {
			viewWidth = viewWidth * maxHeight / viewHeight;
			viewHeight = maxHeight;
		}
		editImage.initiate(viewWidth, viewHeight, frameSize, adjust, mHandler);
		
		// The frame is 30 dp larger than the image in each dimension.
		int marginTemp = Util.Dp2Px(context, 30);
		 
		RelativeLayout.LayoutParams  paramsR = new RelativeLayout.LayoutParams(viewWidth+marginTemp, viewHeight+marginTemp);
		imageFrame.setLayoutParams(paramsR);
		imageFrame.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, viewHeight);
		editImage.setLayoutParams(params);
		
		editImage.loadOriginalPhoto(mCurrentBitmap, false);
		// A sticker tap adds the layer stored in the "defaultpath" column of the current cursor
		// row, then closes the grid.
		pendantgv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// 如果该库中有标签，则添加标签
				if(myCursor!=null){
					if(myCursor.getCount()>0){
						 myCursor.moveToPosition(position);
						 String path = myCursor.getString(myCursor.getColumnIndex("defaultpath"));
						 if(path != null){
							 editImage.addPendant(path);
						 }
					}
				}
				pendantgv.setVisibility(View.GONE);
				bt_strick_edit.setBackgroundResource(R.drawable.icon_normal_11);
			}
		});
	}
	
	/**
	 * A design is loaded only when the intent carried a cover index; the INIT_COVER handler then
	 * loads it for camera photos.
	 */
	private void CoverFromPreView() {
		coverPosition = getIntent().getIntExtra("cover_position", 800); 
		Log.d(TAG, "首页传过来的封面序号："+coverPosition);
		if(coverPosition != 800){
			initCover();
		}
	}

	/**
	 * Besides returning the path, this sets PhotoSouces, which InitBitmapTask and ByteTask test
	 * later.
	 */
	private String getPhotoPath() {
		Intent intent = getIntent();
		PhotoSouces = intent.getStringExtra("from");
		return intent.getStringExtra("photo_path");

	}

	private String getPhotoSource() {
		return getIntent().getStringExtra("from");
	}

	private boolean isFrontCamera(){
		return getIntent().getBooleanExtra("is_front_camera", false);
	}
	/**
	 * The 90-degree default for camera shots is overwritten when InitBitmapTask decides the angle.
	 */
	private void putImage() {
		editImage = (MyEditImageView) findViewById(R.id.edit_image);
		bitmapManager = new BitmapManager();
		if (getPhotoSource() != null && getPhotoSource().equals("fromtake")) {
			degree = 90;
			
		}
		new InitBitmapTask(getPhotoPath()).execute();
	}
	
	/**
	 * Shows the revert button when the stored progress is off the range's midpoint; for example,
	 * with max 100 and minimum -100 the midpoint is 100.0, so a stored 100 shows the label and a
	 * stored 130 shows the revert button.
	 */
	private void isChange(int max){
		if (((max-child.getMinusValue())/ 2.0f != record_Process.get(mCurrentEffect))) {
			bt_revert_image.setVisibility(View.VISIBLE);
			tv_showItem.setVisibility(View.INVISIBLE);
		}else{
			bt_revert_image.setVisibility(View.INVISIBLE);
			tv_showItem.setVisibility(View.VISIBLE);
		}	
	}
	
	public enum BLOD {
		ON, OFF
	}

	public enum UNDERLINE {
		ON, OFF
	}

	public enum SHADOW {
		ON, OFF
	}

	/**
	 * The back key follows the same double-press rule as the close button and is always consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(context, "再按一次关闭按钮退出编辑", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				Intent intent = new Intent(context, CameraPreview.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private FilterObject child;
	private Bitmap colorBoardBitmap;
	private DefaultStrickAdapter strickAdapter;
	/**
	 * Maps a touch on the colour board view to a pixel of the board bitmap by scaling each axis;
	 * for example, a view 320 wide over a bitmap 1280 wide maps x = 80 to 320. The sampled colour
	 * goes to both text boxes and the preview swatch.
	 */
	public int getFontColor(int ax,int ay){
		int color = 0;
		try{
			int width2 = iv_fontColor.getWidth();
			int height2 = iv_fontColor.getHeight();
			int width = this.colorBoardBitmap.getWidth();
			int height = this.colorBoardBitmap.getHeight();
			int px = width*ax/width2;
			int py = height*ay/height2;
			color = colorBoardBitmap.getPixel(px, py);
			fontColor = color;
			inputEditText.setTextColor(fontColor);
			newEdit.setTextColor(fontColor);
			iv_font_choose_color.setBackgroundColor(fontColor);
		}catch(Exception e){
			e.printStackTrace();
			color = 0;
		}
		return color;
	}

	
}
