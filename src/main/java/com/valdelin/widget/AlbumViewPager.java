package com.valdelin.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of ZoomImageViews that leaves the touches to the image while it is zoomed or
 * pinched.
 */
public class AlbumViewPager extends ViewPager implements ZoomImageView.OnMovingListener {
	private boolean childIsBeingDragged = false;

	public AlbumViewPager(Context context) {
		super(context);
	}

	public AlbumViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (childIsBeingDragged) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// ViewPager can lose track of a pointer during a pinch.
			return false;
		}
	}

	@Override
	public void startDrag() {
		childIsBeingDragged = true;
	}

	@Override
	public void stopDrag() {
		childIsBeingDragged = false;
	}
}
