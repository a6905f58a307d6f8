/*
 * Passes the new horizontal and vertical positions to its single OnScrollChangedListener after
 * ScrollView has updated. The old positions are dropped.
 */
package com.valdelin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.valdelin.contrl.OnScrollChangedListener;

/**
 * ScrollView that reports each scroll to an OnScrollChangedListener.
 */
public class ObservableScrollView extends ScrollView {
	/**
	 * Replaced by each setter call; when it is null, scrolling is reported to no one.
	 */
	private OnScrollChangedListener onScrollChangedListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
		this.onScrollChangedListener = onScrollChangedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t);
		}
	}
}
