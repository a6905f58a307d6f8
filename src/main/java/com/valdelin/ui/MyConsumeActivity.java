/*
 * Shows a paged list of consumption records fetched from a remote endpoint and filtered by a type
 * code chosen in a radio group. onCreate builds the views, then requests page 1. The callback of
 * getData either replaces the shared list relist (page 1) or appends to it (later pages), then
 * hands it to the adapter. Pull-down resets to page 1; pull-up and coming to rest on the last row
 * both advance page. The isload gate allows only one extra page until a response leaves rows in
 * the list, and callbacks drop answers sent for a type no longer selected.
 */
package com.valdelin.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.bean.Records;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.MyInfoDialog;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyConsumeActivity extends BaseTitleActivity implements ActivityInit, AbsListView.OnScrollListener {
    private LinearLayout ll_no;
    private PullToRefreshListView lvconsume;
    private RadioGroup rg_consume;
    private ConsumelistAdapter adapter;
    /**
     * Starts as "-1", the code the first tab (rbt_1) also sends, so the initial load matches the
     * default tab.
     */
    private String type = "-1";
    /**
     * One-based; page 1 means the response replaces the list rather than extending it.
     */
    private int page = 1;
    /**
     * Written by onScroll and read by onScrollStateChanged to tell whether the last row is on
     * screen.
     */
    private int visibleLastIndex = 0;
    /**
     * Closed before asking for a further page and reopened only by a successful response that
     * leaves relist non-empty, so repeated scroll or pull events do not stack page requests.
     */
    private boolean isload = true;
    private MyInfoDialog mid;

    private List<Records> relist = new ArrayList<Records>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumelist);
        initBar();
        initView();
        initViewArr();
        initViewListener();
        getData(false);

    }

    /**
     * issave is handed to XUtilsPost as is: onCreate and the scroll path pass false, while tab
     * changes and pull refresh pass true.
     */
    private void getData(boolean issave) {
        XUtilsPost nx = new XUtilsPost();
        nx.issave = issave;
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("page", page + "");
        // Captures the type at send time. If a request goes out with "-1" and the user then picks
        // rbt_2 (type "2"), the answer's sent value "-1" no longer equals type and both callbacks
        // return without touching the list.
        final String sent = type;
        nx.post(map, "https://api.cinema.example/Api/user/record", new CallBackListen() {
            @Override
            public void onStatus(int status, String msg) {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!sent.equals(type))
                    return; // an answer for the tab left before it came
                // Only a failed first page clears the rows and shows the empty view; a failed
                // later page keeps the rows already shown.
                if (page == 1) {
                    relist.clear();
                    adapter.updateData(relist);
                    ll_no.setVisibility(View.VISIBLE);
                }
                lvconsume.onRefreshComplete();
            }

            @Override
            public void onSuccess(String data) {
                if (!sent.equals(type))
                    return; // an answer for the tab left before it came
                // Ends the pull animation before parsing, so it stops even when the data is null.
                lvconsume.onRefreshComplete();
                if (data != null) {
                    if (page == 1) {
                        relist.clear();
                    }
                    JSONTool js = JSONTool.getInstance();
                    // This local type hides the field type inside the callback; the TypeToken
                    // keeps the generic List<Records> type for the JSON parser.
                    final Type type = new TypeToken<List<Records>>() {
                    }.getType();
                    List<Records> relistadd = js.parseResultJsonArray(data,
                            type);
                    if (relistadd != null)
                        relist.addAll(relistadd);
                    // Tests the combined list, not the new page. If page 3 returns nothing while
                    // 20 rows are already shown, this branch still runs and isload reopens, so the
                    // next scroll to the end asks for page 4.
                    if (relist != null && relist.size() > 0) {
                        ll_no.setVisibility(View.GONE);
                        isload = true;
                        // initView already creates the adapter, so this branch builds one only if
                        // it is still null.
                        if (adapter == null) {
                            adapter = new ConsumelistAdapter(relist,
                                    MyConsumeActivity.this);
                            lvconsume.setAdapter(adapter);
                        } else {
                            adapter.updateData(relist);
                        }
                    } else {
                        ll_no.setVisibility(View.VISIBLE);
                        adapter.updateData(new ArrayList<Records>());
                    }

                } else {
                    // A null body on page 1 is treated like an empty result; on later pages it
                    // changes nothing.
                    if (page == 1) {
                        relist.clear();
                        adapter.updateData(relist);
                        ll_no.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, MyConsumeActivity.this);

    }

    @Override
    public void initView() {
        ll_no = (LinearLayout) findViewById(R.id.ll_no);
        rg_consume = (RadioGroup) findViewById(R.id.rg_consume);
        // The listener reads relist, page and type when a tab is checked, so reassigning relist
        // further down in initView does not affect it.
        rg_consume.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int id) {
                // Each tab resets to page 1 and clears the rows, telling the adapter, before
                // requesting, so the response replaces the list. The type codes are sent as they
                // stand.
                switch (id) {
                    case R.id.rbt_1:
                        page = 1;
                        type = "-1";
                        relist.clear();
                        getData(true);
                        break;
                    case R.id.rbt_2:
                        relist.clear();
                        page = 1;
                        type = "2";
                        getData(true);
                        break;
                    case R.id.rbt_3:
                        relist.clear();
                        page = 1;
                        type = "1";
                        getData(true);
                        break;
                    case R.id.rbt_4:
                        relist.clear();
                        page = 1;
                        type = "3";
                        getData(true);
                        break;
                }
                // Runs for every checked id, including ones the switch does not handle, so the
                // cleared list is shown right away.
                adapter.updateData(relist);
            }
        });
        lvconsume = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables the header (refresh) and the footer (load more); onRefresh tells them apart
        // with isHeaderShown and isFooterShown.
        lvconsume.setMode(PullToRefreshBase.Mode.BOTH);
        // Arguments (false, true) select only the end (footer) layout, so the pull label below
        // changes only the pull-up hint.
        ILoadingLayout loadingLayout = lvconsume.getLoadingLayoutProxy(false,
                true);
        loadingLayout.setPullLabel("上拉加载");
        lvconsume.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyConsumeActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // 下拉刷新
                if (lvconsume.isHeaderShown()) {
                    // Pull-down does not clear relist itself; the page 1 response clears it when
                    // it arrives.
                    page = 1;
                    getData(true);
                } else if (lvconsume.isFooterShown()) {
                    if (isload) {
                        isload = false;
                        page = page + 1;
                        getData(true);
                    } else {
                        // While the gate is closed no request is made, so the footer animation is
                        // ended here after 1000 ms instead of by a callback.
                        lvconsume.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvconsume.onRefreshComplete();
                            }
                        }, 1000);
                    }
                }

            }
        });
        // Creating the list and adapter here means adapter is non-null before any tab change,
        // scroll or response uses it.
        relist = new ArrayList<Records>();
        adapter = new ConsumelistAdapter(relist, this);
        lvconsume.setAdapter(adapter);
    }

    @Override
    public void initViewArr() {
        tvtitle.setText("消费记录");
        tvbarright.setText("筛选");
        tvbarright.setVisibility(View.GONE);
        // With the activity as scroll listener, onScroll keeps visibleLastIndex current for
        // onScrollStateChanged.
        lvconsume.setOnScrollListener(this);
    }

    @Override
    public void initViewListener() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: 10 rows give itemsLastIndex 9; if onScroll last saw first 4 and 6 visible,
        // visibleLastIndex is 9, so coming to rest there asks for the next page when isload is
        // open.
        int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引

        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex) {

            Log.i("LOADMORE", "loading...");
            if (isload) {
                isload = false;
                page = page + 1;
                getData(false);
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Index of the last row on screen, e.g. first 4 with 6 visible gives 9.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

    }

    /**
     * Keeps a reference to the list it is given; while that is relist, clearing or extending
     * relist changes what it shows once notified.
     */
    class ConsumelistAdapter extends BaseAdapter {

        Context context;

        List<Records> list;

        public ConsumelistAdapter(List<Records> list, Context context) {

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

        /**
         * Swaps the reference rather than copying, then redraws; passing a new empty list detaches
         * it from relist until the next updateData(relist).
         */
        private void updateData(List<Records> tempList) {
            this.list = tempList;
            notifyDataSetChanged();

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder vh = null;

            // A new row view is inflated and its TextViews looked up only when no recycled view is
            // offered; recycled views reuse the holder stored in the tag.
            if (convertView == null) {

                vh = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.consume_item, null);

                vh.tv_orderno = (TextView) convertView
                        .findViewById(R.id.tv_orderno);
                vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tv_balance = (TextView) convertView
                        .findViewById(R.id.tv_balance);
                vh.tv_integral = (TextView) convertView
                        .findViewById(R.id.tv_integral);

                convertView.setTag(vh);

            } else {

                vh = (ViewHolder) convertView.getTag();
            }
            // position comes from getCount, so it is always within the current list.
            Records consume = list.get(position);
            vh.tv_name.setText(consume.getPayName());
            vh.tv_orderno.setText("订单号:" + consume.getId());
            vh.tv_type.setText(consume.getTypestr());
            vh.tv_balance.setText(consume.getPayMoney());
            vh.tv_integral.setText(consume.getPayIntegral());
            vh.tv_time.setText(consume.getTime());
            return convertView;
        }
    }

    /**
     * Caches the six TextViews of one row so getView skips findViewById for recycled rows.
     */
    public static class ViewHolder {
        public TextView tv_orderno;
        public TextView tv_type;
        public TextView tv_time;
        public TextView tv_name;
        public TextView tv_balance;
        public TextView tv_integral;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // StatService is paused and resumed alongside the activity so its usage statistics follow
        // the screen's visible time.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
