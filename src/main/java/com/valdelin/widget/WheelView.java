/*
 * Draws a vertical picker of consecutive integers and turns touches into changes of the selected
 * index. Drags go straight from the gesture detector to doScroll, while flings and the snap to a
 * row run on a Scroller whose positions computeScroll hands to doScroll as deltas. doScroll turns
 * the accumulated pixel offset into whole-row steps through setCurrentItem, which notifies
 * listeners. It keeps the leftover pixels in scrollOffset, and onDraw shifts the rows by that
 * amount.
 */
package com.valdelin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valdelin.contrl.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of the whole numbers from min to max. The current item is the index into that
 * range (0 for min); it is drawn in the middle row, followed by the label.
 */
public class WheelView extends View {
	/** Text size in pixels; may be set before the wheel is shown. */
	public int TEXT_SIZE;
	/** Used while TEXT_SIZE is not a positive size. */
	private final int defaultTextSize;
	private static final int VISIBLE_ITEMS = 5;
	private int minValue = 0;
	private int maxValue = 9;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	/** How far the middle row has moved up from the current item, in pixels. */
	private int scrollOffset = 0;
	/**
	 * The Scroller's y at the previous computeScroll. It is reset to 0 before each fling or snap
	 * because both start the Scroller at 0, so only the change since the last frame reaches
	 * doScroll.
	 */
	private int lastScrollY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;
	private Scroller scroller;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics());
		TEXT_SIZE = defaultTextSize;
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll(Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Velocity is negated because it is positive for a downward fling, the opposite
				// sign of doScroll's deltas. The ±100000 bounds leave the fling effectively
				// unbounded, so the wheel's own clamping stops it.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -100000, 100000);
				invalidate();
				return true;
			}
		});
	}

	public void setRange(int min, int max) {
		minValue = min;
		maxValue = max;
		// When the range shrinks below the current index, the index is clamped to the new last
		// item, which also notifies listeners.
		if (currentItem >= getItemsCount()) {
			setCurrentItem(getItemsCount() - 1);
		} else {
			invalidate();
		}
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		if (isCyclic) {
			// Negative indices wrap too: with 10 items, -1 becomes ((-1 % 10) + 10) % 10 = 9, and
			// 12 becomes 2.
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		// Listeners hear only real changes, with the old and new index. The redraw below always
		// happens because scrollOffset may have moved.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return maxValue - minValue + 1;
	}

	private int textSize() {
		return TEXT_SIZE > 0 ? TEXT_SIZE : Math.max(1, defaultTextSize);
	}

	private int getItemHeight() {
		return textSize() * 2;
	}

	/**
	 * Moves the wheel by delta pixels (up for positive), changing the current item for every
	 * whole row passed.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollOffset += delta;
		// Integer division truncates toward zero. With 96 px rows, an offset of 100 gives one step
		// up and leaves 4, and -100 gives one step down and leaves -4.
		int steps = scrollOffset / itemHeight;
		int pos = currentItem + steps;
		if (!isCyclic) {
			if (pos <= 0) {
				steps = -currentItem;
				pos = 0;
			} else if (pos >= count - 1) {
				steps = count - 1 - currentItem;
				pos = count - 1;
			}
		}
		scrollOffset -= steps * itemHeight;
		// At either end, leftover pixels that point past the end are dropped, so the wheel cannot
		// be dragged beyond its first or last row.
		if (!isCyclic && ((pos == 0 && scrollOffset < 0) || (pos == count - 1 && scrollOffset > 0))) {
			scrollOffset = 0;
		}
		setCurrentItem(pos);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The detector handles the up event first. A fling it starts there leaves the Scroller
		// running, so the snap waits for computeScroll at the fling's end.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Rolls to the nearest row.
	 */
	private void justify() {
		if (scrollOffset == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int target = -scrollOffset;
		// Picks the nearer row. With 96 px rows, an offset of 60 is past half, so the wheel rolls
		// 36 px on to the next row; an offset of 30 rolls back by 30.
		if (scrollOffset > itemHeight / 2) {
			target = itemHeight - scrollOffset;
		} else if (scrollOffset < -itemHeight / 2) {
			target = -itemHeight - scrollOffset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				// When a fling ends, this starts the snap to a row. When the snap itself ends,
				// scrollOffset is back at 0 and justify returns at once.
				justify();
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(textSize());
		int textWidth = (int) paint.measureText(String.valueOf(Math.max(Math.abs(minValue), Math.abs(maxValue)))
				+ (label == null ? "" : label)) + textSize() * 2;
		int width = resolveSize(textWidth, widthMeasureSpec);
		int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		paint.setTextSize(textSize());
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// Counts the rows needed above and below the middle, plus one for a partly shown row. A
		// 480 px view with 96 px rows gives 480 / 96 / 2 + 1 = 3, so i runs from -3 to 3.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight - scrollOffset;
			paint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			canvas.drawText(String.valueOf(minValue + index), centerX, y + baseline, paint);
		}
		paint.setColor(0xFF1E88E5);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (label != null) {
			paint.setColor(0xFF333333);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(textSize() * 0.8f);
			// The value is measured at the label's 0.8 size and divided by 0.8 to get its width at
			// full size, so the label starts a quarter text size right of the centred value.
			float valueWidth = paint.measureText(String.valueOf(minValue + currentItem)) / 0.8f;
			canvas.drawText(label, centerX + valueWidth / 2f + textSize() / 4f, centerY + baseline * 0.8f, paint);
		}
	}
}
