/*
 * Reports only the new vertical position t to its single listener, after ScrollView has applied
 * the scroll. The horizontal values are dropped.
 */
package com.valdelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to an OnScrollListener.
 */
public class MovieDetaiScrolllView extends ScrollView {
	/**
	 * One listener; a new call to the setter replaces it, and null stops the reports.
	 */
	private OnScrollListener onScrollListener;

	public MovieDetaiScrolllView(Context context) {
		super(context);
	}

	public MovieDetaiScrolllView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MovieDetaiScrolllView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
