/*
 * Lays its children side by side as pages of equal width and scrolls between them. A horizontal
 * drag moves the content with the finger, held between the first and last page. On release the
 * target page comes from the fling velocity or from the nearest page boundary. snapToPage starts
 * the Scroller and snapRunnable steps it once per animation frame, reporting the final page when
 * it stops. onInterceptTouchEvent and onTouchEvent share lastX and dragging, so a drag that starts
 * over a child is taken over once it passes the touch slop.
 */
package cn.nordador.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 横向分页控件：子View依次排成一行，每个占一页。拖动时跟随手指，松手或快速滑动后停在一页上，
 * 并通知监听者停在了哪一页。
 */
public class HorizontalPager extends ViewGroup {

	// 分页宽度(px)，为0时用控件宽度
	public int fixedPageWidth = 0;

	/**
	 * Snap length in ms. A snap over zero distance gets duration 0 instead, so it ends on its
	 * first frame.
	 */
	private static final int SNAP_DURATION = 400;

	/**
	 * Kept within 0..childCount-1 by setCurrentPage and snapToPage. It is applied again on every
	 * layout while no snap is running.
	 */
	private int currentPage = 0;
	private Scroller scroller;
	/**
	 * Obtained on the first touch event of a gesture and recycled on up or cancel, so it is null
	 * between gestures.
	 */
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int minFlingVelocity;
	/**
	 * Both touch handlers write this, so a drag delta is always measured from the last point
	 * either of them saw.
	 */
	private float lastX;
	private boolean dragging = false;
	private ArrayList<OnScrollListener> listeners = new ArrayList<OnScrollListener>();

	public interface OnScrollListener {
		// 停在了第几页
		void onViewScrollFinished(int currentPage);

		// 松手时的位置，fling为true表示是快速滑动
		void onUp(int scrollX, boolean fling);

		void onScroll(int scrollX);
	}

	public HorizontalPager(Context context) {
		this(context, null);
	}

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/**
	 * With fixedPageWidth unset, this is 0 before the first layout, so page offsets computed
	 * earlier are all 0.
	 */
	private int pageWidth() {
		return fixedPageWidth > 0 ? fixedPageWidth : getWidth();
	}

	public void addOnScrollListener(OnScrollListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes any pending snap frame so it cannot scroll back later, then jumps with no animation
	 * and no onViewScrollFinished. With no children, the page clamps to 0.
	 */
	public void setCurrentPage(int page) {
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		removeCallbacks(snapRunnable);
		scroller.forceFinished(true);
		scrollTo(currentPage * pageWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured exactly one page wide and as tall as the pager, which is what
		// lets a page be found as scrollX / pageWidth.
		int width = fixedPageWidth > 0 ? fixedPageWidth : getMeasuredWidth();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// The scroll is restored only when idle, so a relayout does not cut off a running snap.
		// After a resize the content still moves to the current page's new offset.
		if (scroller.isFinished()) {
			scrollTo(currentPage * pageWidth(), 0);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollListener listener : listeners) {
			listener.onScroll(l);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns true on down if a snap is still running, or once a move passes the slop. The
		// rest of the gesture then goes to onTouchEvent instead of the child.
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastX) > touchSlop) {
				dragging = true;
				// Resetting lastX here makes the drag start from where the slop was crossed, so
				// the content does not jump by the slop distance.
				lastX = ev.getX();
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Touching during a snap stops it where it is, and the finger carries on from that
			// offset.
			removeCallbacks(snapRunnable);
			scroller.forceFinished(true);
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - lastX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// For example, 3 pages of 400 px give maxX 800. Moving the finger 30 px left at
				// scrollX 790 gives 820, which is clamped to 800.
				int maxX = (getChildCount() - 1) * pageWidth();
				int newX = Math.max(0, Math.min(maxX, getScrollX() + (int) (lastX - x)));
				scrollTo(newX, 0);
				lastX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The velocity is in pixels per second. A negative value means the finger moved left.
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			boolean fling = Math.abs(velocity) > minFlingVelocity;
			int width = pageWidth();
			int page;
			// With width 400 and scrollX 500, a left fling picks page 2 and a right fling picks
			// page 1. A result past the last page is clamped in snapToPage.
			if (fling) {
				// 向左甩去下一页，向右甩回上一页
				page = velocity < 0 ? getScrollX() / width + 1 : getScrollX() / width;
			} else {
				// Without a fling, the nearest page wins: scrollX 599 with width 400 gives (599 +
				// 200) / 400 = 1, and scrollX 600 gives 2.
				page = (getScrollX() + width / 2) / width;
			}
			for (OnScrollListener listener : listeners) {
				listener.onUp(getScrollX(), fling);
			}
			snapToPage(page);
			// The tracker is released and dragging is cleared, so the next gesture starts fresh.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	/**
	 * Sets currentPage before the animation starts and replaces any pending frame callback, so
	 * only one runnable steps the scroller.
	 */
	private void snapToPage(int page) {
		currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = currentPage * pageWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, dx == 0 ? 0 : SNAP_DURATION);
		removeCallbacks(snapRunnable);
		postOnAnimation(snapRunnable);
	}

	// 滚动到目标页，结束时通知监听者
	private Runnable snapRunnable = new Runnable() {
		@Override
		public void run() {
			// Applies the scroller position and reposts itself while computeScrollOffset returns
			// true. The first frame that returns false notifies the listeners with currentPage.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postOnAnimation(this);
			} else {
				for (OnScrollListener listener : listeners) {
					listener.onViewScrollFinished(currentPage);
				}
			}
		}
	};
}
