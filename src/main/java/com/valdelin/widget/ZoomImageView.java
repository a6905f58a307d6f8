/*
 * Shows a drawable scaled to fit and centred. A pinch or double tap zooms between that fit scale
 * and four times it, and the image pans while zoomed. All gestures edit one shared Matrix and pass
 * through applyMatrix, which pulls the image back over the view before applying it. fit resets the
 * matrix whenever the drawable or the view size changes, and touch handling tells an optional
 * listener when the image wants the drag for itself.
 */
package com.valdelin.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image fitted to the view that zooms with two fingers (or a double tap) and pans while zoomed.
 * While it is zoomed or pinched it tells its OnMovingListener, so a pager stops paging.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	/**
	 * Scale at which fit shows the whole image; zooming never goes below it.
	 */
	private float fitScale = 1f;
	private OnMovingListener movingListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, the view ignores setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (isZoomed()) {
					// Scroll distances are old minus new position, so negating them makes the
					// image follow the finger.
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fit();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setOnMovingListener(OnMovingListener movingListener) {
		this.movingListener = movingListener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (movingListener != null) {
			int action = event.getActionMasked();
			// Asks the listener to hold the drag on every event while the image is zoomed or
			// pinched. stopDrag comes only on an up or cancel while unzoomed with one finger.
			if (isZoomed() || event.getPointerCount() > 1) {
				movingListener.startDrag();
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				movingListener.stopDrag();
			}
		}
		return true;
	}

	/**
	 * Scales the image to fit the view and centres it.
	 */
	private void fit() {
		Drawable d = getDrawable();
		// Called from the superclass constructor too, before the fields are set.
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Takes the smaller ratio so both sides fit. A 2000x1000 image in a 1080x1920 view gets
		// 0.54 and is moved down by (1920 - 540) / 2 = 690.
		fitScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2f, (getHeight() - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// Only equal x and y scales are ever applied, with no rotation, so the x scale is the
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin keeps rounding left over after zooming back out from counting as zoomed.
		return getDrawable() != null && getScale() > fitScale * 1.01f;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// Clamps the new scale. With fit 0.5, current 1.8 and factor 1.5, the request is 2.7,
		// which is cut to 2.0, so the matrix scales by 2.0 / 1.8 about the focus.
		float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
		float f = target / scale;
		matrix.postScale(f, f, focusX, focusY);
		applyMatrix();
	}

	/**
	 * Keeps the image over the view: centred along a side smaller than the view, otherwise with
	 * no gap at either edge.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		int w = getWidth();
		int h = getHeight();
		float dx = 0;
		float dy = 0;
		// Example: an image 1500 px wide in a 1080 px view with its left edge at 20 moves 20 px
		// left; with its right edge at 1000 it moves 80 px right.
		if (r.width() <= w) {
			dx = (w - r.width()) / 2f - r.left;
		} else if (r.left > 0) {
			dx = -r.left;
		} else if (r.right < w) {
			dx = w - r.right;
		}
		if (r.height() <= h) {
			dy = (h - r.height()) / 2f - r.top;
		} else if (r.top > 0) {
			dy = -r.top;
		} else if (r.bottom < h) {
			dy = h - r.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	public interface OnMovingListener {
		void startDrag();

		void stopDrag();
	}
}
