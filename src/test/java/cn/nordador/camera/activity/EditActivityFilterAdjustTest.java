/*
 * Robolectric tests for the editor's filter board and adjustment sliders, each starting from an
 * album picture opened through the base class. Filter checks compare the centre pixel within a
 * tolerance, using near and centre from the base class. The slider test follows one shared seek
 * bar as it switches between five adjustments, each keeping its own value, and then reverts.
 */
package cn.nordador.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import cn.nordador.camera.R;
import cn.nordador.camera.view.HorizontalListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Editor: filter tiles, and the adjustment sliders. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityFilterAdjustTest extends EditActivityTestBase {

	@Test
	public void filterTilesPreviewCancelAndApply() throws Exception {
		openAlbumPicture();
		int photo = centre(shown());
		tap(R.id.bt_fliter);
		assertTrue(edit.findViewById(R.id.fliter_board).isShown());
		HorizontalListView tiles = edit.findViewById(R.id.hlistview);
		// Ten filter tiles; tile 0 is the unfiltered photo.
		assertEquals(10, tiles.getChildCount());
		tapItem(tiles, 3);
		int filtered = centre(shown());
		// Filter 3 moves the centre colour by more than 4; going back to tile 0 restores it within
		// 1.
		assertFalse(near(photo, filtered, 4));
		tapItem(tiles, 0);
		assertTrue(near(photo, centre(shown()), 1));

		tapItem(tiles, 3);
		// Cancel returns to the main edit board and drops the previewed filter.
		tap(R.id.bt_filter_cancel);
		assertTrue(edit.findViewById(R.id.edit_board).isShown());
		assertTrue(near(photo, centre(shown()), 1));

		File saved = new File("/sdcard/CoverCam/filter.jpg");
		// Deleted first, so its existence after apply proves apply wrote it.
		saved.delete();
		tap(R.id.bt_fliter);
		tapItem(tiles, 3);
		tap(R.id.bt_filter_apply);
		assertTrue(saved.exists());
		assertTrue(near(filtered, centre(shown()), 1));
		// adjustments now start from the filtered photo: exposure at its midpoint keeps it
		tap(R.id.bt_adjust);
		slide(edit.findViewById(R.id.edit_adjust_seekbar), 0.5f);
		assertTrue(near(filtered, centre(shown()), 6));
	}

	@Test
	public void slidersChangeThePhotoKeepTheirValuesAndRevert() throws Exception {
		openAlbumPicture();
		Bitmap photo = shown();
		tap(R.id.bt_adjust);
		assertTrue(edit.findViewById(R.id.adjust_board).isShown());
		SeekBar bar = edit.findViewById(R.id.edit_adjust_seekbar);
		// The bar runs 0 to 750 and starts in the middle at 375; sliding to 0.8 gives 0.8 × 750 =
		// 600.
		assertEquals(750, bar.getMax());
		assertEquals(375, bar.getProgress());
		slide(bar, 0.8f);
		int exposure = bar.getProgress();
		assertEquals(600, exposure);
		assertTrue(Color.red(centre(shown())) > Color.red(centre(photo)) + 30);
		assertTrue(edit.findViewById(R.id.bt_revert_image).isShown());

		// Each of the other four adjustments opens at the bar's midpoint, whatever the others
		// hold, and changes the photo when moved.
		for (int id : new int[] { R.id.duibi, R.id.baohedu, R.id.sewen, R.id.mohu }) {
			click(id);
			assertEquals(bar.getMax() / 2, bar.getProgress());
			slide(bar, 0.9f);
			assertFalse(photo.sameAs(shown()));
		}

		click(R.id.baoguang);
		// Returning to exposure restores its own value of 600.
		assertEquals(exposure, bar.getProgress());
		click(R.id.bt_revert_image);
		// Revert resets exposure to 375, hides the revert button and restores the photo within 1.
		assertEquals(375, bar.getProgress());
		assertFalse(edit.findViewById(R.id.bt_revert_image).isShown());
		assertTrue(near(centre(photo), centre(shown()), 1));
	}
}
