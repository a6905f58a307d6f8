/*
 * Lists the user's vouchers page by page with pull-to-refresh and lets the user add a voucher by
 * its number. getData posts the current page; its callback clears the list on page 1, appends the
 * parsed cards, and updateView writes the expiring count and refreshes the adapter. page and
 * isload are shared between the refresh listener, getData and the add callback. Pulling down
 * resets to page 1, pulling up moves to the next page only while isload allows it, and a
 * successful add resets both and reloads from page 1.
 */
package com.valdelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.adapter.MyCardAdapter;
import com.valdelin.bean.MyCard;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialog;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardActivity extends Activity implements View.OnClickListener,
		ActivityInit {
	private TextView tv_jjgq, tv_pjgz,tv_old;
	private TextView tv_title;
	private ImageView ivback;
	private EditText et_info;
	private Button bt_add;
	private MyCardAdapter adapter;
	private PullToRefreshListView lv_sale;
	private RemindDialog rd;
	private LinearLayout ll_no,ll_piao;
	private List<MyCard> list = new ArrayList<MyCard>();
	private List<MyCard> list_sale = new ArrayList<MyCard>();
	/**
	 * 1-based page number sent as "page". Page 1 replaces the list and later pages append to it.
	 */
	private int page = 1;
	/**
	 * Cleared when a load-more starts and set back to true only in onSuccess when the list ends up
	 * non-empty. Until then a pull-up just closes the footer after a second.
	 */
	private boolean isload = true;
	private String url = "";//票卡规则

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycard);
		this.initView();
		this.initViewArr();
		this.initViewListener();
		getData(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_jjgq = (TextView) findViewById(R.id.tv_jjgq);
		tv_pjgz = (TextView) findViewById(R.id.tv_pjgz);
		tv_old=(TextView) findViewById(R.id.tv_old);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		ll_piao = (LinearLayout) findViewById(R.id.ll_piao);
		bt_add = (Button) findViewById(R.id.bt_add);
		et_info = (EditText) findViewById(R.id.et_info);
		lv_sale = (PullToRefreshListView) findViewById(R.id.lv_sale);

		// BOTH enables the header and the footer pull, and the listener tells them apart with
		// isHeaderShown and isFooterShown.
		lv_sale.setMode(PullToRefreshBase.Mode.BOTH);
		// Only the footer's loading layout is addressed, so the label changes for pulling up and
		// not for pulling down.
		lv_sale.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		// 设置上拉下拉监听
		lv_sale.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_sale.isHeaderShown()) {
					// 下拉刷新
					page = 1;
					getData(true);
				} else if (lv_sale.isFooterShown()) {
					if (isload) {
						isload = false;
						++page;
						getData(true);
					} else {
						// Without onRefreshComplete the footer would stay in its refreshing state
						// when no request is made.
						lv_sale.postDelayed(new Runnable() {
							@Override
							public void run() {
								lv_sale.onRefreshComplete();
							}
						}, 1000);
					}
				}
			}
		});
	}

	@Override
	public void initViewArr() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的券包");
	}

	/**
	 * 刷新界面
	 */
	private void updateView() {
		int num=0;
		// The expiring count is read from the first card's expireNum. A null, empty or missing
		// value shows 0, and "3" shows 3.
		if(list!=null && list.size()>0 && list.get(0).getExpireNum()!=null && !list.get(0).getExpireNum().equals("")){
			num=Integer.parseInt(list.get(0).getExpireNum());
		}
		tv_jjgq.setText(num+"");

		if (list.size() == 0) {
			ll_no.setVisibility(View.VISIBLE);
		} else {
			ll_no.setVisibility(View.GONE);
		}
		// The adapter is created on the first update and reused afterwards.
		if (adapter == null) {
			adapter = new MyCardAdapter(list, MyCardActivity.this, 1);
			lv_sale.setAdapter(adapter);
		} else {
			adapter.updateData(list, 1);
		}
	}

	@Override
	public void initViewListener() {
		tv_jjgq.setOnClickListener(this);
		tv_pjgz.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		tv_old.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取券列表
	 */
	public void getData(boolean issave) {
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		nx.post(map, "https://cinema-api.example/Api/user/userVoucherList", new CallBackListen() {

			@Override
			public void onSuccess(String data) {
				// Ends the pull animation first, whatever the response holds.
				lv_sale.onRefreshComplete();
				if (data != null) {
					// Page 1 starts a fresh list, so a pull-down replaces the cards instead of
					// duplicating them.
					if (page == 1) {
						list.clear();
					}
					List<MyCard> relistadd;
					JSONTool js = JSONTool.getInstance();
					relistadd = js.parseResultJsonArray(data,
							new TypeToken<List<MyCard>>() {
							}.getType());
					if (relistadd != null)
						list.addAll(relistadd);
					if (list != null && list.size() > 0) {
						ll_no.setVisibility(View.GONE);
						isload = true;
						updateView();
					} else {
						updateView();
						ll_no.setVisibility(View.VISIBLE);
					}

				} else {
					// A null response on a later page leaves the cards already loaded untouched.
					if (page == 1) {
						list.clear();
						updateView();
						ll_no.setVisibility(View.VISIBLE);

					}
				}
			}

			@Override
			public void onStatus(int status, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only stops the refresh animation; page keeps any increment and isload
				// stays as it was.
				lv_sale.onRefreshComplete();
			}
		}, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_add:// 添加新票
			// Only non-empty text is sent as the voucher number.
			if (et_info.getText().toString() != null
					&& !"".equals(et_info.getText().toString())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("voucherNum", et_info.getText().toString());
				new XUtilsPost().post(map, "https://cinema-api.example/Api/user/addvoucher", new CallBackListen() {
					@Override
					public void onSuccess(String data) {
						// After an add, the list is reloaded from page 1 so the new voucher
						// appears, and the input is cleared.
						page = 1;
						isload = true;
						list.clear();
						et_info.setText("");
						getData(true);
					}

					@Override
					public void onStatus(int status, String msg) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}, this);
			}
			break;

		case R.id.tv_old:// 历史票卡
			Intent it = new Intent(this, MyCardOldActivity.class);
			startActivity(it);
			break;
		case R.id.tv_pjgz:// 票卡规则
			Intent rules = new Intent(this, HtmlInfoActivity.class);
			rules.putExtra("url", url);
			rules.putExtra("type", "voucher");
			startActivity(rules);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so the analytics library can time this screen's visible
		// period.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
