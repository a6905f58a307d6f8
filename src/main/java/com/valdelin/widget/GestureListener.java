/*
 * Turns gestures on the seat map into scrolling and seat picking for the SeatView passed in.
 * onScroll shifts the view's position and offset, clamped to the content, but only while the view
 * says it can move. onSingleTapUp may ask the user to log in, or refuse when sales are stopped.
 * Otherwise it maps the tap to a row and column and toggles that seat, together with any seat in
 * the same row sharing its group code. numchose carries the pick count from tap to tap.
 */
package com.valdelin.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valdelin.AppConfig;
import com.valdelin.bean.Seat;
import com.valdelin.ui.LoginActivity;

import java.util.List;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

	public boolean isClose;
	private SeatView mSsView;
	/**
	 * Running pick count: each seat set to "11" adds one and each seat cleared to "0" subtracts
	 * one. New picks are refused once it reaches four, and callers can reset it with setNumchose.
	 */
	private int numchose = 0;
	private RemindDialog rDialog;

	GestureListener(SeatView seatV) {
		this.mSsView = seatV;
	}

	public int getNumchose() {
		return numchose;
	}

	public void setNumchose(int numchose) {
		this.numchose = numchose;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return super.onDoubleTap(e);
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return super.onDoubleTapEvent(e);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if (mSsView.getIsMove()) {
			mSsView.SetIsThum(true);
			mSsView.setNumThum(3);
			// 内容小于视图且未偏移时，该方向不滚动
			boolean isHideContainHor = true;
			boolean isHideContainVer = true;
			// An axis is frozen only when the content fits inside the view on that axis and has
			// not been shifted. Content larger than the view, or already offset, still scrolls.
			if (mSsView.getContentWidth() < mSsView.getMeasuredWidth()
					&& 0.0f == mSsView.getOffsetX()) {
				isHideContainHor = false;
			}
			if (mSsView.getContentHeight() < mSsView.getMeasuredHeight()
					&& 0.0f == mSsView.getOffsetY()) {
				isHideContainVer = false;
			}

			if (isHideContainHor) {
				// The rounded distance is added to both posX and offsetX and then clamped so posX
				// stays between 0 and contentWidth minus view width. Example: content 1000, view
				// 400, posX 590, distanceX 20.4 gives 20. posX becomes 610, which exceeds 600, so
				// posX is set to 600 and offsetX to -600.
				int disX = Math.round(distanceX);
				mSsView.addOffsetX(disX);
				mSsView.addPosX(disX);
				if (mSsView.getPosX() < 0) {
					mSsView.setPosX(0);
					mSsView.setOffsetX(0);
				}
				if (mSsView.getPosX() + mSsView.getMeasuredWidth() > mSsView.getContentWidth()) {
					mSsView.setPosX(mSsView.getContentWidth() - mSsView.getMeasuredWidth());
					mSsView.setOffsetX(mSsView.getMeasuredWidth() - mSsView.getContentWidth());
				}
			}

			if (isHideContainVer) {
				// Same rounding and clamping as the horizontal case, using heights.
				int disY = Math.round(distanceY);
				mSsView.addOffsetY(disY);
				mSsView.addPosY(disY);
				if (mSsView.getPosY() < 0) {
					mSsView.setPosY(0);
					mSsView.setOffsetY(0);
				}
				if (mSsView.getPosY() + mSsView.getMeasuredHeight() > mSsView.getContentHeight()) {
					mSsView.setPosY(mSsView.getContentHeight() - mSsView.getMeasuredHeight());
					mSsView.setOffsetY(mSsView.getMeasuredHeight() - mSsView.getContentHeight());
				}
			}

			mSsView.invalidate();
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		// A login type of -1 shows a prompt whose confirm button starts LoginActivity for a result
		// with request code 1. That cast requires the view's context to be an Activity.
		if (AppConfig.getAppConfig(mSsView.mContext).getLoginType() == -1) {
			rDialog = new RemindDialog(mSsView.mContext);
			rDialog.setTitle("温馨提示");
			rDialog.setContent("请先登录后选座");
			rDialog.setButton1("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							rDialog.dismiss();

						}
					});
			rDialog.setButton2("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							((Activity) mSsView.mContext)
									.startActivityForResult(new Intent(
											mSsView.mContext,
											LoginActivity.class), 1);
							rDialog.dismiss();
						}
					});
			rDialog.show();

		} else {

			if (!isClose) {

				rDialog = new RemindDialog(mSsView.mContext);
				rDialog.setTitle("温馨提示");
				rDialog.setContent("该场次已暂停线上售票，请选择其它场次或至影城柜台购票");
				rDialog.setSingelButton("确定");
				rDialog.show();
				return false;
			}

			int columnIndex = mSsView.getColumnIndex((int) (event.getX()));
			int rowIndex = mSsView.getRowIndex((int) (event.getY()));
			List<List<Seat>> seats = mSsView.GetSeatList();

			if (rowIndex >= 0 && rowIndex < seats.size()) {

				List<Seat> slist = seats.get(rowIndex);
				if (columnIndex >= 0 && columnIndex < slist.size()) {

					Log.i("TAG", "排数：" + rowIndex + "列数：" + columnIndex);
					Seat ps = seats.get(rowIndex).get(columnIndex);
					String state = ps.getSeatState();

					// If the tapped seat has a non-empty group code, every seat in its row with
					// that code is cleared. numchose drops once per seat and cancle runs for each.
					if (state.contentEquals("11")) {// 选中

						 boolean isGroup=false;
						for(Seat s:slist){
							if(s.getGroupCode()!=null&&!s.getGroupCode().equals("")){
									if(s.getGroupCode().equals(seats.get(rowIndex).get(columnIndex)
											.getGroupCode())){
										numchose -- ;
										s.setSeatState("0");
										mSsView.getSeatCallback().cancle(s);
										isGroup=true;
								 }
							}
						}
						if(!isGroup){
							numchose-- ;
							seats.get(rowIndex).get(columnIndex).setSeatState("0");
							if (mSsView.getSeatCallback() != null) {
								mSsView.getSeatCallback().cancle(
										seats.get(rowIndex).get(columnIndex));
							}
						}

					} else if (state.contentEquals("0")) {// 未被选中

						if(numchose<4){
							// Every seat already in the view's chooselist must share the tapped
							// seat's section ID. Otherwise a toast is shown and nothing changes.
							for (Seat seat : mSsView.sca.chooselist) {// 已经选过的座位
								if (!seat.getSectionId().equals(seats.get(rowIndex).get(columnIndex).getSectionId())) {
									mSsView.getSeatCallback().toast("请选择同一区座位");
									return false;
								}
							}
							boolean isGroup=false;
							// Grouped seats are chosen together: tapping one of a pair sharing a
							// code adds two to numchose and calls choose for each. A seat with no
							// code takes the single-pick path below.
							for(Seat s:slist){
								if(s.getGroupCode()!=null&&!s.getGroupCode().equals("")){
										if(s.getGroupCode().equals(seats.get(rowIndex).get(columnIndex)
												.getGroupCode())){
											numchose ++ ;
											s.setSeatState("11");
											mSsView.getSeatCallback().choose(s);
											isGroup=true;
									 }
								}
							}
							if(!isGroup){
								numchose++ ;
								seats.get(rowIndex).get(columnIndex).setSeatState("11");
								if (mSsView.getSeatCallback() != null) {
									mSsView.getSeatCallback().choose(
											seats.get(rowIndex).get(columnIndex));
								}
							}
							
						} else {
							mSsView.getSeatCallback().max();
						}
					}
				}
			}
			// Runs even when the tap missed every seat, so the view records the tapped position
			// whenever isFirst is set.
			if (mSsView.isFirst) {
				mSsView.setcurrentSeat(event);
			}

			mSsView.SetIsThum(true);
			mSsView.setNumThum(3);
			mSsView.invalidate();
		}

		return false;
	}

}
