/*
 * Backs a list of Cinema entries, showing each name, a shortened address and an icon that marks
 * whether the cinema matches the buy cinema read from AppConfig when the adapter was built. The
 * matching row gets the selected icon and a listener that does nothing. Every other row gets an
 * AddDefaultClick, which asks through a shared RemindDialog whether to make that cinema the
 * default.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.Cinema;
import com.valdelin.widget.RemindDialog;

import java.util.List;

public class HomeCinemaListAdapter extends BaseAdapter {

	private Cinema dc;

	private Context context;
	private List<Cinema> list;

	private ViewHolder vh;

	private RemindDialog rd;
	public HomeCinemaListAdapter(Context context, List<Cinema> list) {
		this.context = context;
		this.list = list;
		// Read once here. Later changes to the buy cinema are not seen until a new adapter is
		// built.
		dc = AppConfig.getAppConfig(context).getBuyCinema();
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
		Cinema cinemaItem = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.home_cinema_item,
					null);
			vh.cinemaName = (TextView) convertView.findViewById(R.id.tv_cinema_name);
			vh.cinemaAddress = (TextView) convertView.findViewById(R.id.tv_cinema_address);
			vh.addCinema = (ImageView) convertView.findViewById(R.id.add_icon);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (cinemaItem != null) {
			vh.cinemaName.setText(cinemaItem.getCinemaName());
			// Drops the first two characters, then everything up to and including the first "市" if
			// one is present. For example, "12AB市Road 5" becomes "AB市Road 5" and then "Road 5".
			String s = cinemaItem.getAddress().substring(2);
			int index = s.indexOf("市");
			if(index >= 0){
				s = s.substring(index + 1);
			}
			vh.cinemaAddress.setText(s);
			if(cinemaItem.getCinemaCode().contentEquals(dc.getCinemaCode())){
				vh.addCinema.setImageResource(R.drawable.add_cinema_icon_select);
				// Replaces any AddDefaultClick left on this recycled icon, so the current cinema's
				// icon does nothing when tapped.
				vh.addCinema.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}else {
				vh.addCinema.setImageResource(R.drawable.add_cinema_icon_normal);
				vh.addCinema.setOnClickListener(new AddDefaultClick(position));
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView cinemaName;
		private TextView cinemaAddress;
		private ImageView addCinema;
	}

	/**
	 * Same dp-to-pixel rounding as the other adapters. For example, 3 dp at density 2 gives 6.5,
	 * cast to 6.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}
	
	/**
	 * Keeps the row position from bind time and reads the cinema from the list only when tapped.
	 * The dialog is created on the first tap and reused, with its title and both buttons set again
	 * each time. Confirm only redraws the list and dismisses; the stored buy cinema is not changed
	 * here.
	 */
	private class AddDefaultClick implements View.OnClickListener{

		private int position;
		private Cinema c;
		
		public AddDefaultClick(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if(rd == null){
				rd = new RemindDialog(context, R.style.setting_dialog_style);
			}
			
			c = list.get(position);
			rd.setTitle("是否将" + c.getShortName() + "设置为默认影院");
			rd.setButton1("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rd.dismiss();
				}
			});
			rd.setButton2("确定", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					notifyDataSetChanged();
					rd.dismiss();
				}
			});
			rd.show();
		}		
	}
}
