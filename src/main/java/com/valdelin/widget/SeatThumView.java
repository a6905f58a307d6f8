/*
 * Draws a bitmap set by the caller at the view's top-left corner and lets the owner recycle it.
 */
package com.valdelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SeatThumView extends View{
	
	private Bitmap bitmap = null;
	/**
	 * Stays null, so drawBitmap uses default paint settings.
	 */
	private Paint paint = null;
	
	public SeatThumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置位图
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap) {
		// Doesn't invalidate, so the new bitmap only appears on the next redraw.
		this.bitmap = bitmap;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
	}
	/**
	 * 释放资源
	 */
	public void free() {
		// Skips a bitmap that is already recycled; setting the field to null makes onDraw stop
		// drawing it.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
