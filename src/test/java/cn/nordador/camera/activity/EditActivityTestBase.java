package cn.nordador.camera.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import org.robolectric.RuntimeEnvironment;

import cn.nordador.camera.R;
import cn.nordador.camera.utils.CharUtil;
import cn.nordador.camera.utils.Key;
import cn.nordador.camera.view.HorizontalListView;
import cn.nordador.camera.view.MyEditImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the editor tests share: opening a photo, user gestures, and reading what the editor shows. */
abstract class EditActivityTestBase {
	protected ActivityController<EditActivity> controller;
	protected EditActivity edit;

	/** Idles the main looper (frames included) until done holds; AsyncTasks run on real threads. */
	protected static void idleUntil(BooleanSupplier done) {
		// The wait is bounded at 30 s of real time, so a condition that never holds fails the test
		// instead of hanging it.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Each 20 ms step advances the looper clock so posted delays and frames run; the sleep
			// gives background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** An album picture of vertical stripes (so blur and filters have pixels to change). */
	protected static void writeAlbumPicture() throws Exception {
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		b.eraseColor(Color.rgb(150, 120, 90));
		// Stripes 20 px wide every 40 px: twenty dark bands on the light base.
		for (int x = 0; x < 800; x += 40) {
			c.save();
			c.clipRect(x, 0, x + 20, 600);
			c.drawColor(Color.rgb(60, 90, 120));
			c.restore();
		}
		File f = new File("/sdcard/CoverCam/temppic.jpg");
		// The directory may not exist yet, and FileOutputStream does not create it.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
	}

	/** Opens the editor as the camera screen does for an album picture, and waits until it is ready. */
	protected EditActivity openAlbumPicture() throws Exception {
		writeAlbumPicture();
		return open(new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
				.putExtra(CharUtil.PHOTO_SOURCES, Key.FromPhoto));
	}

	protected EditActivity open(Intent intent) {
		controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
		edit = controller.get();
		View content = edit.findViewById(R.id.show_content);
		// Both are needed: shown() and tap coordinates rely on a non-zero view width.
		idleUntil(() -> content.getVisibility() == View.VISIBLE && image().getWidth() > 0);
		// ByteTask (the filter's data) follows the image
		settle();
		return edit;
	}

	/** Lets queued AsyncTasks and messages finish. */
	protected static void settle() {
		// Half a second of real time, with the looper idled in 20 ms steps throughout.
		long end = System.currentTimeMillis() + 500;
		idleUntil(() -> System.currentTimeMillis() > end);
	}

	protected MyEditImageView image() {
		return edit.findViewById(R.id.edit_image);
	}

	/** What the photo view draws now, the pendant being edited included. */
	protected Bitmap shown() {
		MyEditImageView v = image();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	protected static MotionEvent event(long down, int action, float x, float y) {
		// The down time stays fixed for a gesture while the event time is now; metaState is 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** A finger down and up at (x, y) of the view. */
	protected static void tap(View v, float x, float y) {
		long down = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y));
		v.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, y));
		settle();
	}

	protected void tap(int id) {
		tapInWindow(edit, id);
	}

	/** A tap on the view's centre through the window, so a word drawn over a button must let it pass. */
	protected static void tapInWindow(Activity a, int id) {
		View v = a.findViewById(id);
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre in window coordinates goes through the decor view, so whatever lies on top
		// receives the touch, as a finger would.
		tap(a.getWindow().getDecorView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
	}

	protected void click(int id) {
		// performClick skips hit-testing, unlike tap(int), so overlapping views cannot block it.
		edit.findViewById(id).performClick();
		settle();
	}

	/** Taps item position of a row or grid; a row is scrolled to bring it into view first. */
	protected static void tapItem(AdapterView<?> list, int position) {
		if (list instanceof HorizontalListView) {
			list.setSelection(position);
			settle();
		}
		// Children are indexed from the first visible position, not from position 0.
		View item = list.getChildAt(position - list.getFirstVisiblePosition());
		// Subtracting the scroll turns the child's layout position into the list's touch
		// coordinates.
		tap(list, item.getLeft() - list.getScrollX() + item.getWidth() / 2f,
				item.getTop() - list.getScrollY() + item.getHeight() / 2f);
	}

	/** Drags a seek bar's thumb to fraction of its track and lets go. */
	protected static void slide(View bar, float fraction) {
		// The track is the width less both paddings; e.g. width 500, paddings 20, fraction 0.8
		// give x = 20 + 0.8 × 460 = 388.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long down = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f));
		bar.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f));
		settle();
	}

	protected static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Compares each colour channel separately; alpha is ignored.
	 */
	protected static boolean near(int c1, int c2, int tolerance) {
		return Math.abs(Color.red(c1) - Color.red(c2)) <= tolerance
				&& Math.abs(Color.green(c1) - Color.green(c2)) <= tolerance
				&& Math.abs(Color.blue(c1) - Color.blue(c2)) <= tolerance;
	}
}
