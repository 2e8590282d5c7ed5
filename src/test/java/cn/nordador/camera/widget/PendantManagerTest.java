/*
 * Exercises PendantManager on an 840x840 area with a factor of 3. It covers stickers from assets
 * or files, texts from a paint or a design's values, and the focused pendant's scale, rotation,
 * icons, copy and deletion. Placement is read back through getRect, and drawing is checked by
 * sampling black bitmaps against colours taken from the pendant or icon itself.
 */
package cn.nordador.camera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.nordador.camera.R;
import cn.nordador.camera.view.CamImageView;
import cn.nordador.camera.view.MyEditImageView;

@RunWith(RobolectricTestRunner.class)
public class PendantManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context context;
	private PendantManager m;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		m = new PendantManager(context, 3f, 840, 840);
	}

	private static Bitmap black(int size) {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLACK);
		return b;
	}

	private static void assertRect(float l, float t, float r, float b, RectF rect) {
		assertEquals(l, rect.left, 0.01f);
		assertEquals(t, rect.top, 0.01f);
		assertEquals(r, rect.right, 0.01f);
		assertEquals(b, rect.bottom, 0.01f);
	}

	@Test
	public void stickersLoadScaleRotateAndDrawIntoTheBackground() throws Exception {
		// A missing asset and a missing file both give -1 instead of an id.
		assertEquals(-1, m.addStrick("dsimage/none.png"));
		assertEquals(-1, m.addStrick("/none/none.png"));
		long a = m.addStrick("dsimage/ds_0001_1.png");// 150x60, fitted to half the view: x2.8
		// 420x168 centred on 420 spans 210..630 across and 336..504 down.
		assertRect(210, 336, 630, 504, m.getPendant(a).getRect());

		File f = tmp.newFile("s.png");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The 20x10 file comes out 60x30, three times its size, centred at 420.
		assertRect(390, 405, 450, 435, m.getPendant(m.addStrick(f.getAbsolutePath())).getRect());

		// a design's sticker: top-left (20, 30), 225x30, turned 90 degrees about its centre
		assertRect(117.5f, -67.5f, 147.5f, 157.5f,
				m.getPendant(m.addStrick("dsimage/ds_0001_1.png", 20, 30, 1.5f, 0.5f, 90)).getRect());

		assertTrue(m.setFocus(a));
		assertEquals(42, (int) m.getScale());
		// This is about twice the starting 42, so the pendant doubles to 840x336; after the
		// quarter turn it spans 252..588 across and the full 840 down.
		m.scalePendant(84.666666f);
		m.rotatePendant(25);// a quarter turn
		assertRect(252, 0, 588, 840, m.getCurrPendant().getRect());
		assertEquals(84, (int) m.getScale());
		// 25 rotation units make 90 degrees here; a -90 degree turn reads 75 below.
		assertEquals(25, Math.round(m.getRotate()));
		m.getCurrPendant().left90();
		// left90 turns it a quarter, making it horizontal again.
		assertRect(0, 252, 840, 588, m.getCurrPendant().getRect());
		// revert goes back to the pendant as added, 420x168 and unturned, which the rect below
		// depends on.
		m.getCurrPendant().revert();
		m.getCurrPendant().scale(0.5f);
		m.getCurrPendant().rotate(-90);
		// Half of 420x168 is 210x84; turned -90 degrees it stands as 84x210 around the centre.
		assertRect(378, 315, 462, 525, m.getCurrPendant().getRect());
		assertEquals(75, Math.round(m.getRotate()));
		m.getCurrPendant().revert();

		// The sticker's own pixel (1,1) is the colour expected wherever it is drawn.
		int red = m.getCurrPendantBmp().getPixel(1, 1);
		Bitmap bg = black(840);
		m.drawPendant(bg, a);
		assertEquals(red, bg.getPixel(420, 420));
		assertEquals(Color.BLACK, bg.getPixel(420, 300));
		Bitmap half = black(420);// a smaller output picture gets the pendant scaled with it
		// Drawn into 420x420, the rect's vertical span halves to 168..252, so y 210 is inside and
		// y 150 outside.
		m.drawPendant(half, a);
		assertEquals(red, half.getPixel(210, 210));
		assertEquals(Color.BLACK, half.getPixel(210, 150));
	}

	@Test
	public void textsTakeTheirFontSizeAndPlaceAndDraw() {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(60);
		// A text pendant is centred in the area and is at least as tall as its text size.
		RectF text = m.getPendant(m.addPendant(paint, "Hello", "Stencil Std")).getRect();
		assertEquals(420, text.centerX(), 1);
		assertEquals(420, text.centerY(), 1);
		assertTrue(text.height() >= 60);
		paint.setTextSize(120);
		RectF big = m.getPendant(m.addPendant(paint, "Hello", "Stencil Std")).getRect();
		assertEquals(2 * text.width(), big.width(), 4);

		Bitmap bg = black(840);
		// Pendant id 0 is the first text, the 60-pixel Hello.
		m.drawPendant(bg, 0);
		text.inset(-2, -2);// smoothed edges
		int lit = 0, outside = 0;
		// Every second pixel is sampled; each lit one must fall inside the widened rect, and more
		// than 50 must be lit.
		for (int y = 0; y < 840; y += 2) {
			for (int x = 0; x < 840; x += 2) {
				if (bg.getPixel(x, y) != Color.BLACK) {
					if (text.contains(x, y)) {
						lit++;
					} else {
						outside++;
					}
				}
			}
		}
		assertTrue(lit > 50);
		assertEquals(0, outside);

		// a design's text: top-left given, size in sp (x3 here), raw font name
		RectF design = m.getPendant(m.addPendant("AB", Color.RED, 10, 20, 13, 0, "'StencilStd'")).getRect();
		assertEquals(10, design.left, 0.01f);
		assertEquals(20, design.top, 0.01f);
		// 39 is the size 13 tripled.
		assertTrue(design.height() >= 39);
		assertTrue(m.addPendant("AB", Color.RED, 10, 20, 13, 0, "NoSuchFont") >= 0);

		// updatePendant returns the id it changed, with the pendant placed at the given x and y.
		long edited = m.updatePendant(paint, "Hi", "Bellerose", 300, 500);
		assertEquals(300, m.getPendant(edited).getX(), 0.01f);
		assertEquals(500, m.getPendant(edited).getY(), 0.01f);
	}

	@Test
	public void focusIconsCopyAndDelete() {
		long a = m.addStrick("dsimage/ds_0001_1.png");
		TextPaint paint = new TextPaint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(60);
		long b = m.addPendant(paint, "Hi", "Prisma");
		// An unknown id gives false and leaves no focused pendant, so getScale is -1.
		assertFalse(m.setFocus(99));
		assertNull(m.getCurrPendant());
		assertEquals(-1, (int) m.getScale());

		int del = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.delete_btn)).getBitmap().getPixel(1, 1);
		int edit = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.edit_btn)).getBitmap().getPixel(1, 1);
		for (long pid : new long[] { a, b }) {
			assertTrue(m.setFocus(pid));
			PendantManager.Pendant p = m.getCurrPendant();
			assertEquals(pid, p.getCurrentId());
			RectF r = p.getRect();
			assertEquals(r.left, p.getDelIcon_X(), 0.01f);
			assertEquals(r.top, p.getDelIcon_Y(), 0.01f);
			// just above the rect's top corners: delete icon left, edit icon right (texts only)
			int dy = (int) r.top - p.getIconH() / 4;
			Bitmap shown = black(840);
			m.drawCurrPendant(new Canvas(shown), MyEditImageView.DrawMode.SELECTED);
			// With SELECTED, the delete icon shows a quarter icon in from the left corner; the
			// edit icon shows at the right corner only for the text b.
			assertEquals(del, shown.getPixel((int) r.left + p.getIconW() / 4, dy));
			assertEquals(pid == b, shown.getPixel((int) r.right - p.getEditIconW() / 4, dy) == edit);
			Bitmap moving = black(840);
			m.drawCurrPendant(new Canvas(moving), CamImageView.DrawMode.CHANGED);
			// With CHANGED, no icon is drawn, only the frame along the rect's edge.
			assertEquals(Color.BLACK, moving.getPixel((int) r.left + p.getIconW() / 4, dy));
			assertNotEquals(Color.BLACK, moving.getPixel((int) r.left, (int) r.centerY()));// the frame
		}

		m.setFocus(a);
		// addCurrPendant copies the focused pendant 30 pixels right and down and returns the
		// copy's id.
		long c = m.addCurrPendant();
		RectF ra = m.getPendant(a).getRect();
		assertRect(ra.left + 30, ra.top + 30, ra.right + 30, ra.bottom + 30, m.getPendant(c).getRect());

		assertEquals(c, m.getPidNumber());
		assertTrue(m.setFocus(c));
		m.deletePidNumber();
		// Deleting the focused copy makes getPidNumber fall back to b, and c can no longer take
		// focus.
		assertEquals(b, m.getPidNumber());
		assertFalse(m.setFocus(c));

		m.lostFocus();
		assertNull(m.getCurrPendant());
		m.clear();
		// After clear, getPidNumber is -1 and the next sticker gets id 0 again.
		assertEquals(-1, m.getPidNumber());
		assertEquals(0, m.addStrick("dsimage/ds_0001_1.png"));
	}
}
