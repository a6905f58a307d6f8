/*
 * Shows the user's group-buy orders page by page in a pull-to-refresh list that can be pulled at
 * both ends. onCreateView builds the view once, sets up the empty-state views and the refresh
 * listener, attaches a GroupListAdapter over orderlist and fetches page 1. Pulling down resets
 * page to 1 and fetches again; pulling up advances page only while isload is true. getData's
 * callbacks append parsed GroupOrder objects to the shared orderlist, clearing it first for page
 * 1, and push it to the adapter. Failures and null answers on page 1 show the empty-state layout.
 */
package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.adapter.GroupListAdapter;
import com.valdelin.bean.GroupOrder;
import com.valdelin.common.JSONTool;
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

public class GroupListFragment extends BaseTitleFragment implements OnClickListener, OnItemClickListener {
    private PullToRefreshListView lvorder;
    private GroupListAdapter adapter;
    /**
     * Page number sent with each request, starting at 1; a pull-down resets it to 1 and a pull-up
     * increases it.
     */
    private int page = 1;
    private List<GroupOrder> orderlist = new ArrayList<GroupOrder>();
    private View playingView;
    /**
     * Gate for loading more: cleared when a pull-up starts, and set again only when a later answer
     * holds at least one order.
     */
    private boolean isload = true;
    private ImageView iv_no;
    private LinearLayout ll_no;
    private TextView tv_no;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view and adapter are built only once; a later call returns the same view with its
        // list intact.
        if (playingView == null) {
            playingView = inflater.inflate(R.layout.listview_fragment, container, false);
            initView();
            initViewArr();
            adapter = new GroupListAdapter(getActivity(), orderlist);
            lvorder.setAdapter(adapter);
            getData(false);
        }
        return playingView;
    }

    private void getData(boolean issave) {
        XUtilsPost nx = new XUtilsPost();
        nx.issave = issave;
        Map<String, String> map = new HashMap<String, String>();
        // Sends the current page as text, e.g. "2" after one pull-up from page 1.
        map.put("page", page + "");

        nx.post(map, "https://api.cinema-site.example/Api/sale/getMyRound",
                new CallBackListen() {

                    @Override
                    public void onStatus(int status, String msg) {
                    }

                    @Override
                    public void onSuccess(String data) {
                        lvorder.onRefreshComplete();
                        if (data != null) {
                            // Page 1 replaces the list; other pages append to it.
                            if (page == 1) {
                                orderlist.clear();
                            }
                            JSONTool js = JSONTool.getInstance();
                            JSONArray arr;
                            try {
                                arr = new JSONArray(data);
                                if (arr != null) {
                                    if (arr.length() > 0) {
                                        for (int i = 0; i < arr.length(); i++) {
                                            // Each array element is turned back into text and
                                            // parsed into one GroupOrder.
                                            GroupOrder o = js.parseResultJson(arr
                                                    .getJSONObject(i).toString(), GroupOrder.class);

                                            orderlist.add(o);
                                        }
                                        // Example: at page 2, an answer with 3 orders appends them
                                        // and reopens loading; an empty array leaves isload false,
                                        // so the next pull-up does not move to page 3.
                                        isload = true;
                                        if (orderlist == null||orderlist.size()==0) {
                                            ll_no.setVisibility(View.VISIBLE);
                                        } else {
                                            ll_no.setVisibility(View.GONE);
                                        }
                                        adapter.updateData(orderlist);
                                    } else {
                                        // An empty first page still clears the shown rows, since
                                        // orderlist was emptied above; ll_no is left as it was.
                                        if (page == 1 && adapter != null) {
                                            adapter.updateData(orderlist);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // A malformed answer is only logged; the refresh was already
                                // completed at the top of onSuccess.
                                e.printStackTrace();
                            }
                        } else {// 所有信息都获取不到才会有nodata
                            // A null answer empties the list only on page 1; on later pages the
                            // rows loaded so far stay.
                            if (page == 1) {
                                orderlist.clear();
                                adapter.updateData(orderlist);
                                ll_no.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed later page keeps isload false, so loading more stays closed
                        // until a pull-down fetch returns orders.
                        if (page == 1) {
                            orderlist.clear();
                            adapter.updateData(orderlist);
                            ll_no.setVisibility(View.VISIBLE);
                        }
                        lvorder.onRefreshComplete();
                    }
                }, getActivity());
    }

    public void initView() {
        lvorder = (PullToRefreshListView) playingView.findViewById(R.id.listview);
        ll_no = (LinearLayout) playingView.findViewById(R.id.ll_no);
        iv_no = (ImageView) playingView.findViewById(R.id.iv_no);
        tv_no = (TextView) playingView.findViewById(R.id.tv_no);
        // Empty-state picture and text for this order list in the shared layout.
        iv_no.setImageResource(R.drawable.no_sale);
        tv_no.setText("您暂时还没有购买任何商品");
    }

    public void initViewArr() {
        // Enables both pull-down for refresh and pull-up for loading more.
        lvorder.setMode(Mode.BOTH);
        // (false, true) selects only the end loading layout, so only the pull-up label changes.
        lvorder.getLoadingLayoutProxy(false, true).setPullLabel(
                "加载更多");
        lvorder.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // The header shows on a pull-down and the footer on a pull-up; whichever is shown
                // decides the action.
                if (lvorder.isHeaderShown()) {// 最新刷新
                    page = 1;
                    getData(true);
                } else if (lvorder.isFooterShown()) {// 加载更多
                    if (isload) {
                        isload = false;
                        page++;
                        getData(true);
                    } else {
                        // With loading closed no request is made, so onRefreshComplete is posted
                        // after 1000 ms to end the footer's refresh state.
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

    @Override
    public void onClick(View v) {

    }
}
