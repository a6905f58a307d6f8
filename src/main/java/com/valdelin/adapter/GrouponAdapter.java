/*
 * Backs a list of LatelyFilm showings. Each row shows the start and end time, hall, language and
 * copy type, the standard price struck through, and a price looked up by member level in the
 * showing's price table. When the context is a SeatChooseActivity, the row whose index matches
 * that activity's position field is highlighted. Any other context shows panType badges instead.
 * checkPosition gets one true entry per item at construction and on every updateData, so its size
 * follows the list.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.ui.SeatChooseActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GrouponAdapter extends BaseAdapter {
	private static final String TAG = "GrouponAdapter";

	private Context context;
	NumberFormat numberFormat = NumberFormat.getInstance();

	private List<LatelyFilm> list;
	private ViewHolder vh;

	private List<Boolean> checkPosition;

	public GrouponAdapter(Context context, List<LatelyFilm> list) {
		this.context = context;
		this.list = list;
		checkPosition = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			checkPosition.add(true);
		}
	}

	/**
	 * Replaces the list and rebuilds checkPosition to the new size before asking the view to
	 * redraw.
	 */
	public void updateData(List<LatelyFilm> list) {
		this.list = list;
		checkPosition = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			checkPosition.add(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		LatelyFilm latelyFilm = list.get(position);

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.groupon_plan_list_item, null);
			vh.tv_start_time = (TextView) convertView
					.findViewById(R.id.groupon_start_time);
			vh.item_main = (LinearLayout) convertView
					.findViewById(R.id.item_main);
			vh.tv_end_time = (TextView) convertView
					.findViewById(R.id.groupon_end_time);
			vh.tv_yu = (TextView) convertView.findViewById(R.id.tv_yu);
			vh.tv_hui = (TextView) convertView.findViewById(R.id.tv_hui);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_this = (TextView) convertView.findViewById(R.id.tv_this);
			vh.tv_qi = (TextView) convertView.findViewById(R.id.tv_qi);
			vh.tv_room = (TextView) convertView.findViewById(R.id.tv_room);
			vh.tv_new_money = (TextView) convertView
					.findViewById(R.id.new_money);
			vh.tv_old_money = (TextView) convertView
					.findViewById(R.id.old_money);
			vh.ivday = (ImageView) convertView.findViewById(R.id.groupon_day);
			vh.more_price = (LinearLayout) convertView.findViewById(R.id.more_price);

			// The font asset is loaded only when a row is first inflated. Recycled rows keep the
			// face already set on their start-time view.
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),"fonts/DB_LCD_Temp-Black.ttf");
			vh.tv_start_time.setTypeface(typeFace);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// This runs on every bind, new or recycled. setFlags replaces the paint's whole flag set
		// with strike-through alone.
		vh.tv_old_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		if (latelyFilm != null) {
			String startTime = latelyFilm.getStartTime();

			vh.tv_start_time.setText(startTime);

			vh.tv_end_time.setText(latelyFilm.getEndTime() + "结束");

			vh.tv_old_money.setText("￥" + latelyFilm.getStandardPrice());
			AppConfig ac = AppConfig.getAppConfig(context);
			// A user with a member group id uses that id as the price key. Otherwise the config's
			// default level is the key. Any exception in this chain, such as a null price table,
			// shows "￥0" instead.
			try {
				if (ac.getUserinfo() != null && ac.getUserinfo().getMemberGroupId()!= null) {
					vh.tv_new_money.setText("￥"
							+ latelyFilm.getPriceConfig().get(ac.getUserinfo().getMemberGroupId()));
				} else {
					vh.tv_new_money.setText("￥"
							+ latelyFilm.getPriceConfig().get(ac.getDefaultLevel()));
				}
			} catch (Exception e) {
				vh.tv_new_money.setText("￥0");
			}

			vh.tv_room.setText(latelyFilm.getCopyLanguage() + "/" + latelyFilm.getCopyType());

			vh.tv_yu.setText(latelyFilm.getHallName());
			// Both branches set the colour and the tv_this visibility because rows are recycled.
			// Without the else branch, a reused row could keep another row's zblue highlight and
			// marker.
			if (context instanceof SeatChooseActivity) {

				if (((SeatChooseActivity) context).position == position) {
					vh.tv_start_time.setTextColor(context.getResources()
							.getColor(R.color.zblue));
					vh.tv_this.setVisibility(View.VISIBLE);
				} else {
					vh.tv_start_time.setTextColor(context.getResources()
							.getColor(R.color.text_3));

					vh.tv_this.setVisibility(View.GONE);
				}

			} else {
				
				// A blank or null panType, or one other than "discount", "dts" or "du", hides both
				// badges.
				if (latelyFilm.getPanType() != null
						&& !latelyFilm.getPanType().equals("")) {
					if (latelyFilm.getPanType().equals("discount")) {
						vh.tv_hui.setVisibility(View.VISIBLE);
						vh.tv_type.setVisibility(View.GONE);
					} else if (latelyFilm.getPanType().equals("dts")) {
						vh.tv_hui.setVisibility(View.GONE);
						vh.tv_type.setText("DTS全景声");
						vh.tv_type.setVisibility(View.VISIBLE);
					} else if (latelyFilm.getPanType().equals("du")) {
						vh.tv_hui.setVisibility(View.GONE);
						vh.tv_type.setText("杜比全景声");
						vh.tv_type.setVisibility(View.VISIBLE);
					} else {
						vh.tv_hui.setVisibility(View.GONE);
						vh.tv_type.setVisibility(View.GONE);
					}
				} else {
					vh.tv_hui.setVisibility(View.GONE);
					vh.tv_type.setVisibility(View.GONE);
				}
			}

		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView sepLineView;
		private LinearLayout goneGrouponLl;
		private LinearLayout item_main;
		private TextView groCountTextView;
		/** 影片时间 */
		private TextView tv_end_time, tv_qi, tv_start_time;
		/** 影票原价 */
		private TextView tv_old_money;
		/** 影票打折后的钱 */
		private TextView tv_new_money;
		private TextView tv_yu, tv_this, tv_hui, tv_type, tv_room;
		private ImageView ivday;
		private LinearLayout more_price;
	}

	/**
	 * Converts dp to pixels, rounding half away from zero. At density 1.5, 7 dp gives 10.5 + 0.5 =
	 * 11.0, which becomes 11. −3 dp gives −4.5 − 0.5 = −5.0, which becomes −5.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}
}
