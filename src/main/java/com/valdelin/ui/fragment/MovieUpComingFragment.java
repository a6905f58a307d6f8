/*
 * Shows upcoming films for the chosen cinema in a pull-to-refresh list under a banner carousel,
 * loading the banner first and the film list after the banner call answers. Rather than caching
 * its view, every onCreateView inflates a fresh layout, rebuilds the header and runs both requests
 * again, while the adapter field keeps the last rows across these rebuilds. The film list comes
 * from the "films" field of a JSON object response and reaches the list through updateView.
 * Tapping a row opens MovieDetailActivity with the film's id.
 */
package com.valdelin.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.adapter.MovieUpComingAdapter;
import com.valdelin.adapter.MyViewPagerAdapter;
import com.valdelin.bean.Banner;
import com.valdelin.bean.MovieSoon;
import com.valdelin.common.BannerUtil;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.SystemUnit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.MovieDetailActivity;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MovieUpComingFragment
 * @Description: 电影即将上映
 */
public class MovieUpComingFragment extends BaseTitleFragment implements
		AdapterView.OnItemClickListener {

	private ViewPager advPager;
	private View upComingView;
	private ImageView iv_pager;
	private RelativeLayout relativeLayout1;
	private ViewGroup group;
	private MyViewPagerAdapter mvpa;
	private List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	private BitmapManager bm;
	private PullToRefreshListView listView;
	/**
	 * Null until the first list response arrives, then replaced by each later one.
	 */
	private List<MovieSoon> resultList;
	private MovieUpComingAdapter adapter;
	private ImageView[] imageViews = null;
	private Thread t;
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	private BannerUtil bu;
	private JSONTool jsonTool;
	private List<Banner> banner;
	/**
	 * 数据是否加载成功
	 */
	public boolean isdata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		upComingView = inflater.inflate(
				R.layout.movie_listview, container, false);
		jsonTool = JSONTool.getInstance();
		bm = new BitmapManager();
		// initTop assigns listView, so it must run before initListener and startGetData, whose
		// callbacks use it.
		initTop();
		initListener();
		startGetData(false);
		return upComingView;
	}

	private void initTop() {
		View banner = LayoutInflater.from(getActivity()).inflate(
				R.layout.banner, null);
		relativeLayout1 = (RelativeLayout) banner
				.findViewById(R.id.relativeLayout1);
		LinearLayout.LayoutParams rl1 = (LinearLayout.LayoutParams) relativeLayout1
				.getLayoutParams();
		// The banner height is a third of the screen width, so a screen 720 px wide gives 240 px.
		// The cast assumes relativeLayout1 sits in a LinearLayout within the banner layout.
		rl1.height = SystemUnit.getScreenWidth(getActivity()) / 3;
		relativeLayout1.setLayoutParams(rl1);
		advPager = (ViewPager) banner.findViewById(R.id.adv_pager);
		iv_pager = (ImageView) banner.findViewById(R.id.iv_pager);
		group = (ViewGroup) banner.findViewById(R.id.viewGroup);
		bu = new BannerUtil(getActivity(), group, advPager, iv_pager,
				relativeLayout1);
		listView = (PullToRefreshListView) upComingView
				.findViewById(R.id.lv_movie_list);
		// The banner is a non-selectable header, so it does not report item clicks.
		listView.getRefreshableView().addHeaderView(banner, null, false);
		// A view inflated again gets the adapter kept from the earlier one.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh repeats the banner-then-list chain with issave set to true.
				startGetData(true);
			}
		});
	}

	private void updateView() {
		// The first list response creates the adapter; later ones, including those after the view
		// was rebuilt, give the new rows to the same adapter.
		if (adapter == null) {
			adapter = new MovieUpComingAdapter(getActivity(), resultList);
			listView.setAdapter(adapter);
		} else {
			adapter.updateData(resultList);
		}
		isdata=true;
	}

	/**
	 * @Title: startGetData
	 * @Description: 获得列表的值
	 */
	public void startGetData(boolean issave) {
		final XUtilsPost nx = new XUtilsPost();
		// issave is false for the first load of each new view and true for a pull refresh.
		nx.issave = issave;
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "0");
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		nx.post(map, "https://cinema.example/Api/home/getBanner",
				new CallBackListen() {

					@Override
					public void onSuccess(String requestResult) {
						// The upcoming list is requested once the banner call answers, whether it
						// succeeds or fails, and always with true, unless the fragment
						// has left its activity by then.
						if (isAdded())
							getData(true);
						// A null banner body hides the banner area; otherwise its Banner entries
						// are handed to the banner helper for the pager.
						if (requestResult != null) {
							relativeLayout1.setVisibility(View.VISIBLE);
							JSONTool jsonTool = JSONTool.getInstance();
							banner = jsonTool
									.parseResultJsonArray(requestResult,
											new TypeToken<List<Banner>>() {
											}.getType());
							bu.initViewPager(banner);
						} else {
							relativeLayout1.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed banner call leaves the banner area as it was.
						if (isAdded())
							getData(true);
					}
					@Override
					public void onStatus(int status, String message) {
						
					}
				}, getActivity());
	}

	public void getData(boolean issave) {
        Map<String, String> map = new HashMap<String, String>();
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		nx.post(map, "https://cinema.example/Api/home/getSoonMove",
				new CallBackListen() 
				{
					@Override
					public void onSuccess(String requestResult) {
						try {
							// The refresh indicator is stopped before any parsing, so a parse
							// error below still ends the pull.
							listView.onRefreshComplete();
							// A null body clears the list to empty, as an empty "films" string does.
							if (requestResult == null) {
								resultList = new ArrayList<MovieSoon>();
								updateView();
								return;
							}
							JSONObject obj = new JSONObject(requestResult);
							// A body that is not a JSON object, or that has no "films" key, throws
							// JSONException; it is caught below and the current rows stay in
							// place.
							String listStr = obj.getString("films");
							// A non-empty "films" text is parsed as the MovieSoon list, and an
							// empty one clears the rows.
							if (listStr != null && !listStr.equals("")) {
								resultList = jsonTool
										.parseResultJsonArray(listStr,
												new TypeToken<List<MovieSoon>>() {
												}.getType());
								updateView();
							} else {
								resultList = new ArrayList<MovieSoon>();
								updateView();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request only stops the indicator and keeps the rows shown.
						listView.onRefreshComplete();
					}
					@Override
					public void onStatus(int status, String message) {
						
					}
				}, getActivity());
	}

	private void initListener() {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MovieSoon movieSoon = null;
		if (resultList != null) {
			// The film comes from the adapter that the clicked list reports, not from resultList
			// by index.
			movieSoon = ((MovieSoon) ((Adapter) parent.getAdapter())
					.getItem(position));
		}
		Intent intent = new Intent(getActivity(), MovieDetailActivity.class);
		// Only the film id is passed, under the key filmId.
		intent.putExtra("filmId", movieSoon.getId());
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


    // dip 转换为像素，四舍五入
    public int convertDipOrPx(int dip) {
        // Scales by the screen density and rounds half away from zero, because the signed 0.5 is
        // added before the cast truncates toward zero. For example, 3 dip at density 1.5 gives 5,
        // and -3 dip gives -5. A detached fragment gets 0, since there is no activity to read the
        // density from.
        if (this != null && this.isAdded()) {
            Resources r = getActivity().getResources();
            float scale = r.getDisplayMetrics().density;
            return (int) (0.5f * (dip >= 0 ? 1 : -1) + dip * scale);
        }

        return 0;
    }
	@Override
	public void onPause() {
		// isContinue is false while the fragment is paused and true while it is resumed.
		isContinue = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		isContinue = true;
		super.onResume();
	}

}
