/*
 * Binds a list of Cinema objects to rows of two text views. A holder stored in each row's tag
 * keeps the view lookups to one per inflated row. Because the layout is a protected field, a
 * subclass can set a different layout in its constructor before any row is built, as long as that
 * layout has the same two ids.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.Cinema;

import java.util.List;

/**
 * One row per cinema, in list order, with its name and address.
 */
public class CinemaListAdapter extends BaseAdapter {
	private Context context;
	private List<Cinema> list;
	/** Row layout; it holds tv_cinema_name and tv_cinema_address. */
	protected int layout = R.layout.cinema_item;

	public CinemaListAdapter(Context context, List<Cinema> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a fresh row is inflated and searched for its views; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated without a parent, so the ListView attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(layout, null);
			vh.tv_cinema_name = (TextView) convertView.findViewById(R.id.tv_cinema_name);
			vh.tv_cinema_address = (TextView) convertView.findViewById(R.id.tv_cinema_address);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous cinema's
		// name or address.
		Cinema cinema = list.get(position);
		vh.tv_cinema_name.setText(cinema.getCinemaName());
		vh.tv_cinema_address.setText(cinema.getAddress());
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_cinema_name;
		private TextView tv_cinema_address;
	}
}
