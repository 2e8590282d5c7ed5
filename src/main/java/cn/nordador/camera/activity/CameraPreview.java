/*
 * Runs the camera screen: a TextureView shows the InstaCamCamera preview under a transparent 3:4
 * cover layer, and a shot or a gallery pick is handed to EditActivity. onCreate seeds the design
 * database from assets, wires the buttons and opens the camera. The preview starts only once both
 * the surface texture and the camera exist, from onSurfaceTextureAvailable or onResume, whichever
 * comes second. The chosen filter and cover live in filterPos and coverPos and go out as extras
 * with each shot. onPause passes to mCamera.onPause, and onResume calls mCamera.onResume only when
 * getCamera() returns null.
 */
package cn.nordador.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.adapter.CoverlistAdapter;
import cn.nordador.camera.adapter.FilterGridViewAdapter;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.net.TaskCallback;
import cn.nordador.camera.net.TaskResult;
import cn.nordador.camera.render.InstaCamCamera;
import cn.nordador.camera.render.InstaCamData;
import cn.nordador.camera.task.GetCoverListTask;
import cn.nordador.camera.utils.CharUtil;
import cn.nordador.camera.utils.Key;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.CamImageView;
import cn.nordador.camera.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 拍照首页：预览、拍照、切换摄像头、闪光灯、相册、滤镜和封面选择、设置
 */
public class CameraPreview extends Activity implements View.OnClickListener,
		TextureView.SurfaceTextureListener, InstaCamCamera.Observer {
	private static final String TAG = "CameraPreview";
	/**
	 * Request code for the gallery pick; onActivityResult ignores results carrying any other code.
	 */
	private static final int PICK_PHOTO = 1;
	private Context context;
	private InstaCamCamera mCamera;
	private TextureView textureView;
	private CamImageView cover;
	private Button flashButton, bt_choose_filter;
	private View main_filter_layout;
	private HorizontalListView filterListview, coverListview;
	private DatabaseHelper db;
	/**
	 * Rows of the cover strip. Index 0 is the no-cover placeholder, so a strip position is also a
	 * pathlist index, and the adapter's extra last tile sits at position pathlist.size().
	 */
	private ArrayList<HashMap<String, String>> pathlist;
	// 选中的滤镜和封面，-1 为未选封面
	private int filterPos = 0;
	/**
	 * Otherwise an index into pathlist of at least 1. It is sent as COVER_POSITION only when it is
	 * not -1.
	 */
	private int coverPos = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		context = this;
		// Must exist before initDesign, which writes into it.
		db = new DatabaseHelper(context);
		initDesign();

		textureView = (TextureView) findViewById(R.id.surfaceView);
		textureView.setSurfaceTextureListener(this);
		flashButton = (Button) findViewById(R.id.shan);
		bt_choose_filter = (Button) findViewById(R.id.bt_choose_filter);
		main_filter_layout = findViewById(R.id.main_filter_layout);
		filterListview = (HorizontalListView) findViewById(R.id.hlistview);
		coverListview = (HorizontalListView) findViewById(R.id.listview);
		for (int id : new int[] { R.id.take_picture, R.id.switch_cam, R.id.shan, R.id.photo,
				R.id.bt_choose_filter, R.id.set }) {
			findViewById(id).setOnClickListener(this);
		}

		// 封面层：屏幕宽，3:4，透明底
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		// Height is 4/3 of the screen width with integer division, e.g. 1080 wide gives 1440.
		int h = w * 4 / 3;
		cover = (CamImageView) findViewById(R.id.cover);
		cover.setLayoutParams(new FrameLayout.LayoutParams(w, h, Gravity.CENTER));
		cover.initiate(w, h, w, dm.density, new Handler());
		// A new ARGB_8888 bitmap starts fully transparent, so the layer shows only the pendants
		// added later over the preview.
		cover.loadOriginalPhoto(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888), false);

		mCamera = new InstaCamCamera(context);
		mCamera.setSharedData(new InstaCamData());
		// 按钮显示下一次拍照用的闪光模式（onAutoFocus 取 getNextFlashMode）
		mCamera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		flashButton.setText(mCamera.getNextFlashMode());
		mCamera.firstOpen();

		initFilter();
	}

	/**
	 * 第一次启动：把 assets 里的内置版式写进数据库（两个方法各自只执行一次）
	 */
	private void initDesign() {
		// Any failure (missing asset, bad JSON, database error) is only logged, so onCreate
		// carries on without the built-in designs.
		try {
			InputStream in = getAssets().open("design.json");
			byte[] b = new byte[in.available()];
			in.read(b);
			in.close();
			JSONObject json = new JSONObject(new String(b, "UTF-8"));
			// Both arrays are required: if getJSONArray throws on "design", the content rows are
			// skipped too.
			db.insertOne(json.getJSONArray("design"));
			db.insertAllContent(json.getJSONArray("content"));
		} catch (Exception e) {
			Log.d(TAG, "初始化版式失败" + e);
		}
	}

	/**
	 * Tiles come from Key.filterName. A tap stores the position in filterPos, which goes to
	 * EditActivity as POS, and closes the filter panel.
	 */
	private void initFilter() {
		filterListview.setAdapter(new FilterGridViewAdapter(context, Key.filterName));
		filterListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				filterPos = position;
				bt_choose_filter.setText(Key.filterName[position]);
				main_filter_layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 与 EditActivity.initCover 相同的列表：0 为无封面，最后一格进素材中心
	 */
	private void initCover() {
		// Loads the stored designs through GetCoverListTask. The callback rebuilds pathlist from
		// the cursor and installs a new adapter.
		new GetCoverListTask(db, new TaskCallback() {
			@Override
			public void taskCallback(TaskResult taskResult) {
				Cursor cur = taskResult.cursor;
				pathlist = new ArrayList<HashMap<String, String>>();
				// Placeholder for the no-cover tile. CoverlistAdapter draws position 0 from a
				// drawable, so this entry's path is never read.
				HashMap<String, String> firstMap = new HashMap<String, String>();
				firstMap.put("path", "");
				firstMap.put("id", "10101010");
				firstMap.put("name", "101010");
				pathlist.add(firstMap);
				// On an empty cursor isAfterLast is already true, so the loop is skipped and the
				// list holds only the placeholder.
				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("path", cur.getString(cur.getColumnIndex(Key.designPath)));
					map.put("id", String.valueOf(cur.getInt(cur.getColumnIndex(Key.designID))));
					map.put("name", cur.getString(cur.getColumnIndex(Key.designName)));
					pathlist.add(map);
					cur.moveToNext();
				}
				cur.close();
				coverListview.setAdapter(new CoverlistAdapter(context, pathlist));
				// Clears the flag so onResume does not rebuild the strip again until the stored
				// covers change.
				CoverlistAdapter.changed = false;
				// 序号随列表变化，已选封面作废
				coverPos = -1;
				cover.clearAll();
			}
		}).execute();
		coverListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter reports pathlist.size() + 1 items, so this position is the trailing
				// "more" tile. Coming back from the material center goes through onResume, which
				// rebuilds the strip if the covers changed.
				if (position == pathlist.size()) {
					startActivity(new Intent(context, MaterialCenterActivity.class));
					return;
				}
				// Removes the previous cover's pendants first. Position 0 stops here with nothing
				// added.
				cover.clearAll();
				cover.clearlist();
				if (position == 0) {
					coverPos = -1;
				} else {
					coverPos = position;
					// The row's design id selects the sticker and text pendants stored for that
					// cover.
					String designid = pathlist.get(position).get("id");
					cover.addPendantStrick(db.GetOneDesignStrick(designid));
					cover.addPendant(db.GetOneDesignText(designid), getResources().getDisplayMetrics());
					cover.lostAll();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_picture:
			// Results come back through this activity's Observer callbacks, chiefly
			// onPictureTaken.
			mCamera.takePicture(this);
			break;
		case R.id.switch_cam:
			mCamera.setCameraFront(!mCamera.isCameraFront());
			break;
		case R.id.shan:
			// Applies the mode the button was showing, then shows the one after it. This keeps the
			// label one step ahead of the active mode.
			mCamera.setFlashMode(mCamera.getNextFlashMode());
			flashButton.setText(mCamera.getNextFlashMode());
			break;
		case R.id.photo:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PHOTO);
			break;
		case R.id.bt_choose_filter:
			main_filter_layout.setVisibility(main_filter_layout.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
			break;
		case R.id.set:
			Intent intent = new Intent(context, SettingActivity.class);
			intent.putExtra(Key.From, Key.FromCamera);
			startActivity(intent);
			// SettingActivity is told it came from the camera, and finishing removes this screen
			// from the back stack.
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without data do nothing.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			new File("/sdcard/CoverCam").mkdirs();
			InputStream in = getContentResolver().openInputStream(data.getData());
			// The picked content is copied byte for byte to the path of
			// CharUtil.IMAGE_FILE_LOCATION. The editor intent below carries only Key.FromPhoto,
			// with no path, filter or cover.
			OutputStream out = new FileOutputStream(Uri.parse(CharUtil.IMAGE_FILE_LOCATION).getPath());
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			// On any read or write error the editor is not opened.
			Toast.makeText(context, "读取图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, EditActivity.class);
		intent.putExtra(CharUtil.PHOTO_SOURCES, Key.FromPhoto);
		startActivity(intent);
	}

	@Override
	public void onAutoFocus(boolean success) {
	}

	@Override
	public void onShutter() {
	}

	@Override
	public void onPictureTaken(byte[] data) {
		new File("/sdcard/CoverCam").mkdirs();
		// Names the file after the current time in milliseconds, e.g. CoverCam_<millis>.jpg in
		// /sdcard/CoverCam.
		String path = "/sdcard/CoverCam/CoverCam_" + System.currentTimeMillis() + ".jpg";
		Util.getFileFromBytes(data, path);
		Intent intent = new Intent(context, EditActivity.class);
		intent.putExtra(CharUtil.PHOTO_SOURCES, Key.FromTake);
		intent.putExtra(CharUtil.PHOTO_PATH, path);
		intent.putExtra(CharUtil.IS_CAMERA_FACING_FRONT, mCamera.isCameraFront());
		intent.putExtra(CharUtil.POS, filterPos);
		// The extra is omitted when no cover is chosen, rather than sent as -1.
		if (coverPos != -1) {
			intent.putExtra(CharUtil.COVER_POSITION, coverPos);
		}
		startActivity(intent);
	}

	// 有预览画面时交给摄像头（摄像头切换时沿用它）
	private void startPreview(SurfaceTexture surface) {
		// Called from both the texture callback and onResume. Whichever runs first finds the other
		// half missing and does nothing.
		if (surface != null && mCamera.getCamera() != null) {
			try {
				mCamera.setPreviewTexture(surface);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.d(TAG, "预览失败" + e);
			}
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		startPreview(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the camera only if it is gone. On the first resume after onCreate's firstOpen it
		// is skipped.
		if (mCamera.getCamera() == null) {
			mCamera.onResume();
			// getSurfaceTexture is null until the texture is available, in which case
			// onSurfaceTextureAvailable starts the preview instead.
			startPreview(textureView.getSurfaceTexture());
		}
		// Builds the strip on first resume, or again after CoverlistAdapter.changed was set
		// elsewhere.
		if (coverListview.getAdapter() == null || CoverlistAdapter.changed) {
			initCover();
		}
	}

	@Override
	protected void onPause() {
		// The camera is handed off before the activity finishes pausing.
		mCamera.onPause();
		super.onPause();
	}
}
