// Replacement of PullToRefresh's PullToRefreshBase: a vertical LinearLayout holding a header loading
// view, the refreshable view and a footer loading view. A drag down while the refreshable view is at
// its start (or up while at its end) past a threshold, then released, shows that end's loading view
// and calls onRefresh, as the mode allows; onRefreshComplete hides it again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has MANUAL_REFRESH_ONLY, which this replacement lacks; the four
	 * values here behave as the library's do.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * The library also offers OnRefreshListener2, with separate pull-down and pull-up callbacks;
	 * here only this single callback exists, whichever end was pulled.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private Mode mode = Mode.PULL_FROM_START;
	private final T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private OnRefreshListener<T> onRefreshListener;
	private final int touchSlop;
	private final int threshold;
	// the loading view being pulled, null when no drag is on
	private LoadingLayout dragging;
	private boolean refreshing;
	private float initialX, initialY, distance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	// Children declared inside it in XML go into the refreshable view.
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(refreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) {
					headerLayout.setLastUpdatedLabel(label);
				}
				if (includeEnd) {
					footerLayout.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart) {
					headerLayout.setPullLabel(pullLabel);
				}
				if (includeEnd) {
					footerLayout.setPullLabel(pullLabel);
				}
			}
		};
	}

	public boolean isHeaderShown() {
		return headerLayout.getVisibility() == VISIBLE;
	}

	public boolean isFooterShown() {
		return footerLayout.getVisibility() == VISIBLE;
	}

	public final void onRefreshComplete() {
		refreshing = false;
		dragging = null;
		hide(headerLayout);
		hide(footerLayout);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			break;
		}
		return dragging != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging == null) {
				startDrag(ev);
			}
			if (dragging != null) {
				distance = dragging == headerLayout ? ev.getY() - initialY : initialY - ev.getY();
				dragging.pull(distance > threshold);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging != null && distance > threshold) {
				refreshing = true;
				dragging.refreshing();
				dragging = null;
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(this);
				}
				return true;
			}
			cancelDrag();
			return true;
		case MotionEvent.ACTION_CANCEL:
			cancelDrag();
			return true;
		}
		return false;
	}

	private void down(MotionEvent ev) {
		initialX = ev.getX();
		initialY = ev.getY();
		distance = 0;
		dragging = null;
	}

	private void startDrag(MotionEvent ev) {
		float dy = ev.getY() - initialY;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - initialX)) {
			return;
		}
		if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
			dragging = headerLayout;
		} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			dragging = footerLayout;
		}
		if (dragging != null) {
			// Unlike the library, which scrolls its loading view in step with the finger and
			// animates it back, this shows the whole view at once when a drag starts and hides it
			// at once on cancel or completion.
			dragging.setVisibility(VISIBLE);
		}
	}

	private void cancelDrag() {
		if (dragging != null) {
			hide(dragging);
			dragging = null;
		}
	}

	private static void hide(LoadingLayout layout) {
		layout.setVisibility(GONE);
		layout.reset();
	}
}
