/*
 * Robolectric tests for the editor's cover strip, saving and sharing, and closing. Each test opens
 * an album picture through the base class; coverStrip first starts the camera screen so the
 * designs exist, then opens the cover strip and waits for its five tiles. started waits for the
 * next started activity and returns its class name, and difference measures how far a saved JPEG
 * drifts from the shown bitmap.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;

import cn.nordador.camera.R;
import cn.nordador.camera.bean.Pic;
import cn.nordador.camera.utils.Util;
import cn.nordador.camera.view.HorizontalListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Editor: covers, save and share, close. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityCoverSaveCloseTest extends EditActivityTestBase {

	/** From the camera screen (its first start stores the built-in designs) to the editor's cover strip. */
	private HorizontalListView coverStrip() throws Exception {
		// Without this start the strip would hold no designs and the wait for five children would
		// time out.
		Robolectric.buildActivity(CameraPreview.class).setup();
		openAlbumPicture();
		tap(R.id.bt_cover);
		HorizontalListView strip = edit.findViewById(R.id.hs_listview);
		// "no cover", three designs, "more"
		idleUntil(() -> strip.getChildCount() == 5);
		return strip;
	}

	private String started() {
		// peek leaves the intent in place so the get below still returns it.
		idleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null);
		return shadowOf(edit).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void coverTilesLoadADesignClearItAndOpenMore() throws Exception {
		HorizontalListView strip = coverStrip();
		Bitmap photo = shown();
		// newest first: 160 "Travel", one sticker and one text
		tapItem(strip, 1);
		// Loading the design happens asynchronously, so the test waits until the image reports
		// design id 1.
		idleUntil(() -> image().getPidNumber() == 1);
		assertFalse(photo.sameAs(shown()));
		tapItem(strip, 0);
		assertEquals(-1, image().getPidNumber());
		// Clearing the cover brings back exactly the original pixels, not just a similar picture.
		assertTrue(photo.sameAs(shown()));
		tapItem(strip, 4);
		assertEquals(MaterialCenterActivity.class.getName(), started());
	}

	/**
	 * Mean absolute difference per colour channel, sampling every fourth pixel in both directions;
	 * b must be at least as large as a. For a 400 by 300 image that is 100 by 75 = 7500 samples
	 * and 22500 channel values, so a result of 3 means an average gap of 3 levels.
	 */
	private static double difference(Bitmap a, Bitmap b) {
		long sum = 0;
		for (int y = 0; y < a.getHeight(); y += 4) {
			for (int x = 0; x < a.getWidth(); x += 4) {
				int p = a.getPixel(x, y), q = b.getPixel(x, y);
				sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
						+ Math.abs(Color.blue(p) - Color.blue(q));
			}
		}
		return sum / (a.getWidth() / 4.0 * a.getHeight() / 4.0 * 3);
	}

	@Test
	public void saveWritesTheEditedPictureAndOpensShare() throws Exception {
		tapItem(coverStrip(), 1);
		idleUntil(() -> image().getPidNumber() == 1);
		Bitmap edited = shown();
		long start = System.currentTimeMillis();
		// Apply saves the edited picture and starts the share screen.
		click(R.id.bt_apply);

		Intent share = shadowOf(edit).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The theme extra joins the design id and name with a dash.
		assertEquals("160-Travel", share.getStringExtra("theme"));
		String path = share.getStringExtra("bitmap");
		assertTrue(path, path.matches("sdcard/CoverCam/CoverCam_\\d+\\.jpg"));
		// The digits in the file name are a millisecond timestamp, no earlier than the click.
		assertTrue(Long.parseLong(path.replaceAll("\\D", "")) >= start);
		// The path has no leading slash, so one is added before decoding.
		Bitmap saved = BitmapFactory.decodeFile(new File("/" + path).getPath());
		assertEquals(edited.getWidth(), saved.getWidth());
		// JPEG saving shifts pixels slightly, so a small average difference is accepted instead of
		// sameAs.
		assertTrue(difference(edited, saved) < 3);
		assertNotNull(Pic.bitmap);
		// the gallery is told of the new file
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///" + path, scan.getDataString());

		// the share screen opens; its "continue" closes the editor through the finish broadcast
		ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		assertFalse(shareScreen.isFinishing());
		shareScreen.findViewById(R.id.share_continue).performClick();
		settle();
		// settle lets the finish broadcast reach the editor before the check.
		assertTrue(edit.isFinishing());
	}

	@Test
	public void saveIntoAMissingFolderReportsFailure() {
		// A folder that does not exist makes the save return false instead of throwing.
		assertFalse(Util.saveMyBitmap("no_such_folder/photo", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void closeAsksForASecondPressAndReturnsToTheCamera() throws Exception {
		openAlbumPicture();
		tap(R.id.edit_set);
		Intent settings = shadowOf(edit).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

		// The first back press only warns with a toast; the editor stays open until the close
		// button is clicked.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次关闭按钮退出编辑", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		click(R.id.bt_finish);
		assertTrue(edit.isFinishing());
		Intent back = shadowOf(edit).getNextStartedActivity();
		assertEquals(CameraPreview.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP makes the camera screen return to the top of the stack instead of a second
		// copy being added.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
