/*
 * Binds a list of film orders to rows of an order-list screen and handles each row's buttons.
 * getView fills a recycled row from one Order and chooses buttons and visible sections by the
 * order's status string. Status "3" offers a pickup-code resend that posts to the server. Status
 * "0" opens OrderPayActivity. Deleting goes through a confirmation dialog, then delUserOrderList,
 * whose success callback removes the order and calls updateData to redraw. The dialog-opening
 * handlers store their dialog in the shared rd field, and the button handlers inside them act on
 * rd.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.Order;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.StringUtils;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.CallBackListenOb;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.OrderPayActivity;
import com.valdelin.widget.RemindDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {

	public String from;
	private Context context;
	private List<Order> list;
	/**
	 * Holder of the row most recently bound by getView. The click handlers never rely on this
	 * field; they fetch their holder or data from view tags, because the field is overwritten each
	 * time another row is bound.
	 */
	private ViewHolder vh;
	/**
	 * Holds one flag per order, all true, rebuilt whenever the list is replaced so its size
	 * matches the list.
	 */
	private List<Boolean> checkPosition;

	BitmapManager bm=new BitmapManager();
	/**
	 * Keeps the caller's list by reference, so a removal in delUserOrderList also changes the
	 * caller's list.
	 */
	public OrderListAdapter(Context context,List<Order> list,String from) {
		super();
		this.context = context;
		this.list = list;
		checkPosition=new ArrayList<Boolean>();
		for(int i=0;i<list.size();i++){
			checkPosition.add(true);
		}
	};
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Order o = list.get(position);
		if (o != null) {
			// A new row is inflated and its views looked up once, then cached in the row's tag;
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.order_item_new, null);
				vh.tv_gray_do = (TextView) convertView.findViewById(R.id.tv_gray_do);
				vh.tv_blue_do = (TextView) convertView.findViewById(R.id.tv_blue_do);
				vh.tv_cinema = (TextView) convertView.findViewById(R.id.tv_cinema);
				vh.tv_id = (TextView) convertView.findViewById(R.id.tv_code);
				vh.tv_movie = (TextView) convertView.findViewById(R.id.tv_movie);
				vh.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
				vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				vh.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				vh.tv_ewm = (TextView) convertView.findViewById(R.id.tv_ewm);
				vh.tv_pwd = (TextView) convertView.findViewById(R.id.tv_pwd);
				vh.tv_seat = (TextView) convertView.findViewById(R.id.tv_seat);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.iv_moviepic = (ImageView) convertView.findViewById(R.id.iv_moviepic);
				vh.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
				vh.iv_ewm=(ImageView) convertView.findViewById(R.id.iv_ewm);
				vh.ll_ewm=(LinearLayout) convertView.findViewById(R.id.ll_ewm);
				vh.iv_ewm_jt=(ImageView) convertView.findViewById(R.id.iv_ewm_jt);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_type.setText(o.getCopyType());
			vh.tv_id.setText("订单编号:"+o.getOrderCode());
			vh.tv_ordertime.setText(StringUtils.getTimeStringHM(o.getDownTime()));
			vh.tv_cinema.setText(o.getCinemaName()+"   "+o.getHallName());
			vh.tv_time.setText(StringUtils.getTimeStringHM(o.getStartTime()));
			vh.tv_movie.setText(o.getFilmName());
			vh.tv_price.setText("￥"+o.getAllprice());
			vh.tv_phone.setText("手机："+o.getMobile());
			vh.tv_seat.setText(o.getSeatIntroduce());
			bm.loadBitmap(o.getFilmImg(), vh.iv_moviepic);
			bm.loadBitmap(o.getQrcode(), vh.iv_ewm);
			// The QR toggle reads its holder from this tag rather than from the vh field, so a tap
			// expands the QR image of the row that was tapped.
			vh.ll_ewm.setTag(vh);
			vh.ll_ewm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh=(ViewHolder) v.getTag();
					// Toggles the QR image: when it is hidden, it is shown and the arrow points
					// up; otherwise it is hidden and the arrow points down.
					if(vh.iv_ewm.getVisibility()==View.GONE){
						
						vh.iv_ewm_jt.setImageResource(R.drawable.gray9_up);
						vh.iv_ewm.setVisibility(View.VISIBLE);
					}else{
						vh.iv_ewm_jt.setImageResource(R.drawable.gray9_down);
						vh.iv_ewm.setVisibility(View.GONE);
					}
				}
			});
			// The row position is stored as an Integer tag and also handed to setButtonInfo2, so
			// the confirm handler can cast its view's tag back to a position.
			vh.tv_gray_do.setTag(position);
			vh.tv_gray_do.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rd = new RemindDialog(context);
					rd.setTitle("温馨提示");
					rd.setContent("是否删除订单？");
					rd.setButtonInfo2("确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Looks the order up in the current list by that position, starts the
							// server delete, and closes the dialog without waiting for the reply.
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
			// Each branch sets the visibility of every status-dependent view, because a recycled
			// row may still show the layout of a different status.
			String status=o.getStatus();
			if(status.equals("3")){
				vh.tv_pwd.setText("取票码："+o.getPrintNo());//设置取票码
				vh.tv_blue_do.setVisibility(View.VISIBLE);
				vh.tv_pwd.setVisibility(View.VISIBLE);
				vh.tv_phone.setVisibility(View.VISIBLE);
				vh.ll_ewm.setVisibility(View.VISIBLE);
				vh.tv_blue_do.setText("取票码补发");
				vh.tv_gray_do.setText("删除订单");
				vh.tv_blue_do.setTag(o);
				vh.tv_blue_do.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						rd = new RemindDialog(context);
						// Adds a text field to the dialog; the confirm handler reads the phone
						// number from rd.et.
						rd.setEt();
						rd.setTitle("取票码补发");
						rd.setContent("接收短信的手机号：");
						rd.setButtonInfo2("确认", new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Sends the order code and the typed number; the dialog is
								// cancelled only when the post succeeds, and the other callbacks
								// do nothing.
								Map<String, String> map=new HashMap<String, String>(); 
								map.put("orderid",((Order) v.getTag()).getOrderCode());
								map.put("mobile", rd.et.getText().toString());
								new XUtilsPost().post(map, "https://api.cinema.example/Api/user/supply", new CallBackListen() {
									@Override
									public void onSuccess(String data) {
										rd.cancel();
									}
									@Override
									public void onStatus(int status, String msg) {										
									}
									@Override
									public void onFailure(HttpException error, String msg) {										
									}
								}, context);
							}
						}, v.getTag());
						rd.setButtonInfo1("取消", new OnClickListener() {
							@Override
							public void onClick(View v) {
								rd.dismiss();
							}
						});
						rd.show();
						rd.show();	
					}
				});
			}else if(status.equals("0")){
				vh.tv_pwd.setVisibility(View.GONE);
				vh.tv_phone.setVisibility(View.GONE);
				vh.tv_blue_do.setVisibility(View.VISIBLE);
				vh.ll_ewm.setVisibility(View.GONE);
				vh.iv_ewm.setVisibility(View.GONE);
				vh.tv_gray_do.setText("取消订单");
				vh.tv_blue_do.setText("立即支付");
				vh.tv_blue_do.setTag(o);
				vh.tv_blue_do.setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						Order o=(Order) v.getTag();
						// Passes the order code as the "orderNo" extra to the payment screen.
						Intent intent=new Intent(context,OrderPayActivity.class);
						intent.putExtra("orderNo", o.getOrderCode());
						context.startActivity(intent);
					}
				});
			}else{//删除订单
				vh.tv_pwd.setVisibility(View.VISIBLE);
				vh.tv_phone.setVisibility(View.GONE);
				vh.tv_blue_do.setVisibility(View.GONE);
				vh.tv_pwd.setText(o.getStr());
				vh.tv_gray_do.setText("删除订单");
				vh.ll_ewm.setVisibility(View.GONE);
				vh.iv_ewm.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	/**
	 * 更新数据
	 * @param list
	 */
	public void updateData(List<Order> list){
		// Replaces the list and rebuilds checkPosition to the new size before the view is notified
		// to redraw.
		this.list=list;
		checkPosition=new ArrayList<Boolean>();
		for(int i=0;i<list.size();i++){
			checkPosition.add(true);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * ViewHolder
	 *
	 */
	private class ViewHolder{
		private ImageView iv_moviepic,iv_ewm,iv_ewm_jt;
		private TextView tv_id,tv_gray_do,tv_blue_do,tv_movie,
			tv_price,tv_phone,tv_ordertime,tv_cinema,tv_ewm,
			tv_pwd, tv_seat,tv_status,tv_time,tv_type;
		private LinearLayout ll_ewm;
	}
	
	/**
	 *  根据订单id,删除订单
	 */
	private void delUserOrderList(final Order o){
		Map<String, String> map=new HashMap<String, String>(); 
		map.put("orderid", o.getOrderCode());
		XUtilsPost xp=new XUtilsPost();
		// The order is attached to the request object so that the success callback receives it
		// back as ob.
		xp.ob=o;
		xp.post(map,"https://api.cinema.example/Api/user/delOrderFilm", new CallBackListenOb() {
			@Override
			public void onSuccess(String data, Object ob) {
				// remove(Object) drops the first element equal to the order, then updateData
				// redraws the list with its flags resized.
				list.remove(((Order) ob));
				updateData(list);
			}
			@Override
			public void onStatus(int status, String msg) {
			}
			@Override
			public void onFailure(HttpException error, String msg) {}
		}, context);
	}

	/**
	 * Last dialog opened from any row; the nested button handlers refer to this field, so they act
	 * on whichever dialog was created most recently.
	 */
	private RemindDialog rd;
}
