/*
 * Lists the user's cinema orders page by page, filtered by a status code chosen from a radio
 * group. Every load goes through getData, which posts the current page and type. A page-1 result
 * replaces orderlist, while later pages append to it. The adapter shares that same list object.
 * Pull-down, switching tabs, and a broadcast with action URLs.ORDERLISTACTIVITY all reload from
 * page 1. Pull-up asks for the next page only while isload allows it.
 */
package com.valdelin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.adapter.OrderListAdapter;
import com.valdelin.bean.Order;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderListActivity extends BaseTitleActivity implements
		OnClickListener, ActivityInit {

	private PullToRefreshListView lvorder;
	private RadioGroup rg_order;
	private LinearLayout ll_no;
	/**
	 * This same list instance is given to the adapter, so changes here are what the adapter is
	 * told to show.
	 */
	private List<Order> orderlist = new ArrayList<Order>();// 记录集合
	private List<Order> deletelist = new ArrayList<Order>();// 删除集合
	private OrderListAdapter adapter;
	private BroadcastReceiver receiver;

	/**
	 * One-based page sent to the server; reset to 1 by every full reload.
	 */
	private int page = 1;
	/**
	 * Status filter sent as "status": "-1" for all orders, "1", "2" or "3" for the other tabs.
	 */
	private String type = "-1";
	/**
	 * Gates pull-up loading. It is cleared before a next-page request and set again only when a
	 * page parses with at least one order. After an empty or failed page, further pull-ups just
	 * close the footer after one second.
	 */
	private boolean isload=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_order);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		// Runs after initViewArr, because the callbacks call adapter.updateData and need the
		// adapter to exist.
		getData(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void getData(boolean issave) {
		XUtilsPost xp = new XUtilsPost();
		xp.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		map.put("status", type);// "-1"-订单不限
		map.put("page", page + "");
		xp.post(map, "https://api.movieapp.example/Api/user/getCinemaOrders", new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				// The refresh indicator is closed first, whatever the response holds.
				lvorder.onRefreshComplete();
				if(data!=null){
					// Clearing only on page 1 makes a refresh replace the list, while later pages
					// append.
					if (page == 1) {
						orderlist.clear();
					}
					JSONTool js = JSONTool.getInstance();
					JSONArray arr;
					try {
						arr = new JSONArray(data);
						if (arr.length() > 0) {
							for (int i = 0; i < arr.length(); i++) {
								Order o = js.parseResultJson(arr.getJSONObject(i)
										.toString(), Order.class);
								orderlist.add(o);
							}
							isload=true;
							if(orderlist!=null&&orderlist.size()!=0){
								ll_no.setVisibility(View.GONE);
							}else{
								ll_no.setVisibility(View.VISIBLE);
							}
							adapter.updateData(orderlist);
						}else{
							if (page == 1) {
								System.out.println("orderlist000");
								adapter.updateData(orderlist);
								ll_no.setVisibility(View.VISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A null body is treated like an empty result: page 1 shows the empty view,
					// later pages change nothing.
					System.out.println("orderlist");
					if (page == 1) {
						System.out.println("orderlist11");
						orderlist.clear();
						adapter.updateData(orderlist);
						ll_no.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStatus(int status, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure only page 1 is cleared to the empty view; a failed later page keeps
				// what is already shown.
				if (page == 1) {
					orderlist.clear();
					adapter.updateData(orderlist);
					ll_no.setVisibility(View.VISIBLE);
				}
				lvorder.onRefreshComplete();
			}
		}, this);
	}

	public void initView() {
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		rg_order = (RadioGroup) findViewById(R.id.rg_order);
		rg_order.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Each tab resets to page 1, clears the list, sets its status code and reloads.
				case R.id.rbt_qbdd:
					page = 1;
					type = "-1";
					orderlist.clear();
					getData(true);
					break;
				case R.id.rbt_wcdd:
					orderlist.clear();
					page = 1;
					type = "1";
					getData(true);
					break;
				case R.id.rbt_ddzf:
					orderlist.clear();
					page = 1;
					type = "2";
					getData(true);
					break;
				case R.id.rbt_ycdd:
					orderlist.clear();
					page = 1;
					type = "3";
					getData(true);
					break;
				}
			}
		});
		lvorder = (PullToRefreshListView) findViewById(R.id.lvorder);
		// BOTH enables pull-down refresh at the top and pull-up loading at the bottom; the next
		// line relabels only the footer.
		lvorder.setMode(Mode.BOTH);
		lvorder.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lvorder.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				DateUtils.formatDateTime(OrderListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// A shown header means a pull-down, which reloads page 1; a shown footer means a
				// pull-up for the next page.
				if (lvorder.isHeaderShown()) {
					page = 1;
					getData(true);
				} else if (lvorder.isFooterShown()) {
					if(isload){
						isload=false;
						page++;
						getData(true);
					}else{
						// The footer indicator is closed after one second when no further page may
						// be requested, so the spinner does not stay open.
						lvorder.postDelayed(new Runnable() {
							@Override
							public void run() {
								lvorder.onRefreshComplete();
							}
						}, 1000);
					}
				}
			}
		});

		// Any broadcast matching the filter reloads page 1 with the current status filter.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				page = 1;
				getData(true);
			}
		};
		// Registered here and unregistered in onDestroy, so reloads can be triggered for the whole
		// life of the activity.
		registerReceiver(receiver, new IntentFilter(
				URLs.ORDERLISTACTIVITY));
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("影票订单");
		// The adapter gets the type value current at creation, which is "-1".
		adapter = new OrderListAdapter(this, orderlist, type);
		lvorder.setAdapter(adapter);
	}

	@Override
	public void initViewListener() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
		// that case is swallowed so onDestroy still completes.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}
}
