/*
 * Shows a paged list of past vouchers fetched by POST, with pull-down to reload from the first
 * page and pull-up to fetch the next one. The fields page and isload carry paging state: the
 * refresh listener sets them before calling getOldData, and its success callback appends the
 * parsed rows to the single list and redraws through updateView. A first page that comes back
 * null, empty or failed clears the list and shows the empty-state layout. Pause and resume are
 * also reported to StatService.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.adapter.MyCardAdapter;
import com.valdelin.bean.MyCard;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCardOldActivity extends BaseTitleActivity implements
		OnClickListener, ActivityInit {

	private PullToRefreshListView listview;
	/**
	 * Single backing list handed to the adapter; a page 1 response replaces its contents, and
	 * later pages append to it.
	 */
	private List<MyCard> list = new ArrayList<MyCard>();
	/**
	 * Sent as the "page" parameter and starts at 1.
	 */
	private int page = 1;
	/**
	 * Gate for pull-up loads: cleared when the next page is requested and set again only after a
	 * success that leaves the list non-empty, so another pull-up before then just closes the
	 * footer.
	 */
	private boolean isload = true;
	private MyCardAdapter adapter;
	private LinearLayout ll_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_old);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		getOldData(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void initView() {
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pull-down refresh at the header and pull-up loading at the footer.
		listview.setMode(Mode.BOTH);
		listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull resets to page 1, so the success handler clears the old rows
				// before adding new ones.
				if (listview.isHeaderShown()) {
					page = 1;
					getOldData(true);
				} else if (listview.isFooterShown()) {
					if (isload) {
						isload = false;
						// For example, the first pull-up after the initial load moves page from 1
						// to 2, and the gate stays closed until that response arrives with rows.
						page++;
						getOldData(true);
					} else {
						// The footer is closed after one second so the pull indicator does not
						// stay open while loading is blocked.
						listview.postDelayed(new Runnable() {
							@Override
							public void run() {
								listview.onRefreshComplete();
							}
						}, 1000);
					}
				}
			}
		});
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("历史券包");
		tvbarright.setVisibility(View.GONE);
	}

	/**
	 * Toggles the empty layout by list size, then creates the adapter on the first call (mode 2)
	 * or passes the list to it on later calls.
	 */
	private void updateView() {
		if (list.size() == 0) {
			ll_no.setVisibility(View.VISIBLE);
		} else {
			ll_no.setVisibility(View.GONE);
		}
		if (adapter == null) {
			adapter = new MyCardAdapter(list, this, 2);
			listview.setAdapter(adapter);
		} else {
			adapter.updateData(list, 2);
		}
	}

	@Override
	public void initViewListener() {
	}

	public void getOldData(boolean issave) {
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		nx.post(map, "https://api.example/Api/user/userVoucherHistory",
				new CallBackListen() {

					@Override
					public void onSuccess(String data) {
						// The refresh indicator is closed on every success, whatever the payload.
						listview.onRefreshComplete();
						if (data != null) {
							// Only a first-page response replaces the rows; any other page
							// appends.
							if (page == 1) {
								list.clear();
							}

							JSONTool js = JSONTool.getInstance();
							List<MyCard> relistadd = js.parseResultJsonArray(
									data, new TypeToken<List<MyCard>>() {
									}.getType());
							if (relistadd != null) {
								list.addAll(relistadd);
							}

							if (list != null && list.size() > 0) {
								ll_no.setVisibility(View.GONE);
								isload = true;
								updateView();
							} else {
								updateView();
								ll_no.setVisibility(View.VISIBLE);
							}
						} else {
							if (page == 1) {
								list.clear();
								updateView();
								ll_no.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only page 1 clears the list; a failed later page keeps the
						// rows already shown.
						if (page == 1) {
							list.clear();
							updateView();
							ll_no.setVisibility(View.VISIBLE);
						}
						listview.onRefreshComplete();

					}

					@Override
					public void onStatus(int status, String msg) {
					};

				}, this);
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
}
