/*
 * Keeps an undo and redo list of layer edits. An edit is either a level change, where level -1
 * means the layer was removed, or before and after snapshots of a layer and its pendant. Records
 * before index are applied. Adding one drops every record after index, so a new edit ends the redo
 * branch. undo and redo hand a record to apply, which moves the layer through LayerManager and
 * hides or shows its pendant, or restores the saved snapshots.
 */
package cn.nordador.camera.widget;

import cn.nordador.camera.widget.LayerManager.Layer;
import cn.nordador.camera.widget.PendantManager.Pendant;

import java.util.ArrayList;

/**
 * 历史记录：图层层级的变化（-1 为删除）和图层、挂件的修改，可撤销、重做。
 */
public class HistoryManager {

	/**
	 * When update is false only lid and the two levels are used; otherwise only the snapshots are
	 * used.
	 */
	private static class Record {
		long lid;
		boolean update;
		int lastLevel, currLevel;
		Layer layerBefore, layerAfter;
		Pendant pendantBefore, pendantAfter;
	}

	private LayerManager layerManager;
	private PendantManager pendantManager;
	private ArrayList<Record> records = new ArrayList<Record>();
	/** records 中 index 之前的已执行，之后的可重做 */
	private int index = 0;

	public HistoryManager(LayerManager layerManager, PendantManager pendantManager) {
		this.layerManager = layerManager;
		this.pendantManager = pendantManager;
	}

	public void recordChangeLevel(long lid, int lastLevel, int currLevel) {
		// A move to the same level is not recorded, so undo never spends a step on a no-op.
		if (lastLevel == currLevel) {
			return;
		}
		Record r = new Record();
		r.lid = lid;
		r.lastLevel = lastLevel;
		r.currLevel = currLevel;
		add(r);
	}

	public void recordUpdate(long lid, Layer layerBefore, Layer layerAfter, Object pendantBefore,
			Object pendantAfter) {
		Record r = new Record();
		r.lid = lid;
		r.update = true;
		r.layerBefore = layerBefore;
		r.layerAfter = layerAfter;
		r.pendantBefore = (Pendant) pendantBefore;
		r.pendantAfter = (Pendant) pendantAfter;
		add(r);
	}

	private void add(Record r) {
		while (records.size() > index) {
			records.remove(records.size() - 1);
		}
		records.add(r);
		index++;
	}

	public void undo() {
		if (index > 0) {
			apply(records.get(--index), true);
		}
	}

	public void redo() {
		if (index < records.size()) {
			apply(records.get(index++), false);
		}
	}

	private void apply(Record r, boolean back) {
		if (r.update) {
			layerManager.restoreLayer(back ? r.layerBefore : r.layerAfter);
			Pendant p = back ? r.pendantBefore : r.pendantAfter;
			// A record may hold no pendant snapshot, in which case only the layer is restored.
			if (p != null) {
				pendantManager.restorePendant(p);
			}
		} else {
			int level = back ? r.lastLevel : r.currLevel;
			long oid = layerManager.getOid(r.lid);
			layerManager.moveLayer(r.lid, level);
			// Level -1 takes the pendant's id out of the live list but keeps its data. Any other
			// level lists it again if the pendant still exists.
			if (level < 0) {
				pendantManager.removePid(oid);
			} else {
				pendantManager.restorePid(oid);
			}
		}
	}

	/** @return 上一操作的图层，没有时返回null */
	public Layer getLastLayer() {
		// Can be null when the last applied record's layer has been removed, since getLayer looks
		// only at live layers.
		return index == 0 ? null : layerManager.getLayer(records.get(index - 1).lid);
	}

	public void clear() {
		records.clear();
		index = 0;
	}
}
