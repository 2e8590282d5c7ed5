/*
 * Checks the settings screen as the editor opens it, with the "intentfrom" extra set to
 * EditActivity. Each row must start its target screen with the left-in enter animation, and back
 * must finish with the top-out exit and start nothing else, even once the lifecycle has run to
 * destroy.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import cn.nordador.camera.R;

import com.umeng.fb.ConversationActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static ActivityController<SettingActivity> fromEditor() {
		Intent intent = new Intent().putExtra("intentfrom", "EditActivity");
		return Robolectric.buildActivity(SettingActivity.class, intent).setup();
	}

	/**
	 * Finds the view by its visible text anywhere in the window and requires exactly one match, so
	 * a missing or repeated label fails here with the text as the message.
	 */
	private static void click(SettingActivity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	private static void assertOpens(SettingActivity a, Class<?> screen) {
		ShadowActivity shadow = shadowOf(a);
		// getNextStartedActivity takes the intent off the shadow's queue, so each call checks only
		// the screen started by the latest click.
		assertEquals(screen.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.anim_left_in, shadow.getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void rowsOpenMaterialAboutHelpAndFeedback() {
		SettingActivity a = fromEditor().get();
		((View) a.findViewById(R.id.iv_new).getParent()).performClick();
		assertOpens(a, MaterialCenterActivity.class);
		click(a, "关于我们");
		assertOpens(a, AboutActivity.class);
		click(a, "使用帮助");
		assertOpens(a, HelpActivity.class);
		click(a, "意见反馈");
		assertOpens(a, ConversationActivity.class);
	}

	@Test
	public void backClosesWithItsAnimationAndOpenedFromTheEditorReturnsThere() {
		ActivityController<SettingActivity> c = fromEditor();
		SettingActivity a = c.get();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(R.anim.anim_top_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
		// Pausing, stopping and destroying runs the rest of the lifecycle, so anything started
		// during teardown would also show up in the check below.
		c.pause().stop().destroy();
		// the editor is still below: the camera screen is not opened
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
