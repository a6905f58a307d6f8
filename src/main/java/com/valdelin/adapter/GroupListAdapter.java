/*
 * Backs a list of GroupOrder records. getView inflates or reuses a row and fills it with the goods
 * name, unit price, quantity, a computed total, the image, the order time and one sub-row per
 * detail code. Tapping the delete label opens a RemindDialog. Confirming posts the order id
 * through XUtilsPost, and on success removes that order from the list and redraws it through
 * updateData. The row position is stored as the delete label's tag and handed to setButtonInfo2
 * with the confirm handler, which reads a position from the clicked view's tag.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.GroupOrder;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.StringUtils;
import com.valdelin.httpconnect.CallBackListenOb;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListAdapter extends BaseAdapter {
	private Context context;
	private List<GroupOrder> list;
	/**
	 * Holds whichever row holder getView last built or fetched. It is overwritten on every call,
	 * so it is meaningful only within one getView pass.
	 */
	private ViewHolder vh;
	BitmapManager bm = new BitmapManager();
	/**
	 * Each delete tap replaces this with a new dialog, and both button handlers dismiss whatever
	 * dialog it holds at click time.
	 */
	private RemindDialog rd;

	public GroupListAdapter(Context context, List<GroupOrder> list) {
		this.context = context;
		this.list = list;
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
		GroupOrder rb = list.get(position);
		// A null entry skips all binding and returns convertView as passed in, which is null when
		// there was no view to recycle.
		if (rb != null) {
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.grouporder_item, null);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				vh.ll_code = (LinearLayout) convertView
						.findViewById(R.id.ll_code);
				vh.tv_ordertime = (TextView) convertView
						.findViewById(R.id.tv_ordertime);
				vh.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);

				vh.iv_use = (ImageView) convertView.findViewById(R.id.iv_use);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_oneprice = (TextView) convertView
						.findViewById(R.id.tv_oneprice);
				vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				vh.tv_price_all = (TextView) convertView.findViewById(R.id.tv_price_all);

				vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// Clearing first is needed because a recycled row still holds the code sub-rows of the
			// item it last showed. Without it, codes would pile up as the list scrolls.
			vh.ll_code.removeAllViews();
			vh.ll_code.setVisibility(View.VISIBLE);

			for (int i = 0; i < rb.getDetails().size(); i++) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.code_item, null);
				vh.ll_code.addView(view);
				TextView tv_code = (TextView) view.findViewById(R.id.tv_code);
				TextView tv_code_num = (TextView) view
						.findViewById(R.id.tv_code_num);
				tv_code_num.setText(rb.getDetails().get(i).getCode());
				// Labels count from one after a fixed leading zero, so i = 0 gives a "01" suffix
				// and i = 9 gives "010".
				tv_code.setText("电子券码0" + (i + 1));
			}

			vh.tv_name.setText(rb.getGoodsName());

			vh.tv_oneprice.setText("单价：￥" + rb.getPrice());

			vh.tv_num.setText("x" + rb.getNumber());

			// A blank number or price counts as zero, so the total shows 0.0. For example, number
			// "3" and price "20" give 3 × 20.0, shown as "60.0" because the double uses Java's
			// default formatting.
			int num = 0;
			if (StringUtils.isNotEmpty(rb.getNumber())) {
				num = Integer.parseInt(rb.getNumber());
			}
			double price = 0;
			if(StringUtils.isNotEmpty(rb.getPrice())){
				price = Double.parseDouble(rb.getPrice());
			}
			vh.tv_price_all.setText("￥" + num*price);
			
			bm.loadBitmap(rb.getGoodsImg(), vh.iv_icon);

			vh.tv_ordertime.setText(StringUtils.getTimeStringHM(rb.getDownTime()));

			vh.iv_use.setVisibility(View.GONE);
			// The listener is rebuilt on every bind and the tag is rewritten, so a recycled row's
			// delete label carries the position it was last bound to.
			vh.tv_delete.setTag(position);
			vh.tv_delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rd = new RemindDialog(context);
					rd.setTitle("是否删除卖品订单？");
					rd.setButtonInfo2("确认", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							delUserOrderList(list.get((Integer) v.getTag()));
							rd.dismiss();
						}
					}, v.getTag());
					rd.setButtonInfo1("取消", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							rd.dismiss();
						}
					});
					rd.show();
				}
			});
		}
		return convertView;
	}

	public void updateData(List<GroupOrder> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Sends the order's id under the key orderid and attaches the order to the poster as ob.
	 * onSuccess removes from the list whatever object it receives as ob, then redraws. onStatus
	 * and onFailure leave the list untouched.
	 */
	private void delUserOrderList(final GroupOrder o) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", o.getId());
		XUtilsPost xp = new XUtilsPost();
		xp.ob = o;
		xp.post(map, "https://cinema.example/Api/user/delOrderRound", new CallBackListenOb() {
			@Override
			public void onSuccess(String pack, Object ob) {
				list.remove((GroupOrder)ob);
				updateData(list);
			}
			
			@Override
			public void onStatus(int status, String msg) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		}, context);
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById. Only the fields assigned in
	 * getView are set.
	 */
	private class ViewHolder {
		private TextView tv_time;
		private TextView tv_ordertime, tv_delete;
		private TextView tv_name,tv_price_all;
		private TextView tv_oneprice;

		private TextView tv_num;

		private LinearLayout ll, ll_code;
		private ImageView iv_use, iv_icon;
	}
}
