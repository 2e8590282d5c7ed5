/*
 * Holds layers by lid in three places: layers for the live ones, removed for deleted ones kept for
 * undo, and order for the live lids from bottom to top. A lid's index in order is its level.
 * addLayer appends on top and remembers the lid as the last one added, while removeLayer moves a
 * layer from layers to removed. The package-private moveLayer, getOid and restoreLayer serve
 * HistoryManager: level -1 removes a layer, and any other level revives a removed layer and
 * reinserts it.
 */
package cn.nordador.camera.widget;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图层管理：按绘制顺序（底层在前）保存图层，lid 从 0 起依次分配。
 * 删除的图层留在 removed 里，供历史记录撤销时放回。
 */
public class LayerManager {

	/**
	 * type and oid never change, and updateLayer replaces rects and rect. clone copies each RectF
	 * so a snapshot does not change along with the live layer.
	 */
	public static class Layer implements Cloneable {
		private long lid;
		private String type;
		private long oid;
		private ArrayList<RectF> rects;
		private RectF rect;

		Layer(long lid, String type, long oid, ArrayList<RectF> rects, RectF rect) {
			this.lid = lid;
			this.type = type;
			this.oid = oid;
			this.rects = rects;
			this.rect = rect;
		}

		public String getType() {
			return type;
		}

		public long getOid() {
			return oid;
		}

		@Override
		public Layer clone() {
			ArrayList<RectF> copy = new ArrayList<RectF>();
			for (RectF r : rects) {
				copy.add(new RectF(r));
			}
			return new Layer(lid, type, oid, copy, new RectF(rect));
		}
	}

	private HashMap<Long, Layer> layers = new HashMap<Long, Layer>();
	private HashMap<Long, Layer> removed = new HashMap<Long, Layer>();
	private ArrayList<Long> order = new ArrayList<Long>();
	/**
	 * lids are not reused until clear, so history records keep pointing at the same layer.
	 */
	private long nextLid = 0;
	private long lastLid = -1;

	public long addLayer(String type, long oid, ArrayList<RectF> rects, RectF rect) {
		long lid = nextLid++;
		layers.put(lid, new Layer(lid, type, oid, rects, rect));
		order.add(lid);
		lastLid = lid;
		return lid;
	}

	public Layer getLayer(long lid) {
		return layers.get(lid);
	}

	public int getSum() {
		return order.size();
	}

	public long getLid(int index) {
		return order.get(index);
	}

	public int getLevel(long lid) {
		return order.indexOf(lid);
	}

	/**
	 * @return 置顶后的层级，图层不存在时返回-1
	 */
	public int setLayerTop(long lid) {
		// Long.valueOf selects remove(Object), which removes this lid, rather than remove(int),
		// which would remove by index.
		if (!order.remove(Long.valueOf(lid))) {
			return -1;
		}
		order.add(lid);
		return order.size() - 1;
	}

	/**
	 * @return 删除前的层级，图层不存在时返回-1
	 */
	public int removeLayer(long lid) {
		// The long is boxed, so indexOf compares by value.
		int level = order.indexOf(lid);
		if (level >= 0) {
			order.remove(level);
			removed.put(lid, layers.remove(lid));
		}
		return level;
	}

	public void updateLayer(long lid, ArrayList<RectF> rects, RectF rect) {
		Layer layer = layers.get(lid);
		if (layer != null) {
			layer.rects = rects;
			layer.rect = rect;
		}
	}

	/**
	 * @return 包含该点的最上层图层，没有时返回-1
	 */
	public long getTouchedLid(float x, float y) {
		// Searches from the top level down, so among overlapping layers the one drawn last wins.
		for (int i = order.size() - 1; i >= 0; i--) {
			long lid = order.get(i);
			if (layers.get(lid).rect.contains(x, y)) {
				return lid;
			}
		}
		return -1;
	}

	public long getLastLayerId() {
		return lastLid;
	}

	public void clear() {
		layers.clear();
		removed.clear();
		order.clear();
		nextLid = 0;
		lastLid = -1;
	}

	/**
	 * 撤销/重做用：把图层（包括已删除的）放到 level 层，level 为-1时删除。
	 */
	void moveLayer(long lid, int level) {
		if (level < 0) {
			removeLayer(lid);
			return;
		}
		Layer layer = removed.remove(lid);
		if (layer != null) {
			layers.put(lid, layer);
		}
		if (layers.containsKey(lid)) {
			order.remove(Long.valueOf(lid));
			// The level is capped at the list size, so a level above the top puts the layer on
			// top. For example, with 2 other layers, level 5 inserts at index 2.
			order.add(Math.min(level, order.size()), lid);
		}
	}

	/** 撤销/重做用：图层（包括已删除的）对应的挂件 id，没有时返回-1 */
	long getOid(long lid) {
		// Also looks in removed layers, so the pendant of a deleted layer can still be found for
		// undo.
		Layer layer = layers.containsKey(lid) ? layers.get(lid) : removed.get(lid);
		return layer == null ? -1 : layer.oid;
	}

	/** 撤销/重做用：恢复图层的状态 */
	void restoreLayer(Layer state) {
		// The stored state is cloned so later edits to the live layer leave the history snapshot
		// unchanged. A lid found in neither map is ignored.
		Layer copy = state.clone();
		if (layers.containsKey(copy.lid)) {
			layers.put(copy.lid, copy);
		} else if (removed.containsKey(copy.lid)) {
			removed.put(copy.lid, copy);
		}
	}
}
