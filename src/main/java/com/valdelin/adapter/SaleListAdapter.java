/*
 * Binds each SaleOrder to a row whose package lines are inflated into a nested LinearLayout on
 * every bind. The delete link then opens a RemindDialog, and its confirm handler looks up the
 * order by row position and calls delSaleOrder. That method posts the order id through XUtilsPost
 * with the order set as the request's ob. The success callback removes the object it receives and
 * refreshes the adapter. Rows, the dialog handler and the delete callback all read the same list
 * field, which updateData replaces.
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
import com.valdelin.URLs;
import com.valdelin.bean.FoodPackage;
import com.valdelin.bean.SaleOrder;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.StringUtils;
import com.valdelin.httpconnect.CallBackListenOb;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row adapter for snack orders. Each row lists the order's packages, its state, exchange code
 * and total, and has a delete action that asks for confirmation before posting the deletion.
 */
public class SaleListAdapter extends BaseAdapter {
	private Context context;
	private List<SaleOrder> list;
	BitmapManager bm = new BitmapManager();
	/**
	 * Holds the dialog opened most recently from any row; the confirm and cancel handlers dismiss
	 * it through this field.
	 */
	private RemindDialog rd;

	public SaleListAdapter(Context context, List<SaleOrder> list) {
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
		ViewHolder vh;
		SaleOrder so = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.saleorder_item, null);
			vh.ll_code = (LinearLayout) convertView.findViewById(R.id.ll_code);
			vh.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			vh.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			vh.tv_cinema = (TextView) convertView.findViewById(R.id.tv_cinema);
			vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			vh.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			vh.tv_price_all = (TextView) convertView.findViewById(R.id.tv_price_all);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Recycled rows still hold the packages of their previous order.
		vh.ll_code.removeAllViews();
		// An order with no details shows no package lines, since the container was just emptied.
		if (so.getDetails() != null) {
			for (FoodPackage fp : so.getDetails()) {
				// One sub-row per package is inflated fresh on each bind; these sub-rows are not
				// recycled.
				View view = LayoutInflater.from(context).inflate(R.layout.saleorder_item_item, null);
				// Each sub-row's views are found inside that sub-row, so the shared ids tv_name,
				// tv_num, tv_price and iv_icon do not clash between packages.
				vh.ll_code.addView(view);
				((TextView) view.findViewById(R.id.tv_name)).setText(fp.getName());
				((TextView) view.findViewById(R.id.tv_num)).setText("x" + fp.getNumber());
				((TextView) view.findViewById(R.id.tv_price)).setText("￥" + fp.getPrice());
				// Each package's image URL goes to the adapter's BitmapManager together with that
				// sub-row's icon.
				bm.loadBitmap(fp.getImage(), (ImageView) view.findViewById(R.id.iv_icon));
			}
		}

		vh.tv_ordertime.setText(StringUtils.getTimeStringHM(so.getDownTime()));
		vh.tv_cinema.setText(so.getCinemaName());
		// Only the exact status string "1" selects the paid label; any other value, null included,
		// shows unpaid, and equals on the literal avoids a null check.
		vh.tv_state.setText("1".equals(so.getStatus()) ? "已支付" : "未支付");
		// The exchange code exists only once the order is paid.
		if (StringUtils.isEmpty(so.getConvcode())) {
			// Both branches set visibility because a recycled row may still carry the previous
			// order's state; INVISIBLE keeps the view's space, unlike GONE.
			vh.tv_code.setVisibility(View.INVISIBLE);
		} else {
			vh.tv_code.setVisibility(View.VISIBLE);
			vh.tv_code.setText("兑换码：" + so.getConvcode());
		}
		vh.tv_price_all.setText("￥" + so.getAllprice());

		// The tag holds the row position; the confirm handler reads it back to choose the order.
		vh.tv_delete.setTag(position);
		// A new listener is set on each bind and replaces the one from the row's earlier position.
		vh.tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built for each click and stored in the field so the button
				// handlers can dismiss it.
				rd = new RemindDialog(context);
				rd.setTitle("是否删除卖品订单？");
				rd.setButtonInfo2("确认", new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The order is taken from the current list at confirm time by the position
						// value passed to setButtonInfo2, and the dialog closes as soon as
						// delSaleOrder returns, without waiting for the reply.
						delSaleOrder(list.get((Integer) v.getTag()));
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
		return convertView;
	}

	/**
	 * Swaps in the list reference and redraws; delSaleOrder calls it with the same list after
	 * removing an entry.
	 */
	public void updateData(List<SaleOrder> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Posts the order id; on success the order is removed from the list and the view refreshed.
	 */
	private void delSaleOrder(final SaleOrder o) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", o.getId());
		XUtilsPost xp = new XUtilsPost();
		// Removal goes by object rather than position, so it does not depend on where the row sits
		// when the reply arrives.
		xp.ob = o;
		xp.post(map, URLs.DELSALEORDER, new CallBackListenOb() {
			@Override
			public void onSuccess(String pack, Object ob) {
				// List.remove(Object) drops the first matching entry; if nothing matches, the list
				// stays unchanged and is still redrawn.
				list.remove((SaleOrder) ob);
				updateData(list);
			}

			// This adapter does nothing on status or failure replies, so the order stays in the
			// list.
			@Override
			public void onStatus(int status, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, context);
	}

	private static class ViewHolder {
		private TextView tv_ordertime, tv_delete, tv_cinema, tv_state, tv_code, tv_price_all;
		private LinearLayout ll_code;
	}
}
