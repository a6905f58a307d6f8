/*
 * Shows the user's bought goods as a pull-to-refresh list loaded page by page. Pulling down sets
 * page to 1 and reloads, which clears orderlist on a good answer; pulling up asks for the next
 * page and appends to it. The isload flag lets only one next-page request run at a time and stays
 * off after such a request comes back empty or fails, until a later answer with rows turns it on.
 * Each answer is parsed element by element into SaleOrder objects and pushed to SaleListAdapter.
 */
package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.adapter.SaleListAdapter;
import com.valdelin.bean.SaleOrder;
import com.valdelin.common.JSONTool;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SaleListFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private PullToRefreshListView lvorder;
	private LinearLayout ll_no;
	private ImageView iv_no;
	private TextView tv_no;
	private View playingView;
	private SaleListAdapter adapter;
	/**
	 * Page number sent with each request; 1 means the first page, whose answer replaces the list.
	 */
	private int page = 1;
	private List<SaleOrder> orderlist = new ArrayList<SaleOrder>();

	/**
	 * True when a next-page request may start; cleared when one starts and set again only by an
	 * answer with rows.
	 */
	private boolean isload = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view, adapter and first request are made once; later calls return the same view.
		if (playingView == null) {
			playingView = inflater.inflate(R.layout.listview_fragment, container, false);
			initView();
			initViewArr();
			adapter = new SaleListAdapter(getActivity(), orderlist);
			lvorder.setAdapter(adapter);
			getData(false);
		}
		return playingView;

	}

	/**
	 * 获取数据
	 * 
	 * @param issave
	 */
	private void getData(boolean issave) {
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		nx.post(map, "https://shop.example/Api/sale/getMyGoods", new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				lvorder.onRefreshComplete();
				if (data != null) {
					// Page 1 clears the old rows before the new ones are added; later pages
					// append.
					if (page == 1) {
						orderlist.clear();
					}
					SaleOrder o;
					JSONTool js = JSONTool.getInstance();
					JSONArray arr;
					try {
						arr = new JSONArray(data);
						if (arr != null) {
							if (arr.length() > 0) {
								for (int i = 0; i < arr.length(); i++) {
									o = js.parseResultJson(arr.getJSONObject(i).toString(), SaleOrder.class);
									orderlist.add(o);
								}
								isload = true;
								if (orderlist != null && orderlist.size() !=0) {
									ll_no.setVisibility(View.GONE);
								} else {
									ll_no.setVisibility(View.VISIBLE);
								}
								adapter.updateData(orderlist);// 刷新数据

							} else if (page == 1 && adapter != null) {
								// An empty first page empties the list view and shows the empty
								// view; an empty later page changes nothing and leaves isload off,
								// so the footer no longer loads.
								adapter.updateData(orderlist);
								ll_no.setVisibility(View.VISIBLE);
							}
						}

					} catch (JSONException e) {
						// Malformed data leaves the list as it was.
						e.printStackTrace();
					}
				} else {
					if (page == 1) {
						orderlist.clear();
						adapter.updateData(orderlist);
						ll_no.setVisibility(View.VISIBLE);
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed first page empties the list; a failed later page keeps the rows, but
				// page stays advanced and isload off, e.g. a failed page 3 leaves page at 3 and
				// the next footer pull only closes the indicator.
				if (page == 1) {
					orderlist.clear();
					adapter.updateData(orderlist);
					ll_no.setVisibility(View.VISIBLE);
				}
				lvorder.onRefreshComplete();
			}

			@Override
			public void onStatus(int status, String msg) {
			}
		}, getActivity());
	}

	public void initView() {
		lvorder = (PullToRefreshListView) playingView.findViewById(R.id.listview);
		ll_no = (LinearLayout) playingView.findViewById(R.id.ll_no);
		iv_no = (ImageView) playingView.findViewById(R.id.iv_no);
		tv_no = (TextView) playingView.findViewById(R.id.tv_no);
		iv_no.setImageResource(R.drawable.no_sale);
		tv_no.setText("您暂时还没有购买任何商品");
	}

	public void initViewArr() {
		// BOTH enables the header pull for reload and the footer pull for the next page.
		lvorder.setMode(PullToRefreshBase.Mode.BOTH);
		// The arguments (false, true) select only the footer's labels.
		ILoadingLayout endLabels = lvorder.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多");
		lvorder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Which end is shown decides whether to reload from page 1 or fetch the next page.
				if (lvorder.isHeaderShown()) {
					page = 1;
					getData(true);
				} else if (lvorder.isFooterShown()) {
					if (isload) {
						isload = false;
						page++;
						getData(true);
					} else {
						// While a load is running or after the list has ended, the footer
						// indicator is closed after 1000 ms so it does not stay open.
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
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
