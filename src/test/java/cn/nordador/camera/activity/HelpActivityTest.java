/*
 * Drives the help screen's five-page pager with hand-built touch events under Robolectric and
 * checks that the scroll offset, the row of page dots and the start button follow the page shown.
 * swipe sends a down, four evenly spaced moves and an up, then advances the main looper a second
 * so the pager's snap finishes before assertOnPage reads the pager and each dot. Other tests cover
 * a slow drag and closing through the help button or the back key.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.nordador.camera.R;
import cn.nordador.camera.view.HorizontalPager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	/**
	 * Listed in page order, so entry i must be the selected dot exactly when page i is shown.
	 */
	private static final int[] DOTS = { R.id.welcom_dian1, R.id.welcom_dian2, R.id.welcom_dian3,
			R.id.welcom_dian4, R.id.welcom_dian5 };

	/** a quick horizontal swipe across the pager, then the snap runs out */
	private static void swipe(HorizontalPager pager, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
		// Moves land at quarter steps 10 ms apart: a swipe from 900 to 200 passes 725, 550, 375
		// and 200, a fast fling.
		for (int i = 1; i <= 4; i++) {
			float x = fromX + (toX - fromX) * i / 4;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 500, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 500, 0));
		// Advancing the looper clock a full second lets every queued scroll frame run, so the
		// offset checked next is the settled one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void assertOnPage(HelpActivity a, int page) {
		HorizontalPager pager = a.findViewById(R.id.help_pager);
		// Pages are expected 1080 px apart, the test screen's width, so page 3 sits at scroll
		// 3240.
		assertEquals(page * 1080, pager.getScrollX());
		for (int i = 0; i < DOTS.length; i++) {
			ImageView dot = a.findViewById(DOTS[i]);
			// The shadow tells which resource the drawable was made from, which is how selected
			// and normal dots are told apart.
			assertEquals("dot " + i + " on page " + page,
					i == page ? R.drawable.dian_selected : R.drawable.dian_normal,
					shadowOf(dot.getDrawable()).getCreatedFromResId());
		}
		// The start button is visible only on the last page, index 4.
		assertEquals(page == 4 ? View.VISIBLE : View.INVISIBLE, a.findViewById(R.id.start_btn).getVisibility());
	}

	@Test
	public void dotsAndStartButtonFollowTheFivePages() {
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		HorizontalPager pager = a.findViewById(R.id.help_pager);
		assertEquals(5, pager.getChildCount());
		assertOnPage(a, 0);
		for (int page = 1; page <= 4; page++) {
			swipe(pager, 900, 200);
			assertOnPage(a, page);
		}
		// A further swipe left on the last page must stay on page 4.
		swipe(pager, 900, 200);
		assertOnPage(a, 4);
		swipe(pager, 200, 900);
		assertOnPage(a, 3);
		// Back on page 4 so the start button is visible before it is clicked.
		swipe(pager, 900, 200);
		a.findViewById(R.id.start_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aSlowDragSettlesOnTheNearestPage() {
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		HorizontalPager pager = a.findViewById(R.id.help_pager);
		long t = SystemClock.uptimeMillis();
		// A 300 px drag over 1.5 s is slow and under half of a 1080 px page, so the pager must
		// snap back to page 0.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 900, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 700, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 600, 500, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 600, 500, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertOnPage(a, 0);
	}

	@Test
	public void helpButtonAndBackCloseWithTheSlideOut() {
		HelpActivity a = Robolectric.setupActivity(HelpActivity.class);
		a.findViewById(R.id.help_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals(R.anim.anim_right_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());

		HelpActivity b = Robolectric.setupActivity(HelpActivity.class);
		// Only a key-down is sent; it alone must close the screen.
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		assertEquals(R.anim.anim_right_out, shadowOf(b).getPendingTransitionExitAnimationResourceId());
	}
}
