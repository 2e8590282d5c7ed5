/*
 * Robolectric tests that drive the material center, the camera's cover strip, the editor's sticker
 * grid and the settings screen against ContentServer. Network work finishes off the main thread,
 * so waitFor keeps idling the main looper and rechecking a condition for up to 15 seconds.
 * bitmapOf reads back the image an ImageView ends up showing, and a pixel at (0, 0) tells which
 * image was loaded. Some tests stop the server partway through to make requests fail and check the
 * screen afterwards.
 */
package cn.nordador.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nordador.camera.activity.CameraPreview;
import cn.nordador.camera.activity.EditActivity;
import cn.nordador.camera.activity.MaterialCenterActivity;
import cn.nordador.camera.activity.SettingActivity;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.stubs.ContentServer;
import cn.nordador.camera.utils.SharedPrefsUtil;
import cn.nordador.camera.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The material center and the screens it feeds, against the content server stand-in. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MaterialCenterTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		ContentServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The deadline is 15 seconds of real time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs main-looper tasks due within 20 ms of simulated time before each check. The
			// real sleep below gives worker threads time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			// Fails the test once the deadline passes with the condition still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(30);
		}
	}

	static Bitmap bitmapOf(ImageView v) {
		Drawable d = v.getDrawable();
		// Null while nothing is set or when the drawable is not a BitmapDrawable, so callers can
		// wait on it.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private MaterialCenterActivity openMaterial() throws InterruptedException {
		MaterialCenterActivity a = Robolectric.setupActivity(MaterialCenterActivity.class);
		GridView gv = a.findViewById(R.id.gv_cover);
		// Three tiles means the server's cover list has been shown.
		waitFor(() -> gv.getAdapter() != null && gv.getChildCount() == 3);
		return a;
	}

	@Test
	public void coverGridShowsCountImagesAndNewBadges() throws Exception {
		// the cached list had two covers: the first of the server's three is new
		SharedPrefsUtil.putValue(context, "design", "json", "[{},{}]");
		MaterialCenterActivity a = openMaterial();
		GridView gv = a.findViewById(R.id.gv_cover);
		// The count label follows the server's list, not the cached one.
		assertEquals("3 pieces", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		waitFor(() -> bitmapOf(gv.getChildAt(2).findViewById(R.id.iv_cover)) != null
				&& gv.getChildAt(1).findViewById(R.id.iv_cover_status).getVisibility() == View.GONE);
		assertEquals(Color.rgb(60, 180, 90), bitmapOf(gv.getChildAt(2).findViewById(R.id.iv_cover)).getPixel(0, 0));
		assertEquals(View.VISIBLE, gv.getChildAt(0).findViewById(R.id.iv_cover_status).getVisibility());
		// the server's list is cached for the next count
		assertEquals(3, new org.json.JSONArray(SharedPrefsUtil.getValue(context, "design", "json", "0")).length());

		// each tab shows its own header and count (no stickers when their feed fails)
		ContentServer.stop();
		// With the server stopped, switching to stickers shows a count of 0 at once and the
		// timeout toast later.
		a.findViewById(R.id.bt_switch_paper).performClick();
		assertEquals("0 pieces", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.bt_switch_cover).performClick();
		// Switching back restores the cover header even though the sticker request failed.
		assertEquals("封面", ((TextView) a.findViewById(R.id.tv_paper_cover)).getText().toString());
	}

	@Test
	public void downloadedCoverIsStoredAndShownInCameraCoverStrip() throws Exception {
		ActivityController<CameraPreview> camera = Robolectric.buildActivity(CameraPreview.class).setup();
		AdapterView<?> strip = camera.get().findViewById(R.id.listview);
		waitFor(() -> strip.getAdapter() != null);
		// Count before the download; the strip must grow by exactly one afterwards.
		int before = strip.getAdapter().getCount();
		// the strip's last tile opens the material center
		strip.performItemClick(null, before - 1, before - 1);
		// Robolectric records the started intent rather than opening the screen, so the next
		// activity is built from that intent.
		Intent intent = shadowOf(camera.get()).getNextStartedActivity();
		assertEquals(MaterialCenterActivity.class.getName(), intent.getComponent().getClassName());
		// The camera is paused while the material center runs and resumed afterwards, so its
		// resume path runs with the new download in place.
		camera.pause();
		ActivityController<MaterialCenterActivity> mc = Robolectric.buildActivity(MaterialCenterActivity.class, intent).setup();
		GridView gv = mc.get().findViewById(R.id.gv_cover);
		waitFor(() -> gv.getAdapter() != null);
		gv.performItemClick(null, 0, 0); // cover 164
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));

		// The download must store the cover image, its text layer with colors 255, 200 and 0, and
		// a sticker whose file exists.
		assertTrue(new File(Util.getSaveCoverPath(context) + "cover_164.png").isFile());
		DatabaseHelper db = new DatabaseHelper(context);
		List<HashMap<String, String>> texts = db.GetOneDesignText("164");
		assertEquals(1, texts.size());
		assertEquals("255", texts.get(0).get("textred"));
		assertEquals("200", texts.get(0).get("textgreen"));
		assertEquals("0", texts.get(0).get("textblue"));
		List<HashMap<String, String>> sticks = db.GetOneDesignStrick("164");
		assertEquals(1, sticks.size());
		assertTrue(new File(sticks.get(0).get("strickpath")).isFile());

		// Calls the activity's over handler with no view, then takes the activity through pause,
		// stop and destroy.
		mc.get().over(null);
		mc.pause().stop().destroy();
		camera.resume();
		// After resume the strip must reload and include the new design.
		waitFor(() -> strip.getAdapter().getCount() == before + 1);
		// designs by id DESC after the "no cover" tile: 164 comes first
		@SuppressWarnings("unchecked")
		HashMap<String, String> tile = (HashMap<String, String>) strip.getAdapter().getItem(1);
		assertEquals("164", tile.get("id"));
		// The tile view is built directly so its image can be read.
		View v = strip.getAdapter().getView(1, null, strip);
		assertEquals(Color.rgb(230, 120, 60), bitmapOf(v.findViewById(R.id.iv_cover)).getPixel(0, 0));
		// choosing it draws its downloaded sticker over the preview
		strip.performItemClick(v, 1, 1);
		// The cover view is drawn into a bitmap, and some pixel must have the sticker's color.
		View cover = camera.get().findViewById(R.id.cover);
		Bitmap shot = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
		cover.draw(new Canvas(shot));
		int[] px = new int[shot.getWidth() * shot.getHeight()];
		shot.getPixels(px, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		assertTrue(Arrays.stream(px).anyMatch(p -> p == Color.rgb(250, 100, 180)));
	}

	@Test
	public void downloadedStickerShowsInEditorStickerGrid() throws Exception {
		MaterialCenterActivity a = openMaterial();
		a.findViewById(R.id.bt_switch_paper).performClick();
		GridView gp = a.findViewById(R.id.gv_paper);
		// The sticker grid fills from its own request after the tab switch.
		waitFor(() -> gp.getAdapter() != null && gp.getChildCount() == 3);
		assertEquals(View.VISIBLE, gp.getVisibility());
		assertEquals("3 pieces", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		waitFor(() -> bitmapOf(gp.getChildAt(0).findViewById(R.id.iv_paper)) != null);
		assertEquals(Color.rgb(200, 200, 40), bitmapOf(gp.getChildAt(0).findViewById(R.id.iv_paper)).getPixel(0, 0));

		gp.performItemClick(gp.getChildAt(1), 1, 1); // sticker 902
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		String path = Util.getSaveDefaultStrickPath(context) + "strick_902.png";
		assertTrue(new File(path).isFile());

		// A blank 640x480 JPEG in the cache folder is the photo handed to the editor.
		File photo = new File(context.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent edit = new Intent(context, EditActivity.class).putExtra("from", "fromtake")
				.putExtra("photo_path", photo.getAbsolutePath());
		EditActivity e = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.bt_strick_edit).performClick();
		GridView pendants = e.findViewById(R.id.pendantgv);
		waitFor(() -> pendants.getAdapter() != null);
		// The editor's pendant grid must list only the downloaded sticker, under the path it was
		// saved to.
		assertEquals(1, pendants.getAdapter().getCount());
		android.database.Cursor c = (android.database.Cursor) pendants.getAdapter().getItem(0);
		assertEquals(path, c.getString(c.getColumnIndex("defaultpath")));
	}

	@Test
	public void failedDownloadsCloseTheirDialog() throws Exception {
		MaterialCenterActivity a = openMaterial();
		// True when no dialog shown during the test is still on screen.
		BooleanSupplier noDialog = () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing);
		GridView gv = a.findViewById(R.id.gv_cover);
		// the cover is stored, then its layers don't come
		gv.performItemClick(null, 0, 0);
		DatabaseHelper db = new DatabaseHelper(context);
		// Polls the database up to 500 times at 20 ms, about 10 seconds, until cover 164 is
		// stored, then stops the server so only the later requests fail.
		for (int n = 0; n < 500 && db.isCoverAbsent(164); n++) {
			Thread.sleep(20);
		}
		ContentServer.stop();
		waitFor(noDialog);
		// the cover itself doesn't come
		gv.performItemClick(null, 1, 1);
		waitFor(noDialog);

		// the sticker tab opened twice before its list came lists each sticker once
		ContentServer.start();
		a.findViewById(R.id.bt_switch_paper).performClick();
		// Two quick clicks before the list arrives must still give a count of 3.
		a.findViewById(R.id.bt_switch_paper).performClick();
		waitFor(noDialog);
		assertEquals("3 pieces", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		// a sticker that doesn't come
		ContentServer.stop();
		((GridView) a.findViewById(R.id.gv_paper)).performItemClick(null, 1, 1);
		waitFor(noDialog);
	}

	@Test
	public void stickerWhoseStoredFileIsMissingDoesNotCrash() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Records the cause of every uncaught exception. The previous handler is put back before
		// the assertion.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e.getCause()));
		ContentValues cv = new ContentValues();
		// A stored sticker row whose file does not exist.
		cv.put("_id", 901);
		cv.put("defaultpath", "/sdcard/CoverCam/strick_missing.png");
		new DatabaseHelper(context).insertDefaultStrick(cv);
		MaterialCenterActivity a = openMaterial();
		a.findViewById(R.id.bt_switch_paper).performClick();
		GridView gp = a.findViewById(R.id.gv_paper);
		// sticker 901 is found stored, and its file is then read
		waitFor(() -> gp.getChildCount() == 3
				&& gp.getChildAt(2).findViewById(R.id.iv_cover_status).getBackground() != null);
		// After the badge appears, background threads get up to one more second to crash.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> !crashes.isEmpty() || System.currentTimeMillis() > end);
		Thread.setDefaultUncaughtExceptionHandler(before);
		// Comparing the list's string form puts any crash causes into the failure message.
		assertEquals("[]", crashes.toString());
	}

	@Test
	public void noNetworkSaysNotConnected() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks the default network as inactive, so the screen should see no connection on start.
		shadowOf(cm).setDefaultNetworkActive(false);
		Robolectric.setupActivity(MaterialCenterActivity.class);
		assertTrue(ShadowToast.showedToast("网络未连接"));
	}

	@Test
	public void serverDownSaysTimeoutAndScreenStaysUsable() throws Exception {
		ContentServer.stop();
		MaterialCenterActivity a = Robolectric.setupActivity(MaterialCenterActivity.class);
		waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("0 pieces", ((TextView) a.findViewById(R.id.tv_num)).getText().toString());
		ShadowToast.reset();
		a.findViewById(R.id.bt_switch_paper).performClick();
		waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The sticker header and grid still show after the failed request.
		assertEquals("贴纸", ((TextView) a.findViewById(R.id.tv_paper_cover)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.gv_paper).getVisibility());
	}

	@Test
	public void settingsListRecommendedAppsAndNewBadge() throws Exception {
		// the cached sticker list is as long as the server's: no new material
		SharedPrefsUtil.putValue(context, "strick", "json", "[{},{},{}]");
		SettingActivity s = Robolectric.setupActivity(SettingActivity.class);
		LinearLayout more = s.findViewById(R.id.linear_more);
		// Done when both recommended rows exist and the new badge is hidden.
		waitFor(() -> more.getChildCount() == 2 && s.findViewById(R.id.iv_new).getVisibility() == View.GONE);
		// app_flag 7 and the "null" URL are left out
		View row = more.getChildAt(0);
		// The first row's name and description come from the first kept entry.
		assertEquals("Photo Frames", ((TextView) row.findViewById(R.id.recommend_name)).getText().toString());
		assertEquals("Frames for your pictures", ((TextView) row.findViewById(R.id.recommend_des)).getText().toString());
		assertEquals("Collage", ((TextView) more.getChildAt(1).findViewById(R.id.recommend_name)).getText().toString());
		waitFor(() -> bitmapOf(row.findViewById(R.id.recommend_image)) != null
				&& bitmapOf(row.findViewById(R.id.recommend_image)).getPixel(0, 0) == Color.rgb(100, 100, 220));
		// Clicking a row must start a VIEW intent for that app's URL.
		row.performClick();
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://special.photoapp.example/apps/frames.html", open.getDataString());
	}
}
