package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.nordador.camera.R;
import cn.nordador.camera.db.DatabaseHelper;
import cn.nordador.camera.utils.CharUtil;
import cn.nordador.camera.view.MyEditImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editor: stickers from the grid and their tools; text typed, styled, applied and edited. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityPendantTest extends EditActivityTestBase {

	/** A downloaded default sticker, as the material center stores it. */
	private static void defaultSticker(int id, int color) throws Exception {
		// A solid colour fills the whole sticker, so the centre pixel of the shown picture tells
		// which sticker was added.
		Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File("/sdcard/CoverCam/sticker_test_" + id + ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ContentValues cv = new ContentValues();
		cv.put("_id", id);
		cv.put("defaultpath", f.getPath());
		new DatabaseHelper(RuntimeEnvironment.getApplication()).insertDefaultStrick(cv);
	}

	@Test
	public void gridAddsTheTappedStickerAndTheToolsActOnIt() throws Exception {
		for (int id = 1; id <= 5; id++) {
			// Only sticker 3 is green, so a green centre proves that the cell at position 2 was
			// the one added.
			defaultSticker(id, id == 3 ? Color.GREEN : Color.RED);
		}
		openAlbumPicture();
		tap(R.id.bt_strick);
		assertTrue(edit.findViewById(R.id.strick_board).isShown());
		click(R.id.bt_strick_edit);
		GridView grid = edit.findViewById(R.id.pendantgv);
		// The grid binds its rows asynchronously, so wait until all five exist before reading
		// child 2.
		idleUntil(() -> grid.getChildCount() == 5);
		// chosen as a key press chooses (a touch asks the adapter for the row's id, which moves
		// the cursor there): the grid's cursor is still where binding the rows left it
		grid.performItemClick(grid.getChildAt(2), 2, 3);
		settle();
		assertFalse(grid.isShown());
		assertTrue(near(Color.GREEN, centre(shown()), 8));

		MyEditImageView image = image();
		// The pid number names the current pendant: a copy gets a new one, deleting the copy
		// selects the first again, and -1 means none is selected.
		long first = image.getPidNumber();
		SeekBar bar = edit.findViewById(R.id.edit_strick_seekbar);
		// 0.8 of the track gives a scale of 80, so the bar runs from 0 to 100.
		slide(bar, 0.8f);
		assertEquals(80, image.getPendantScale());
		tap(R.id.image_right_90);
		assertEquals(25, image.getPendantRotate());
		tap(R.id.image_left_90);
		assertEquals(0, image.getPendantRotate());
		// the label switches the seek bar to rotating
		click(R.id.image_rotate_scale);
		slide(bar, 0.5f);
		assertEquals(50, image.getPendantRotate());
		assertEquals(80, image.getPendantScale());

		click(R.id.bt_strick_copy);
		long copy = image.getPidNumber();
		assertNotEquals(first, copy);
		tap(R.id.image_del);
		assertEquals(first, image.getPidNumber());

		// dragged onto the bottom-right delete corner and let go, the sticker is deleted
		long down = SystemClock.uptimeMillis();
		// All three events share one down time so they form a single gesture; the move ends on the
		// last pixel inside the view.
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f));
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, image.getWidth() - 1, image.getHeight() - 1));
		image.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, image.getWidth() - 1, image.getHeight() - 1));
		assertEquals(-1, image.getPidNumber());
	}

	/**
	 * Measures with the same font asset the editor uses, rounded up because a bitmap width is
	 * whole pixels, e.g. 301.2 px gives 302.
	 */
	private static int width(String text, int font, float px) {
		TextPaint p = new TextPaint();
		p.setTypeface(Typeface.createFromAsset(RuntimeEnvironment.getApplication().getAssets(),
				"fonts/" + CharUtil.font[font] + ".ttf"));
		p.setTextSize(px);
		return (int) Math.ceil(p.measureText(text));
	}

	private static boolean hasColour(Bitmap b, int color) {
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Tolerance 2 per channel and full alpha only, so translucent anti-aliased edge
				// pixels never count as the colour.
				if (near(b.getPixel(x, y), color, 2) && Color.alpha(b.getPixel(x, y)) == 255) {
					return true;
				}
			}
		}
		return false;
	}

	/** A TextView takes its colour into its paint when drawn; Robolectric draws no frames. */
	private static void drawFrame(View v) {
		// The bitmap takes the view's size, so the view must already be laid out: a zero width
		// makes createBitmap throw.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The album picture in the editor, with the new-text field of the text tools open. */
	private EditText openTextInput() throws Exception {
		openAlbumPicture();
		tap(R.id.bt_strick);
		click(R.id.bt_font);
		return edit.findViewById(R.id.et_new);
	}

	@Test
	public void boldTurnedOffKeepsTheUnderline() throws Exception {
		EditText input = openTextInput();
		click(R.id.bt_center);
		click(R.id.bt_left);
		click(R.id.bt_left);
		assertFalse(input.getPaint().isFakeBoldText());
		assertTrue(input.getPaint().isUnderlineText());
	}

	@Test
	public void textIsTypedStyledAppliedAndEditedAgain() throws Exception {
		EditText input = openTextInput();
		assertTrue(input.isShown());
		input.setText("HELLO");

		click(R.id.bt_font_select);
		GridView fonts = edit.findViewById(R.id.gv_font_chooser);
		idleUntil(() -> fonts.getChildCount() == 20);
		// a row recycled for another position shows that position's font
		TextView reused = fonts.getAdapter().getView(13, fonts.getAdapter().getView(0, null, fonts), fonts)
				.findViewById(R.id.text_font);
		assertEquals("Aa", reused.getText().toString());
		// A recycled cell is compared with the one bound fresh at 13, so position 0's typeface
		// must not survive the rebinding.
		assertEquals(((TextView) fonts.getChildAt(13).findViewById(R.id.text_font)).getTypeface(), reused.getTypeface());
		tapItem(fonts, 3);
		click(R.id.re_fontcolor);
		tap(R.id.iv_color1);
		int colour = input.getCurrentTextColor();
		assertNotEquals(Color.WHITE, colour);
		slide(edit.findViewById(R.id.edit_font_seekbar), 0.4f);
		// Without this frame the paint would not yet carry the chosen colour, and the applied
		// bitmap would miss it.
		drawFrame(input);
		tap(R.id.bt_text_apply);

		MyEditImageView image = image();
		assertEquals(0, image.getPidNumber());
		Bitmap text = image.getCurrPendantBmp();
		// 40sp at density 3, in the chosen font
		assertEquals(width("HELLO", 3, 120), text.getWidth());
		assertTrue(hasColour(text, colour));

		// the edit icon sits at the text's top right corner
		tap(image, (image.getWidth() + text.getWidth()) / 2f, (image.getHeight() - text.getHeight()) / 2f);
		EditText again = edit.findViewById(R.id.et);
		assertTrue(again.isShown());
		assertEquals("HELLO", again.getText().toString());
		again.setText("WORLD");
		drawFrame(again);
		click(R.id.bt_text_apply);
		// The edited text comes back as pendant 1, not the 0 it had before.
		assertEquals(1, image.getPidNumber());
		assertEquals(width("WORLD", 3, 120), image.getCurrPendantBmp().getWidth());
		assertTrue(hasColour(image.getCurrPendantBmp(), colour));
	}
}
