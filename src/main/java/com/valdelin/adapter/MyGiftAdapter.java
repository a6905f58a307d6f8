/*
 * Lists UserInfo entries as gift rows. getView binds only a label and a delete icon, choosing the
 * label text from type: 1, 2 or 3, with 3 also hiding tv_who. The delete icon removes the entry
 * locally by the position stored in its view id and refreshes through updateData, without any
 * network call.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.UserInfo;

import java.util.List;

public class MyGiftAdapter extends BaseAdapter {

	List<UserInfo> list;
	Context context;
	/**
	 * Selects the label: 1, 2 or 3. Any other value sets no label, so a reused row keeps its old
	 * text.
	 */
	int type;

	public MyGiftAdapter(Context context, List<UserInfo> list, int type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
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

	/**
	 * This is private and called only from the delete click, which passes the same list back so
	 * the notify triggers a rebind.
	 */
	private void updateData(List<UserInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_main_mygift_item, null);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			vh.tv_who = (TextView) convertView.findViewById(R.id.tv_who);
			vh.iv_delete = (ImageView) convertView
					.findViewById(R.id.iv_delete);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tv_state_type = (TextView) convertView.findViewById(R.id.tv_state_type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		UserInfo info = list.get(position);
		// The position is stored as the icon's view id so the click handler knows which entry to
		// drop.
		vh.iv_delete.setId(position);
		vh.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getId returns an int, so this is remove(int), which deletes by index and shifts
				// later entries down by one. The rebind that follows reassigns each icon its new
				// position.
				list.remove(v.getId());
				updateData(list);
			}
		});
		switch (type) {
		case 1:
			vh.tv_state_type.setText("赠与 :");
			break;
		case 2:
			vh.tv_state_type.setText("来自 :");
			break;
		case 3:
			vh.tv_state_type.setText("状态 :");
			// Only type 3 changes tv_who's visibility.
			vh.tv_who.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_lv;
		public TextView tv_name;
		public TextView tv_who;
		public TextView tv_price;
		public TextView tv_num;
		public TextView tv_man;
		public TextView tv_state;
		public TextView tv_women;
		private ImageView iv_icon;
		public TextView tv_state_type;
		private Button bt_delete;
		private ImageView iv_delete;
		private View v_bottom;
	}
}
