/*
 * Tests the share screen as the editor's save opens it. openShare puts the picture in the static
 * Pic.bitmap, passes the saved path and theme as extras, builds the activity and idles the main
 * looper so posted work finishes. Tests check how the picture is fitted, that all seven platform
 * buttons answer with the success toast and leave the saved file, that back and continue close the
 * screen, and that an entry with no new picture times out.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import cn.nordador.camera.R;
import cn.nordador.camera.bean.Pic;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	/**
	 * The seven platform buttons, tapped in this order by everyPlatformSharesTheSavedPicture.
	 */
	private static final int[] PLATFORMS = { R.id.ib_sina, R.id.ib_tengx, R.id.ib_wechat,
			R.id.ib_circle, R.id.ib_qzone, R.id.ib_douban, R.id.ib_renren };

	/** the share screen as the editor's save opens it: the picture in Pic.bitmap, its path and theme */
	private static ShareActivity openShare(Bitmap picture) {
		// Pic.bitmap is static and shared across activities; anEntryWithoutANewPictureTimesOut
		// depends on what the first entry leaves in it.
		Pic.bitmap = picture;
		Bundle bundle = new Bundle();
		bundle.putString("bitmap", "sdcard/CoverCam/CoverCam_1.jpg");
		bundle.putString("theme", "default");
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtras(bundle))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Bitmap picture() {
		Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		// A single flat colour, so any pixel of the shown bitmap can be compared.
		b.eraseColor(Color.rgb(30, 140, 90));
		return b;
	}

	@Test
	public void showsThePictureFittedIntoTheFrame() {
		ShareActivity a = openShare(picture());
		ImageView image = a.findViewById(R.id.share_image);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The drawable keeps the picture at its own width; only the view is sized to fit.
		assertEquals(600, shown.getWidth());
		assertEquals(Color.rgb(30, 140, 90), shown.getPixel(300, 400));
		// screen width 1080 less 40dp, at the picture's 3:4
		assertEquals(960, image.getWidth());
		assertEquals(1280, image.getHeight());
	}

	@Test
	public void everyPlatformSharesTheSavedPicture() {
		// Removed first so the final isFile check proves the screen wrote the file during sharing.
		File saved = new File("/sdcard/CoverCam/CoverByCamera.jpg");
		saved.delete();
		ShareActivity a = openShare(picture());
		for (int id : PLATFORMS) {
			// The toast count before each tap lets the loop below wait for a new toast instead of
			// an old one.
			int before = ShadowToast.shownToastCount();
			// Tapped through the window's decor view, so the touch reaches the button by
			// hit-testing as a finger would.
			EditActivityTestBase.tapInWindow(a, id);
			long end = System.currentTimeMillis() + 10000;
			// Sharing answers off the main thread: the loop idles the looper and yields to other
			// threads until a toast appears, failing after 10 s with the button's resource name.
			while (ShadowToast.shownToastCount() == before) {
				if (System.currentTimeMillis() > end) {
					fail("no answer for " + a.getResources().getResourceEntryName(id));
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.yield();
			}
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(saved.isFile());
	}

	@Test
	public void backCloses() {
		ShareActivity a = openShare(picture());
		a.findViewById(R.id.share_back).performClick();
		assertTrue(a.isFinishing());
		assertEquals(R.anim.anim_top_out, shadowOf(a).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void continueClosesTheEditorAndReturnsToTheCamera() {
		ShareActivity a = openShare(picture());
		a.findViewById(R.id.share_continue).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// The finish action must be the first broadcast the app sends.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("cn.nordador.camera.finish", broadcast.getAction());
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraPreview.class.getName(), camera.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TOP makes Android finish any activities above an existing camera
		// screen instead of stacking a new one.
		assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutAPictureContinueAndBackStillClose() {
		// Neither a "bitmap" path extra nor a new Pic.bitmap is given here, yet both buttons must
		// still finish.
		Intent noPath = new Intent().putExtra("theme", "default");
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class, noPath).setup().get();
		a.findViewById(R.id.share_continue).performClick();
		assertTrue(a.isFinishing());
		ShareActivity b = Robolectric.buildActivity(ShareActivity.class, noPath).setup().get();
		b.findViewById(R.id.share_back).performClick();
		assertTrue(b.isFinishing());
	}

	@Test
	public void anEntryWithoutANewPictureTimesOut() {
		openShare(picture());
		// entered again: the first entry used up the picture
		ShareActivity a = openShare(Pic.bitmap);
		assertEquals("超时", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}
}
