/*
 * Shows each Card as a row with its name and its price after the yuan sign, inflating a new
 * rb_card_type row on every getView call.
 */
package com.valdelin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.Card;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter  extends BaseAdapter{

	private TextView tvcard,tvprice;
	private Context context;
	private List<Card> list;  
	int i=0;

	private List<TextView> listtv;
	
	public CardAdapter(Context context, List<Card> list) {
		super();
		this.context = context;
		this.list = list;
		this.listtv=new ArrayList<TextView>();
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

	
	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so no row is ever reused and every call pays for a full
		// inflation.
		View v=LayoutInflater.from(context).inflate(R.layout.rb_card_type, null);
		
		TextView tvname=(TextView)v.findViewById(R.id.tv_cardname);
		TextView tv_cardprice=(TextView)v.findViewById(R.id.tv_cardprice);
		
		tvname.setText(list.get(position).getName());
        // The price string is parsed as a double, so "30" shows as "￥30.0". A null price throws
        // NullPointerException, and a non-numeric one throws NumberFormatException.
        tv_cardprice.setText("￥"+Double.parseDouble(list.get(position).getPrice()));
        
		return v;
	
	}
	
	/**
	 * Uses the same dp-to-pixel rounding as ActivityItemAdapter, half away from zero: 4dp at
	 * density 1.5 gives 6.
	 */
	public int convertDipOrPx(int var){
		float scale =context.getResources().getDisplayMetrics().density;
		if(var>=0)
			return  (int) (var*scale+0.5f);
		else
			return  (int) (var*scale-0.5f);
	}

}
