/*
 * Shows an about screen whose rows each start one action: an update check through the Xiaomi
 * update agent, opening the app's store page, following a Sina Weibo account through ShareSDK, or
 * toasting the current version. onCreate wires the rows to onClick, which picks the action by view
 * id. Follow results arrive in ShareSDK listener callbacks, which pass a message code to
 * handleMessage, and the success or failure toast is raised there. Back and the close path share
 * over(), and the lifecycle methods pair Umeng page tracking with pause and resume and stop
 * ShareSDK on destroy.
 */
package cn.nordador.camera.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.nordador.camera.R;
import cn.nordador.camera.utils.Util;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.util.HashMap;

public class AboutActivity extends Activity implements Handler.Callback, View.OnClickListener {

	public static final String TAG = "AboutActivity";
	/**
	 * Account id passed to followFriend when the follow row is tapped.
	 */
	public static final String SINAWEIBO_UID = "1000000001";
	private Context context;
	// 版本检查
	private LinearLayout about_checkUp;
	// 打分
	private LinearLayout about_grade;
	// 关注我们
	private LinearLayout about_attention;
	// 当前版本
	private LinearLayout about_version;
	// 当前版本
	private TextView text_version;
	private String json = "";
	private String msg_error = "";

	/**
	 * Message codes posted through UIHandler by the follow listener and matched in handleMessage,
	 * so the two values must stay distinct.
	 */
	private final int MSG_ADD_SUCCESS = 1;
	private final int MSG_ADD_FAILURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, which is why the no-title
		// and fullscreen setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.about);
		context = AboutActivity.this;

		init();
	}

	private void init() {
		about_checkUp = (LinearLayout) findViewById(R.id.about_checkUp);
		about_grade = (LinearLayout) findViewById(R.id.about_grade);
		about_attention = (LinearLayout) findViewById(R.id.about_attention);
		about_version = (LinearLayout) findViewById(R.id.about_version);
		text_version = (TextView) findViewById(R.id.text_version);

		// The label is the version string from Util with V in front; the same call feeds the
		// version toast in onClick.
		text_version.setText("V" + Util.getVersion(context));

		about_checkUp.setOnClickListener(this);
		about_grade.setOnClickListener(this);
		about_attention.setOnClickListener(this);
		about_version.setOnClickListener(this);
	}
	

	/***
	 * 新浪微博关注
	 */
	private void FollowMe() {

		// ShareSDK is initialised on each tap of the follow row and stopped only in onDestroy.
		ShareSDK.initSDK(context);

		// 用户Id
		String uid = SINAWEIBO_UID;
		Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// The listener is attached before followFriend so that the result callbacks reach it.
		weibo.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				Util.showLog(TAG, "关注失败：" + action + throwable);
				// No toast is shown here; the code only posts a message code, and handleMessage on
				// this activity turns it into the toast.
				UIHandler.sendEmptyMessage(MSG_ADD_FAILURE,
						AboutActivity.this);
				// 失败
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				Util.showLog(TAG, "关注成功：" + action + result);
				UIHandler.sendEmptyMessage(MSG_ADD_SUCCESS,
						AboutActivity.this);
				// 成功
			}

			@Override
			public void onCancel(Platform platform, int action) {
				// Cancel posts no message, so the user gets no toast for it.
				Util.showLog(TAG, "取消：");
				// 取消
			}
		});
		weibo.followFriend(uid);

	}

	/**
	 * 关闭页面并播放退出动画
	 * 
	 * @param v
	 */
	public void over(View v) {
		finish();
		// Called after finish so the right-slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		switch (ID) {
		case R.id.about_checkUp:
			// 版本检查
			checkForUpdate();
			break;
		case R.id.about_grade:
			// 打分
			gradeMyApp();
			break;
		case R.id.about_attention:
			// 关注我们
			FollowMe();
			break;
			
		case R.id.about_version:
			// 显示当前版本
			String ver = Util.getVersion(context);
			Toast.makeText(context, "当前版本为：" + ver, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
	

	/**
	 * 小米检查更新功能
	 */
	private void checkForUpdate() {

		if (Util.isNetworkAvailable(context)) {
			Toast.makeText(context, "正在查询，请稍后...",
					Toast.LENGTH_LONG).show();
			// Lets the check run over mobile data as well; case 2 below reports the Wi-Fi-only
			// state.
			XiaomiUpdateAgent.setCheckUpdateOnlyWifi(false);
			// 自动弹出更新提示
			XiaomiUpdateAgent.setUpdateAutoPopup(true);
			XiaomiUpdateAgent
					.setUpdateListener(new XiaomiUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							Log.d(TAG, "updateStatus=="
									+ updateStatus);
							switch (updateStatus) {
							// An available update is only logged here; prompting the user is left
							// to the auto-popup setting enabled above.
							case 0: // 有更新
								Log.d(TAG,
										"有更新："
												+ updateInfo.versionName
												+ ":"
												+ updateInfo.path
												+ ":"
												+ updateInfo.updateLog
												+ ":"
												+ updateInfo.versionCode);
								break;
							case 1: // 没有更新
								Toast.makeText(context, "您的版本是最新的",
										Toast.LENGTH_SHORT).show();
								break;
							case 2: // 设置了只在WiFi下更新
								Toast.makeText(context,
										"设置了只在WiFi下更新",
										Toast.LENGTH_SHORT).show();
								break;
							case 3: // 没有网络
								Toast.makeText(context, "没有网络",
										Toast.LENGTH_SHORT).show();
								break;
							case 4: // 与服务器通讯失败
								Toast.makeText(context,
										"与服务器通讯失败，请稍后再试",
										Toast.LENGTH_SHORT).show();
								break;
							case 5: // 获取本地安装应用信息失败
								Toast.makeText(context, "获取本地安装应用信息失败",
										Toast.LENGTH_SHORT).show();
								break;
							}
						}
					});
			// The Wi-Fi, auto-popup and listener settings are applied before the check starts.
			XiaomiUpdateAgent.update(context);
		} else {
			Toast.makeText(context, "没有网络", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 去应用市场评分
	 */
	private void gradeMyApp() {
		Uri uri = Uri.parse("market://details?id="
				+ getPackageName());
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reached when no installed app handles the market scheme; the toast takes the place
			// of the exception that startActivity would otherwise throw.
			Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// over ignores its view argument, so null is enough here; returning true stops the
			// default Back handling, which would finish without the custom animation.
			over(null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_ADD_SUCCESS:
			Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT).show();
			break;

		case MSG_ADD_FAILURE:
			Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// [umeng]onPause
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// [umeng]onResume
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Stops ShareSDK before the activity is torn down; this runs whether or not the follow
		// action ever initialised it.
		ShareSDK.stopSDK(context);
		super.onDestroy();
	}

}
