/*
 * Robolectric tests for the camera screen: the seeded cover strip, the camera's lifecycle,
 * shooting into EditActivity with the right extras, filter and cover choices, album import, flash
 * cycling and the settings round trip. startCamera waits until the cover adapter exists, shoot
 * clicks the shutter, and nextStarted waits for the resulting intent. camera reads the private
 * camera through reflection so its shadow can be queried, and editorShowing launches the editor
 * and waits for its centre pixel. The shared editor field and the idleUntil, tap, slide and centre
 * helpers come from EditActivityTestBase.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.text.TextPaint;
import android.widget.Button;
import android.widget.ImageView;

import cn.nordador.camera.R;
import cn.nordador.camera.adapter.CoverlistAdapter;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.render.InstaCamCamera;
import cn.nordador.camera.utils.CharUtil;
import cn.nordador.camera.utils.CropUtil;
import cn.nordador.camera.utils.Key;
import cn.nordador.camera.view.CamImageView;
import cn.nordador.camera.view.HorizontalListView;
import cn.nordador.camera.view.MyEditImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest extends EditActivityTestBase {

	/**
	 * setup() runs create, start and resume; the cover adapter is attached later, so every test
	 * that counts or clicks covers relies on this wait.
	 */
	private static ActivityController<CameraPreview> startCamera() {
		ActivityController<CameraPreview> c = Robolectric.buildActivity(CameraPreview.class).setup();
		HorizontalListView covers = c.get().findViewById(R.id.listview);
		idleUntil(() -> covers.getAdapter() != null);
		return c;
	}

	private static Intent nextStarted(Activity a) {
		// peek does not consume the intent, so the wait leaves it for the get that follows.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent shoot(Activity a) {
		a.findViewById(R.id.take_picture).performClick();
		return nextStarted(a);
	}

	private static Camera camera(CameraPreview a) throws Exception {
		// Reads mCamera at call time, so calling again after resume returns the camera that was
		// reopened, not the released one.
		Field f = CameraPreview.class.getDeclaredField("mCamera");
		f.setAccessible(true);
		return ((InstaCamCamera) f.get(a)).getCamera();
	}

	/** Opens the editor with the intent and waits until the centre of its image passes the test. */
	private static EditActivity editorShowing(Intent intent, IntPredicate centre) {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		ImageView image = edit.findViewById(R.id.edit_image);
		idleUntil(() -> {
			// Until the image holds a BitmapDrawable there is no pixel to test.
			if (!(image.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
			// A bitmap one pixel wide or narrower is not accepted; the centre pixel is at
			// (width/2, height/2).
			return b.getWidth() > 1 && centre.test(b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
		});
		return edit;
	}

	@Test
	public void firstStartSeedsTheBuiltInDesigns() {
		CameraPreview a = startCamera().get();
		HorizontalListView covers = a.findViewById(R.id.listview);
		// "no cover", three designs, "more"
		assertEquals(5, covers.getAdapter().getCount());
		DatabaseHelper db = new DatabaseHelper(a);
		// Design 160 is seeded with one text row and one sticker row, each checked here.
		assertEquals("TRAVEL", db.GetOneDesignText("160").get(0).get(Key.textstring));
		assertEquals("dsimage/ds_0003_1.png", db.GetOneDesignStrick("160").get(0).get(Key.strickPath));
	}

	@Test
	public void upgradedDatabaseIsSeededAgainOnTheNextStart() {
		CameraPreview a = startCamera().get();
		SQLiteDatabase old = new DatabaseHelper(a).getWritableDatabase();
		// as the previous release left it; the update's first open upgrades it
		old.setVersion(2);
		old.close();
		new DatabaseHelper(a).getWritableDatabase().close();
		HorizontalListView covers = startCamera().get().findViewById(R.id.listview);
		assertEquals(5, covers.getAdapter().getCount());
	}

	/** The back camera's photo is cut to the editor's frame: a square from a 3:4 and a 4:3 photo. */
	@Test
	public void cropKeepsTheRequestedSizeInsideThePhoto() throws Exception {
		// A portrait 300 by 400 and a landscape 400 by 300 photo, each cut to 200 by 200.
		for (int[] size : new int[][] { { 300, 400 }, { 400, 300 } }) {
			File src = File.createTempFile("crop", ".jpg");
			Bitmap photo = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.BLUE);
			FileOutputStream out = new FileOutputStream(src);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Bitmap crop = CropUtil.cropBitmap(src.getPath(), src.getPath() + ".crop", 200, 200, 90);
			// no blank strip at the left edge
			assertEquals(255, Color.alpha(crop.getPixel(0, 100)));
			assertEquals(200, crop.getWidth());
			assertEquals(200, crop.getHeight());
		}
	}

	@Test
	public void previewRunsOnTheBackCameraAndFollowsPauseAndResume() throws Exception {
		ActivityController<CameraPreview> c = startCamera();
		Camera camera = camera(c.get());
		// Camera id 0 is the back camera, opened when the screen starts.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// The test calls the surface callback itself with a 1080 by 1920 surface, which is what
		// starts the preview.
		c.get().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
		assertTrue(shadowOf(camera).isPreviewing());
		c.pause();
		// Pausing releases the camera; resuming opens a fresh one, which is why camera() is read
		// again below.
		assertTrue(shadowOf(camera).isReleased());
		c.resume();
		assertFalse(shadowOf(camera(c.get())).isReleased());
	}

	@Test
	public void backCameraPhotoReachesTheEditor() throws Exception {
		CameraPreview a = startCamera().get();
		Intent intent = shoot(a);
		assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
		// A shot with no cover chosen carries the take source, back facing (the default true would
		// fail a missing extra) and no cover position.
		assertEquals(Key.FromTake, intent.getStringExtra(CharUtil.PHOTO_SOURCES));
		assertFalse(intent.getBooleanExtra(CharUtil.IS_CAMERA_FACING_FRONT, true));
		assertFalse(intent.hasExtra(CharUtil.COVER_POSITION));
		String path = intent.getStringExtra(CharUtil.PHOTO_PATH);
		assertTrue(path.startsWith("/sdcard/CoverCam/"));
		// the back camera's largest picture size
		assertEquals(1600, BitmapFactory.decodeFile(path).getWidth());
		// The back camera's frame is bluish, so blue must exceed red by more than 40 at the
		// centre.
		editorShowing(intent, c -> Color.blue(c) > Color.red(c) + 40);
	}

	@Test
	public void frontCameraPhotoReachesTheEditor() {
		CameraPreview a = startCamera().get();
		a.findViewById(R.id.switch_cam).performClick();
		Intent intent = shoot(a);
		// The default false means only an explicit true extra passes.
		assertTrue(intent.getBooleanExtra(CharUtil.IS_CAMERA_FACING_FRONT, false));
		editorShowing(intent, c -> Color.red(c) > Color.blue(c) + 40);
	}

	@Test
	public void chosenFilterAndCoverReachTheEditor() {
		CameraPreview a = startCamera().get();
		a.findViewById(R.id.bt_choose_filter).performClick();
		HorizontalListView filters = a.findViewById(R.id.hlistview);
		assertTrue(filters.isShown());
		// Choosing filter 3 hides the filter list and puts that filter's name on the button.
		filters.performItemClick(null, 3, 3);
		assertFalse(filters.isShown());
		assertEquals(Key.filterName[3], ((Button) a.findViewById(R.id.bt_choose_filter)).getText().toString());

		CamImageView cover = a.findViewById(R.id.cover);
		((HorizontalListView) a.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// A chosen cover gives the cover view a design id of zero or more; clearing it gives -1.
		assertTrue(cover.getPidNumber() >= 0);

		Intent intent = shoot(a);
		// The defaults 0 and 800 differ from the expected 3 and 1, so a missing extra fails.
		assertEquals(3, intent.getIntExtra(CharUtil.POS, 0));
		assertEquals(1, intent.getIntExtra(CharUtil.COVER_POSITION, 800));
		// filter 3 warms the bluish back-camera frame
		edit = editorShowing(intent, c -> Color.red(c) > Color.blue(c));
		MyEditImageView image = edit.findViewById(R.id.edit_image);
		// Waits until the cover design has loaded into the editor image before adjusting it.
		idleUntil(() -> image.getPidNumber() >= 0);
		// adjustments start from the filtered photo: exposure at its midpoint keeps it warm
		tap(R.id.bt_adjust);
		slide(edit.findViewById(R.id.edit_adjust_seekbar), 0.5f);
		int c = centre(((BitmapDrawable) image.getDrawable()).getBitmap());
		assertTrue(Color.red(c) > Color.blue(c));
	}

	@Test
	public void anUpdatedCoverTextStaysSelected() {
		CameraPreview a = startCamera().get();
		CamImageView cover = a.findViewById(R.id.cover);
		((HorizontalListView) a.findViewById(R.id.listview)).performItemClick(null, 1, 1);
		// Replacing the chosen cover's text at (50, 60) must move its pendant to exactly those
		// coordinates.
		cover.updatePendant(new TextPaint(), "NEW", CharUtil.font[0], 50, 60);
		assertEquals(50, cover.getPendantX(), 0);
		assertEquals(60, cover.getPendantY(), 0);
	}

	@Test
	public void coverTilesClearOpenMoreAndRebuildWhenChanged() {
		ActivityController<CameraPreview> c = startCamera();
		CameraPreview a = c.get();
		HorizontalListView covers = a.findViewById(R.id.listview);
		CamImageView cover = a.findViewById(R.id.cover);
		covers.performItemClick(null, 2, 2);
		// Tile 0 clears the design picked from tile 2: id -1, and the next shot carries no cover
		// position.
		covers.performItemClick(null, 0, 0);
		assertEquals(-1, cover.getPidNumber());
		assertFalse(shoot(a).hasExtra(CharUtil.COVER_POSITION));

		// Tile 4, the last of five, opens the material center.
		covers.performItemClick(null, 4, 4);
		assertEquals(MaterialCenterActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		ContentValues cv = new ContentValues();
		cv.put(Key.designID, 170);
		cv.put(Key.designName, "New");
		cv.put(Key.designPath, String.valueOf(R.drawable.design_0001));
		// Adds design 170, then raises the static changed flag and pauses and resumes, which
		// rebuilds the strip: six tiles, one more than the seeded five.
		new DatabaseHelper(a).insertDesign(cv);
		CoverlistAdapter.changed = true;
		c.pause().resume();
		idleUntil(() -> covers.getAdapter().getCount() == 6);
	}

	@Test
	public void albumPictureReachesTheEditor() throws Exception {
		CameraPreview a = startCamera().get();
		a.findViewById(R.id.photo).performClick();
		// The album button starts a pick for a result; the same intent is handed back below with
		// the chosen file's URI.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File picked = File.createTempFile("picked", ".jpg");
		Bitmap green = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.rgb(30, 200, 30));
		FileOutputStream out = new FileOutputStream(picked);
		green.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent intent = nextStarted(a);
		assertEquals(Key.FromPhoto, intent.getStringExtra(CharUtil.PHOTO_SOURCES));
		File temp = new File(Uri.parse(CharUtil.IMAGE_FILE_LOCATION).getPath());
		// The picked file is copied byte for byte to the temporary location in IMAGE_FILE_LOCATION
		// before the editor opens.
		assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(temp.toPath())));
		// The picture is rgb(30, 200, 30), so green leads red by 170; a margin of 80 allows for
		// JPEG loss.
		editorShowing(intent, c -> Color.green(c) > Color.red(c) + 80);
	}

	@Test
	public void flashStepsAndTheShownModeIsUsed() throws Exception {
		CameraPreview a = startCamera().get();
		Button shan = a.findViewById(R.id.shan);
		// The flash button cycles auto, on, off and back to auto; a fourth click sets on, and the
		// shot shows that mode reached the camera parameters.
		assertEquals("auto", shan.getText().toString());
		shan.performClick();
		assertEquals("on", shan.getText().toString());
		shan.performClick();
		assertEquals("off", shan.getText().toString());
		shan.performClick();
		assertEquals("auto", shan.getText().toString());
		shan.performClick();
		shoot(a);
		assertEquals("on", camera(a).getParameters().getFlashMode());
	}

	@Test
	public void settingsOpensAndReturnsToTheCamera() {
		CameraPreview a = startCamera().get();
		a.findViewById(R.id.set).performClick();
		Intent intent = nextStarted(a);
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Key.FromCamera, intent.getStringExtra(Key.From));
		// Opening settings finishes the camera screen, so settings must start it again on the way
		// back.
		assertTrue(a.isFinishing());

		ActivityController<SettingActivity> s = Robolectric.buildActivity(SettingActivity.class, intent).setup();
		// Destroying the settings screen started from the camera starts the camera screen again.
		s.pause().stop().destroy();
		assertEquals(CameraPreview.class.getName(), nextStarted(s.get()).getComponent().getClassName());
	}
}
