/*
 * Lays out every adapter view left to right and scrolls them sideways by shifting the children,
 * not through scrollTo. reset rebuilds the children whenever the adapter or its data changes.
 * onMeasure and onLayout then size and place them and record the content width. scrollOffset holds
 * the total shift, and moveBy keeps it between 0 and maxOffset. The gesture detector turns drags
 * into moveBy calls, runs flings through the Scroller that computeScroll reads, and hit-tests taps
 * against the shifted children.
 */
package com.valdelin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row of the adapter's views, side by side, that scrolls sideways and reports taps on them
 * through the item click listener. Every item view is made when the data is set, so it suits
 * short lists such as a film's stills.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** How far the row is scrolled to the left, in pixels. */
	private int scrollOffset = 0;
	/**
	 * Set in onLayout; before the first layout it is 0, so maxOffset is 0 and no scroll takes
	 * effect.
	 */
	private int contentWidth = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops any fling in progress. Returning true lets the detector receive the rest
				// of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// Keeps a vertical parent from taking over a sideways drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				moveBy(Math.round(distanceX));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling (velocityX -2000) must raise
				// the offset; the Scroller runs from scrollOffset toward maxOffset at 2000 px/s.
				scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Children are added in adapter order, so the child index is the adapter position.
				// Their bounds already include the scroll shift, so tap coordinates are compared
				// directly.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter always starts scrolled to the left end.
		scrollOffset = 0;
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView is passed, so every item view is created anew on each reset.
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int vertical = getPaddingTop() + getPaddingBottom();
		// An exact height minus padding is imposed on the children; for example, EXACTLY 200 with
		// 10+10 padding gives 180. Any other mode leaves the children unconstrained.
		int childHeightSpec = heightMode == MeasureSpec.EXACTLY
				? MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - vertical), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Only a positive width is fixed; WRAP_CONTENT and MATCH_PARENT are negative
			// constants, so both are measured unconstrained.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: childHeightSpec;
			child.measure(widthSpec, heightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The tallest child plus padding, limited by the parent's spec.
		int height = resolveSize(maxHeight + vertical, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int x = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Layout puts the children at their unscrolled places, which undoes the earlier
			// offsetLeftAndRight shifts.
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		contentWidth = x + getPaddingRight();
		// The old offset is re-clamped to the new width and applied again from 0. For example,
		// offset 300, content 900 and width 700 give a maximum of 200, so the children shift by
		// -200.
		int offset = Math.min(scrollOffset, maxOffset());
		scrollOffset = 0;
		moveBy(offset);
	}

	private int maxOffset() {
		return Math.max(0, contentWidth - getWidth());
	}

	/**
	 * Scrolls the row left by dx (right for negative), within its ends.
	 */
	private void moveBy(int dx) {
		// Worked case: offset 150, maximum 200 and dx 100 give a new offset of 200, so the
		// children shift by -50.
		int newOffset = Math.max(0, Math.min(maxOffset(), scrollOffset + dx));
		int d = newOffset - scrollOffset;
		if (d != 0) {
			scrollOffset = newOffset;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(-d);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// The Scroller's x is an absolute offset, so the difference is passed on and moveBy
			// clamps it.
			moveBy(scroller.getCurrX() - scrollOffset);
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first and the detector always sees it. Returning true keeps the
		// whole gesture here even when no child takes the down event.
		super.dispatchTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}
}
