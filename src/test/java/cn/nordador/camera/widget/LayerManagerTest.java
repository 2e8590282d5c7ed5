/*
 * Drives LayerManager on its own with three rectangles. It follows how lids map to levels as
 * layers are raised, removed, moved and cleared, and which lid a hit test returns.
 */
package cn.nordador.camera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayerManagerTest {

	private static long add(LayerManager m, long oid, RectF rect) {
		ArrayList<RectF> rects = new ArrayList<RectF>();
		rects.add(rect);
		return m.addLayer("PENDANT", oid, rects, rect);
	}

	@Test
	public void levelsFollowTopAndRemoveAndTheTopmostLayerIsHit() {
		LayerManager m = new LayerManager();
		assertEquals(0, add(m, 0, new RectF(0, 0, 100, 100)));
		assertEquals(1, add(m, 1, new RectF(50, 50, 150, 150)));
		assertEquals(2, add(m, 2, new RectF(200, 200, 300, 300)));
		// (60,60) lies in both lid 0 and lid 1; lid 1, at the higher level, wins.
		assertEquals(1, m.getTouchedLid(60, 60));

		// Raising lid 0 returns its new level 2; lids 1 and 2 each drop one level, so lid 1 now
		// sits at 0.
		assertEquals(2, m.setLayerTop(0));
		assertEquals(0, m.getLid(2));
		assertEquals(0, m.getLevel(1));
		assertEquals(0, m.getTouchedLid(60, 60));

		// removeLayer returns the removed lid's level, 1 after the raise; removing the same lid
		// again gives -1.
		assertEquals(1, m.removeLayer(2));
		assertNull(m.getLayer(2));
		assertEquals(2, m.getSum());
		assertEquals(-1, m.getTouchedLid(250, 250));
		assertEquals(-1, m.removeLayer(2));

		ArrayList<RectF> moved = new ArrayList<RectF>();
		moved.add(new RectF(400, 400, 500, 500));
		m.updateLayer(1, moved, moved.get(0));
		assertEquals(1, m.getTouchedLid(450, 450));
		assertEquals(0, m.getTouchedLid(60, 60));

		m.clear();
		// After clear, lids start from 0 again.
		assertEquals(0, add(m, 0, new RectF(0, 0, 10, 10)));
	}
}
