/*
 * Runs a five-page swipe-through help screen. init sizes the HorizontalPager to the display width,
 * hooks up the two buttons and calls paperData, which binds the five indicator dots and registers
 * a scroll listener. Each time a scroll settles, the listener highlights the dot for the current
 * page and shows the start button only on the last page. The help button and Back both close
 * through finishActivity with a slide-out animation, while the start button finishes without
 * overriding the transition. Pause and resume report page timing to Umeng.
 */
package cn.nordador.camera.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.nordador.camera.R;
import cn.nordador.camera.view.HorizontalPager;

import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "HelpActivity";
	private Context context;
	private HorizontalPager help_pager = null;
	private Button help_btn, start_btn;
	private ImageView welcom_dian1, welcom_dian2, welcom_dian3, welcom_dian4,
			welcom_dian5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 没有标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.help);

		init();
	}

	private void init() {
		context = HelpActivity.this;
		help_pager = (HorizontalPager) findViewById(R.id.help_pager);

		// 获取窗口管理器
		WindowManager manager = getWindowManager();
		// 设置分页宽度
		help_pager.fixedPageWidth = manager.getDefaultDisplay().getWidth();

		help_btn = (Button) findViewById(R.id.help_btn);
		start_btn = (Button) findViewById(R.id.start_btn);

		help_btn.setOnClickListener(this);
		start_btn.setOnClickListener(this);

		// paperData's listener uses start_btn, so it has to run after the buttons are looked up
		// above.
		paperData();
	}

	@Override
	public void onClick(View v) {
		int ID = v.getId();
		switch (ID) {
		case R.id.help_btn:
			// 返回
			finishActivity();
			break;
		case R.id.start_btn:
			// 进入主页
			this.finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 此方法重写了 onKeyDown方法，控制系统Back键的事件
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the animated close in finishActivity replaces the
			// default finish.
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void paperData() {

		// 底部小圆点
		welcom_dian1 = (ImageView) findViewById(R.id.welcom_dian1);
		welcom_dian2 = (ImageView) findViewById(R.id.welcom_dian2);
		welcom_dian3 = (ImageView) findViewById(R.id.welcom_dian3);
		welcom_dian4 = (ImageView) findViewById(R.id.welcom_dian4);
		welcom_dian5 = (ImageView) findViewById(R.id.welcom_dian5);

		// 设置默认选中的页数从0开始
		help_pager.setCurrentPage(0);

		help_pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {

			@Override
			public void onViewScrollFinished(int currentPage) {
				// Each case selects exactly one of the five dots and resets the other four; a page
				// index outside 0 to 4 falls to default and leaves the dots and the button as they
				// were.
				switch (currentPage) {
				case 0:
					welcom_dian1
							.setImageResource(R.drawable.dian_selected);
					welcom_dian2
							.setImageResource(R.drawable.dian_normal);
					welcom_dian3
							.setImageResource(R.drawable.dian_normal);
					welcom_dian4
							.setImageResource(R.drawable.dian_normal);
					welcom_dian5
							.setImageResource(R.drawable.dian_normal);
					start_btn.setVisibility(View.INVISIBLE);
					break;
				case 1:
					welcom_dian1
							.setImageResource(R.drawable.dian_normal);
					welcom_dian2
							.setImageResource(R.drawable.dian_selected);
					welcom_dian3
							.setImageResource(R.drawable.dian_normal);
					welcom_dian4
							.setImageResource(R.drawable.dian_normal);
					welcom_dian5
							.setImageResource(R.drawable.dian_normal);
					start_btn.setVisibility(View.INVISIBLE);
					break;
				case 2:
					welcom_dian1
							.setImageResource(R.drawable.dian_normal);
					welcom_dian2
							.setImageResource(R.drawable.dian_normal);
					welcom_dian3
							.setImageResource(R.drawable.dian_selected);
					welcom_dian4
							.setImageResource(R.drawable.dian_normal);
					welcom_dian5
							.setImageResource(R.drawable.dian_normal);
					start_btn.setVisibility(View.INVISIBLE);
					break;
				case 3:
					welcom_dian1
							.setImageResource(R.drawable.dian_normal);
					welcom_dian2
							.setImageResource(R.drawable.dian_normal);
					welcom_dian3
							.setImageResource(R.drawable.dian_normal);
					welcom_dian4
							.setImageResource(R.drawable.dian_selected);
					welcom_dian5
							.setImageResource(R.drawable.dian_normal);
					start_btn.setVisibility(View.INVISIBLE);
					break;
				case 4:
					welcom_dian1
							.setImageResource(R.drawable.dian_normal);
					welcom_dian2
							.setImageResource(R.drawable.dian_normal);
					welcom_dian3
							.setImageResource(R.drawable.dian_normal);
					welcom_dian4
							.setImageResource(R.drawable.dian_normal);
					welcom_dian5
							.setImageResource(R.drawable.dian_selected);
					// Only the last page reveals the start button; every earlier page hides it
					// again, so swiping back from page 4 removes it.
					start_btn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			}

			// Raw drag and release events are not needed; only the settled page matters.
			@Override
			public void onUp(int scrollx, boolean fling) {
			}

			@Override
			public void onScroll(int scrollX) {
			}
		});

	}

	/**
	 * 点击按钮或Back键，关闭页面
	 */
	public void finishActivity() {
		finish();
		// 在finish()后调用退出动画
		overridePendingTransition(R.anim.anim_right_in,
				R.anim.anim_right_out);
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

}
