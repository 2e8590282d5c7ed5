package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Umeng's feedback screen (com.umeng.fb.ConversationActivity). Feedback goes to
 * Umeng's service, which is not here: the screen says so.
 */
public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("意见反馈需要友盟反馈服务，当前不可用");
		setContentView(text);
	}
}
