package com.valdelin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valdelin.bean.Seat;
import com.valdelin.common.StringUtils;
import com.valdelin.contrl.OnSeatClickListener;
import com.valdelin.ui.SeatChooseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Seat map of one hall. Rows of Seat are drawn by state ("0" free, "11" chosen, anything else
 * taken; couple seats joined and outlined in pink; a seat without seatNo is an aisle), with the
 * row labels pinned on the left and the screen on top. GestureListener pans the map through the
 * offset and position members and picks seats through getRowIndex and getColumnIndex. After a
 * pan or a tap, the thumbnail shows the whole map with the visible part for three seconds.
 * <p>
 * posX and posY are the map coordinates at the view's left and top edge; offsetX and offsetY
 * are the map's translation, always their negatives.
 */
public class SeatView extends View {
	private static final String CHOSEN = "11";
	private static final String FREE = "0";

	public Context mContext;
	public SeatChooseActivity sca;
	/** Created once here; init keeps it, so its isClose and numchose survive a reload. */
	public GestureListener gs;
	public boolean isFirst = true;
	/** Cleared when the screen closes; the thumbnail countdown stops then. */
	public boolean isContinu = true;

	private GestureDetector gestureDetector;
	private OnSeatClickListener seatCallback;
	private List<List<Seat>> seatList = new ArrayList<List<Seat>>();
	private SeatThumView thumView;
	private Bitmap thumBitmap;
	private JSONArray rowLabels;
	private int columns;
	private int rows;
	private int labelWidth;
	private int offsetX, offsetY, posX, posY;
	private boolean isMove = false;
	private boolean isThum = false;
	private int numThum = 0;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable thumCountDown = new Runnable() {
		@Override
		public void run() {
			if (!isContinu) {
				return;
			}
			numThum--;
			if (numThum <= 0) {
				isThum = false;
				if (thumView != null) {
					thumView.setVisibility(View.INVISIBLE);
				}
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	public SeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		density = context.getResources().getDisplayMetrics().density;
		labelWidth = dp(20);
		gs = new GestureListener(this);
		gestureDetector = new GestureDetector(context, gs);
	}

	/**
	 * Shows a new seat list, which stays the list GetSeatList returns. max is not used here: the
	 * limit of four seats is GestureListener's; rowLabels, one name per row, may be null.
	 */
	public void init(int cols, int rows, List<List<Seat>> seats, SeatThumView thumb, int max,
			JSONArray rowLabels) {
		this.columns = cols;
		this.rows = rows;
		this.seatList = seats;
		this.thumView = thumb;
		this.rowLabels = rowLabels;
		offsetX = offsetY = posX = posY = 0;
		isFirst = true;
		isMove = true;
		SetIsThum(true);
		setNumThum(3);
		invalidate();
	}

	/**
	 * Width of the row label column, in dp.
	 */
	public void setXOffset(int x) {
		labelWidth = dp(x);
		invalidate();
	}

	public void setOnSeatClickListener(OnSeatClickListener listener) {
		seatCallback = listener;
	}

	public OnSeatClickListener getSeatCallback() {
		return seatCallback;
	}

	public List<List<Seat>> GetSeatList() {
		return seatList;
	}

	public boolean getIsMove() {
		return isMove;
	}

	public void SetIsThum(boolean isThum) {
		this.isThum = isThum;
	}

	/**
	 * Keeps the thumbnail up for n more seconds.
	 */
	public void setNumThum(int n) {
		numThum = n;
		handler.removeCallbacks(thumCountDown);
		if (isContinu && n > 0) {
			handler.postDelayed(thumCountDown, 1000);
		}
	}

	public int getContentWidth() {
		return labelWidth + 2 * margin() + columns * seatSize();
	}

	public int getContentHeight() {
		return screenHeight() + margin() + rows * seatSize();
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * Moves the map left by x, as addPosX moves the view's window right by x.
	 */
	public void addOffsetX(int x) {
		offsetX -= x;
	}

	public void addOffsetY(int y) {
		offsetY -= y;
	}

	public int getPosX() {
		return posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	public void addPosX(int x) {
		posX += x;
	}

	public void addPosY(int y) {
		posY += y;
	}

	/**
	 * Column of the seat under view x, or -1 left of the seats.
	 */
	public int getColumnIndex(int x) {
		int cx = x - offsetX - leftShift() - labelWidth - margin();
		if (cx < 0) {
			return -1;
		}
		return cx / seatSize();
	}

	/**
	 * Row of the seat under view y, or -1 above the seats.
	 */
	public int getRowIndex(int y) {
		int cy = y - offsetY - screenHeight();
		if (cy < 0) {
			return -1;
		}
		return cy / seatSize();
	}

	/**
	 * A tap ends the first view of the map.
	 */
	public void setcurrentSeat(MotionEvent event) {
		isFirst = false;
	}

	/**
	 * Stops the thumbnail countdown and frees the thumbnail's bitmap.
	 */
	public void freeRecycle() {
		handler.removeCallbacks(thumCountDown);
		if (thumView != null) {
			thumView.free();
		}
		thumBitmap = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// GestureListener.onDown returns false; the rest of the gesture must still come here.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		offsetX = offsetY = posX = posY = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (seatList == null || seatList.isEmpty()) {
			return;
		}
		int size = seatSize();
		int left = offsetX + leftShift() + labelWidth + margin();
		int top = offsetY + screenHeight();
		drawScreen(canvas, left, offsetY, size);
		for (int r = 0; r < seatList.size(); r++) {
			List<Seat> row = seatList.get(r);
			float y = top + r * size;
			if (y + size < 0 || y > getHeight()) {
				continue;
			}
			for (int c = 0; c < row.size(); c++) {
				float x = left + c * size;
				if (x + size < 0 || x > getWidth()) {
					continue;
				}
				drawSeat(canvas, row, c, x, y, size);
			}
		}
		drawRowLabels(canvas, top, size);
		if (isThum) {
			updateThum();
		}
	}

	private void drawScreen(Canvas canvas, int left, int top, int size) {
		float width = Math.max(columns * size * 0.6f, dp(60));
		float center = left + columns * size / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFBBBBBB);
		rect.set(center - width / 2, top + dp(4), center + width / 2, top + dp(10));
		canvas.drawRoundRect(rect, dp(3), dp(3), paint);
		paint.setColor(0xFF666666);
		paint.setTextSize(dp(11));
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("银幕", center, top + dp(24), paint);
	}

	private void drawSeat(Canvas canvas, List<Seat> row, int c, float x, float y, int size) {
		Seat seat = row.get(c);
		if (isAisle(seat)) {
			return;
		}
		float inset = size * 0.12f;
		boolean couple = !StringUtils.isEmpty(seat.getGroupCode());
		// A couple seat reaches its partner, so the pair reads as one wide seat.
		boolean joinLeft = couple && c > 0 && sameGroup(seat, row.get(c - 1));
		boolean joinRight = couple && c + 1 < row.size() && sameGroup(seat, row.get(c + 1));
		rect.set(x + (joinLeft ? 0 : inset), y + inset, x + size - (joinRight ? 0 : inset), y + size - inset);
		String state = seat.getSeatState();
		int fill;
		int border;
		if (CHOSEN.equals(state)) {
			fill = 0xFF2BB24C;
			border = 0xFF2BB24C;
		} else if (FREE.equals(state)) {
			fill = Color.WHITE;
			border = couple ? 0xFFE91E63 : 0xFF888888;
		} else {
			fill = 0xFFCCCCCC;
			border = 0xFFCCCCCC;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fill);
		canvas.drawRoundRect(rect, inset, inset, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, density));
		paint.setColor(border);
		canvas.drawRoundRect(rect, inset, inset, paint);
		paint.setStyle(Paint.Style.FILL);
	}

	private void drawRowLabels(Canvas canvas, int top, int size) {
		float left = leftShift();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x55000000);
		rect.set(left, top, left + labelWidth, top + seatList.size() * size);
		canvas.drawRoundRect(rect, labelWidth / 2f, labelWidth / 2f, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(Math.min(size * 0.45f, labelWidth * 0.6f));
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		for (int r = 0; r < seatList.size(); r++) {
			String label = rowLabels != null && r < rowLabels.length() ? rowLabels.optString(r)
					: String.valueOf(r + 1);
			canvas.drawText(label, left + labelWidth / 2f, top + r * size + size / 2f + baseline, paint);
		}
	}

	/**
	 * Draws the whole map small, with the visible part framed in red, into the thumbnail view.
	 */
	private void updateThum() {
		if (thumView == null) {
			return;
		}
		int contentWidth = getContentWidth();
		int contentHeight = getContentHeight();
		int maxWidth = thumView.getWidth() > 0 ? Math.min(thumView.getWidth(), dp(120)) : dp(120);
		float scale = (float) maxWidth / contentWidth;
		int width = maxWidth;
		int height = Math.max(1, (int) (contentHeight * scale));
		if (thumBitmap == null || thumBitmap.isRecycled() || thumBitmap.getWidth() != width
				|| thumBitmap.getHeight() != height) {
			thumBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		Canvas c = new Canvas(thumBitmap);
		c.drawColor(0x99000000);
		int size = seatSize();
		paint.setStyle(Paint.Style.FILL);
		for (int r = 0; r < seatList.size(); r++) {
			List<Seat> row = seatList.get(r);
			for (int col = 0; col < row.size(); col++) {
				Seat seat = row.get(col);
				if (isAisle(seat)) {
					continue;
				}
				String state = seat.getSeatState();
				paint.setColor(CHOSEN.equals(state) ? 0xFF2BB24C : FREE.equals(state) ? Color.WHITE : 0xFF777777);
				float x = (labelWidth + margin() + col * size) * scale;
				float y = (screenHeight() + r * size) * scale;
				c.drawRect(x, y, x + Math.max(1, size * scale * 0.8f), y + Math.max(1, size * scale * 0.8f), paint);
			}
		}
		float viewLeft = -offsetX - leftShift();
		float viewTop = -offsetY;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, density));
		paint.setColor(Color.RED);
		c.drawRect(Math.max(0, viewLeft * scale), Math.max(0, viewTop * scale),
				Math.min(width - 1, (viewLeft + getWidth()) * scale), Math.min(height - 1, (viewTop + getHeight()) * scale), paint);
		paint.setStyle(Paint.Style.FILL);
		thumView.setBitmap(thumBitmap);
		thumView.setVisibility(View.VISIBLE);
		thumView.invalidate();
	}

	private boolean isAisle(Seat seat) {
		return seat == null || StringUtils.isEmpty(seat.getSeatNo());
	}

	private boolean sameGroup(Seat seat, Seat other) {
		return other != null && seat.getGroupCode().equals(other.getGroupCode());
	}

	/**
	 * Seats fill the width when they can, between 22 and 36 dp.
	 */
	private int seatSize() {
		if (getWidth() == 0 || columns == 0) {
			return dp(30);
		}
		int fit = (getWidth() - labelWidth - 2 * margin()) / columns;
		return Math.max(dp(22), Math.min(dp(36), fit));
	}

	/**
	 * A map narrower than the view is centred.
	 */
	private int leftShift() {
		return Math.max(0, (getWidth() - getContentWidth()) / 2);
	}

	private int margin() {
		return dp(8);
	}

	private int screenHeight() {
		return dp(32);
	}

	private int dp(float value) {
		return (int) (value * density + 0.5f);
	}
}
