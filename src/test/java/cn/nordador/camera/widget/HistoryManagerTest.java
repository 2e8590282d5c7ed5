/*
 * Each test builds an editor view over a 100x100 black photo, adds asset stickers and checks undo
 * and redo by sampling pixels of getPhoto(840) and by getPidNumber. The sticker colours are read
 * from pixel (1,1) of each asset, so no assertion hard-codes a colour. The points sampled are the
 * centre (420,420), where both stickers overlap, and (420,300) or (420,800), which only the yellow
 * square can reach.
 */
package cn.nordador.camera.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.nordador.camera.view.MyEditImageView;
import cn.nordador.camera.view.MyEditImageView.TouchState;

/** Undo and redo through the editor view, read from the pixels of its picture. */
@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {
	private MyEditImageView view;
	private int YELLOW, RED;// ds_0002_1 (120x120), ds_0001_1 (150x60)

	@Before
	public void setUp() throws Exception {
		YELLOW = colour("dsimage/ds_0002_1.png");
		RED = colour("dsimage/ds_0001_1.png");
		view = new MyEditImageView(RuntimeEnvironment.getApplication());
		view.initiate(840, 840, 840, 3f, new Handler(Looper.getMainLooper()));
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		view.loadOriginalPhoto(photo, false);
	}

	static int colour(String asset) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
		int c = BitmapFactory.decodeStream(in).getPixel(1, 1);
		in.close();
		return c;
	}

	private int at(int x, int y) {
		return view.getPhoto(840).getPixel(x, y);
	}

	@Test
	public void undoRedoRestoreOrderAndRemoval() {
		view.addPendant("dsimage/ds_0002_1.png");// lid 0: 360x360 around the centre
		view.addPendant("dsimage/ds_0001_1.png");// lid 1: 420x168 around the centre, on top
		// Both stickers cover the centre; red shows because the later pendant is drawn above the
		// earlier one.
		assertEquals(RED, at(420, 420));

		// Selecting lid 0 for editing raises it above red, as the next assertion shows.
		view.setLayer(0, TouchState.EDIT);
		assertEquals(YELLOW, at(420, 420));
		view.deleteLayer();
		assertEquals(RED, at(420, 420));
		// (420,300) lies 120 above the centre, inside yellow's 240..600 span but outside red's
		// 336..504, so black here proves yellow is gone.
		assertEquals(Color.BLACK, at(420, 300));
		assertEquals(1, view.getPidNumber());

		view.undo();
		assertEquals(YELLOW, at(420, 420));
		// Undoing the delete brings yellow back on top, and getPidNumber then gives its id 0.
		assertEquals(0, view.getPidNumber());
		// The second undo reverses the raise: red is on top again and yellow still shows around
		// it.
		view.undo();
		assertEquals(RED, at(420, 420));
		assertEquals(YELLOW, at(420, 300));

		view.redo();
		view.redo();
		assertEquals(RED, at(420, 420));
		assertEquals(Color.BLACK, at(420, 300));
		assertEquals(1, view.getPidNumber());
	}

	@Test
	public void undoRedoRestoreAMovedPendantAndItsLayer() {
		view.addPendant("dsimage/ds_0002_1.png");
		// The state is recorded before translating, and the undo below returns to it.
		view.recordOldState();
		// Moving 300 down puts the 360-pixel square's centre at 720, spanning 540..900 and clipped
		// at 840, so (420,300) turns black and (420,800) yellow.
		view.translate(0, 300);
		view.updateLayer();
		assertEquals(Color.BLACK, at(420, 300));
		assertEquals(YELLOW, at(420, 800));

		view.undo();
		assertEquals(YELLOW, at(420, 300));
		assertEquals(Color.BLACK, at(420, 800));
		view.setLayer(0, TouchState.EDIT);
		// After the undo, the pendant's y is the view centre again.
		assertEquals(420f, view.getY(), 0.01f);

		view.redo();
		assertEquals(Color.BLACK, at(420, 300));
		assertEquals(YELLOW, at(420, 800));
	}
}
