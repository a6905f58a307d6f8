/*
 * Renders a list of FoodPackage choices as rows of name, count and unit price. A row is inflated
 * only when none is recycled, and its three text views are looked up on every bind. The
 * constructor takes the list first and the context second.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.FoodPackage;

import java.util.List;

/**
 * Rows of the snack order being confirmed: each chosen package with its count and unit price.
 */
public class SaleShowCheckAdapter extends BaseAdapter {
	private List<FoodPackage> list;
	private Context context;

	public SaleShowCheckAdapter(List<FoodPackage> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.salecheck_item, null);
		}
		// The price shown is the unit price, not price times count; with price 12.5 and number 2
		// the row reads x2 and ￥12.5.
		FoodPackage fp = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(fp.getName());
		((TextView) convertView.findViewById(R.id.tv_num)).setText("x" + fp.getNumber());
		((TextView) convertView.findViewById(R.id.tv_price)).setText("￥" + fp.getPrice());
		return convertView;
	}
}
