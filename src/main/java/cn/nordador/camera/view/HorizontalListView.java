/*
 * Lays out every adapter item in one horizontal row, scrolls it by dragging and reports taps
 * through performItemClick. onLayout creates all children at once whenever there are none. reset,
 * run on setAdapter and on each data change, removes them and scrolls back to 0, so the next
 * layout rebuilds the row. onLayout also records the row's total width, which scrollToX uses to
 * clamp scrolling. Each touch goes to the children and to a GestureDetector that turns drags into
 * scrolls and taps into item clicks.
 */
package cn.nordador.camera.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的每一项排成一行，左右拖动滚动，点击某项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private GestureDetector mGesture;
	/**
	 * Sum of the children's measured widths. It is 0 before the first layout, so any scroll is
	 * clamped to 0 until then.
	 */
	private int mTotalWidth = 0;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down event lets the detector go on to report scrolls and taps for this
			// gesture.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, so the row scrolls toward later
			// items.
			scrollToX(getScrollX() + (int) distanceX);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			// Child hit rects are in content coordinates, so the scroll offset is added to the
			// touch x. For example, with scrollX 200 a tap at x 50 tests 250 and hits a child laid
			// out from 240 to 360.
			int x = (int) e.getX() + getScrollX();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, (int) e.getY())) {
					// The child index equals the adapter position because every item is a child,
					// added in order.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataObserver);
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Only positions that already have a laid-out child are valid here.
		scrollToX(getChildAt(position).getLeft());
	}

	private void scrollToX(int x) {
		// For example, a total width of 900 in a 600-wide view gives max 300, so x of -20 becomes
		// 0 and 400 becomes 300. A row narrower than the view cannot scroll.
		int max = Math.max(0, mTotalWidth - getWidth());
		scrollTo(Math.max(0, Math.min(x, max)), 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		if (getChildCount() == 0) {
			// Every item is built at once with a null convertView, so nothing is recycled.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		// 每项按自身宽度、整行高度依次排开
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// Width is unspecified so each child takes its own width, and its height is capped at
			// the row height.
			child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0, params.height));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mTotalWidth = x;
		// Re-clamps the current scroll, since the total width may have changed.
		scrollToX(getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, so drags that start on an
		// item still scroll.
		return mGesture.onTouchEvent(ev) || handled;
	}
}
