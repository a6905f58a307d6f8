/*
 * Loads a paged message list from a server endpoint into a pull-to-refresh list and keeps an
 * empty-state layout in step with it. onCreate wires the views and fetches page 1, and the refresh
 * listener then chooses between reloading from page 1 and appending the next page. The page
 * counter and the isload flag are shared by the listener and the request callbacks. The listener
 * sets them before a request, and the callbacks read page to decide whether to replace or append,
 * then re-arm isload once a page returns rows. The success and failure callbacks both stop the
 * refresh spinner.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.adapter.MsgListAdapter;
import com.valdelin.bean.Msg;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Message centre list. Pulling down reloads page 1 and pulling up requests the next page. The
 * empty-state layout ll_no shows when there is no message to list.
 */
public class MyMsgActivity extends BaseTitleActivity implements View.OnClickListener, ActivityInit, AdapterView.OnItemClickListener {
	private PullToRefreshListView lvcomment;
	private MsgListAdapter msgAdapter;
	private BitmapManager bm;
	/**
	 * The one backing list handed to the adapter and refilled in place, so the adapter and the
	 * callbacks always see the same rows.
	 */
	private List<Msg> msglist = new ArrayList<Msg>();
	/**
	 * 1-based page number sent as the "page" parameter; pull-down resets it to 1 and pull-up
	 * increments it.
	 */
	private int page = 1;
	private int visibleLastIndex = 0;
	/**
	 * Guards pull-up: cleared when a next-page request starts and set back only when a page
	 * returns at least one message, so after an empty page later pull-ups just close the footer.
	 */
	private boolean isload = true;
	private ImageView iv_no;
	private TextView tv_no;
	private LinearLayout ll_no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initViewListener and getMsgData, since both use lvcomment and
		// msgAdapter created there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_common);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		getMsgData(false);

	}

	@Override
	public void initView() {
		lvcomment = (PullToRefreshListView) findViewById(R.id.listview);
		// 设置上拉下拉都要使用
		lvcomment.setMode(PullToRefreshBase.Mode.BOTH);
		// 上拉刷新label
		lvcomment.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		// 外部设置监听
		lvcomment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				DateUtils.formatDateTime(MyMsgActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 下拉刷新跟上拉加载
				if (lvcomment.isHeaderShown()) {// 下拉数据是否显示
					// Restarting at page 1 makes onSuccess clear the list before adding the fresh
					// rows.
					page = 1;
					getMsgData(true);
				} else if (lvcomment.isFooterShown()) {// 上拉数据是否显示
					// Only one next-page request runs at a time; e.g. from page 2, page becomes 3
					// and isload stays false until page 3 comes back with rows.
					if (isload) {
						isload = false;
						page++;
						getMsgData(true);
					} else {
						// No more pages are requested, but the footer spinner still has to close,
						// so onRefreshComplete is posted one second later.
						lvcomment.postDelayed(new Runnable() {
							@Override
							public void run() {
								lvcomment.onRefreshComplete();
							}
						}, 1000);
					}
				}

			}
		});
		// 设置adapter
		bm = new BitmapManager();
		msgAdapter = new MsgListAdapter(this, msglist);
		lvcomment.setAdapter(msgAdapter);
		
		iv_no = (ImageView) findViewById(R.id.iv_no);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_no.setText("您暂时还没有消息");
		iv_no.setImageResource(R.drawable.no_msg);
	}

	/**
	 * Posts the current page and routes the response through the callbacks below; issave is passed
	 * to XUtilsPost unchanged, false for the first load and true for pull refreshes.
	 */
	private void getMsgData(boolean issave) {
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		nx.post(params, "https://app.example/Api/user/getUserMessage", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				lvcomment.onRefreshComplete();
				if (result != null) {
					JSONTool js = JSONTool.getInstance();
					Type type = new TypeToken<List<Msg>>() {
					}.getType();
					// Page 1 replaces the list and later pages add to it.
					List<Msg> more = js.parseResultJsonArray(result, type);
					if (page == 1)
						msglist.clear();
					// A page with rows hides the empty state and re-arms pull-up; an empty later
					// page keeps the rows already shown and leaves isload false.
					if (more != null && more.size() > 0) {
						msglist.addAll(more);
						ll_no.setVisibility(View.GONE);
						isload = true;
					} else if (msglist.isEmpty()) {
						ll_no.setVisibility(View.VISIBLE);
					}
					msgAdapter.updateData(msglist);
				} else {
					// A null result empties the list only on a first-page load; a later page keeps
					// what is already shown.
					if (page == 1) {
						msglist.clear();
						msgAdapter.updateData(msglist);
						ll_no.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStatus(int statusCode, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lvcomment.onRefreshComplete();
				// As with a null result, a failure clears the list and shows the empty state only
				// for page 1.
				if (page == 1) {
					msglist.clear();
					msgAdapter.updateData(msglist);
					ll_no.setVisibility(View.VISIBLE);
				}

			}
		}, this);

	}

	@Override
	public void initViewArr() {
		tvtitle.setText("消息中心");
		tvbarright.setVisibility(View.GONE);
	}

	@Override
	public void initViewListener() {
		lvcomment.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);

	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

}
