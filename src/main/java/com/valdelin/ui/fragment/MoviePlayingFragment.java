/*
 * Shows the now-playing films for the chosen cinema in a pull-to-refresh list with a banner
 * carousel as its header. Loading is chained: startGetData posts for the banner, and either answer
 * from that call starts getData, which posts for the film list and hands the parsed rows to
 * updateView. The root view is inflated once and cached, so the header, listener and adapter
 * survive later onCreateView calls. Tapping a row opens MoviePlanActivity with that film's number
 * and id.
 */
package com.valdelin.ui.fragment;

import android.content.Intent;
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
import com.valdelin.adapter.MoviePlayingAdapter;
import com.valdelin.adapter.MyViewPagerAdapter;
import com.valdelin.bean.Banner;
import com.valdelin.bean.MovieHot;
import com.valdelin.common.BannerUtil;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.SystemUnit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.MoviePlanActivity;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * @Title: MoviePlayingFragment.java
 * @Description: 电影列表fragment
 * @Package com.valdelin.ui.fragment 
 */
public class MoviePlayingFragment extends BaseTitleFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewPager advPager;
	private View playingView;
	private ImageView iv_pager;
	private RelativeLayout relativeLayout1;
	private ViewGroup group;
	private MyViewPagerAdapter mvpa;
	private BitmapManager bm;
	private PullToRefreshListView listView;
	private MoviePlayingAdapter adapter;

	/**
	 * Starts empty and is replaced by each successful list response.
	 */
	private List<MovieHot> resultList = new ArrayList<MovieHot>();
	private List<Banner> banner;
	private ImageView[] imageViews = null;
	private Thread t;
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	private BannerUtil bu;
	private JSONTool jsonTool;

	/**
	 * Turns true once any list response, including an empty one, has reached the adapter.
	 */
	public boolean isdata;

	/**
	 * The first call creates the adapter and attaches it to the list; later calls pass the new
	 * list to that same adapter.
	 */
	private void updateView() {
		if (adapter == null) {
			adapter = new MoviePlayingAdapter(getActivity(), resultList);
			listView.setAdapter(adapter);
		} else {
			adapter.updateData(resultList);
	}
		isdata=true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 只在首次创建时初始化，之后复用同一个视图
		if (playingView == null) {
			playingView = inflater.inflate(
					R.layout.movie_listview, container, false);
			bm = new BitmapManager();
			jsonTool = JSONTool.getInstance();

			// initTop must run before startGetData and initListener, because it assigns listView
			// and the banner helper that their callbacks use.
			initTop();
			startGetData(false);

			initListener();
		}
		return playingView;
	}

	private void initTop() {
		View banner = LayoutInflater.from(getActivity()).inflate(
				R.layout.banner, null);
		relativeLayout1 = (RelativeLayout) banner
				.findViewById(R.id.relativeLayout1);
		// The cast holds only while relativeLayout1's parent in the banner layout is a
		// LinearLayout. Its height is set to a third of the screen width, so a screen 1080 px wide
		// gives a banner 360 px tall.
		LinearLayout.LayoutParams rl1 = (LinearLayout.LayoutParams) relativeLayout1
				.getLayoutParams();
		rl1.height = SystemUnit.getScreenWidth(getActivity()) / 3;
		relativeLayout1.setLayoutParams(rl1);
		advPager = (ViewPager) banner.findViewById(R.id.adv_pager);
		iv_pager = (ImageView) banner.findViewById(R.id.iv_pager);
		group = (ViewGroup) banner.findViewById(R.id.viewGroup);
		bu = new BannerUtil(getActivity(), group, advPager, iv_pager,
				relativeLayout1);
		listView = (PullToRefreshListView) playingView
				.findViewById(R.id.lv_movie_list);
		// Added as a non-selectable header, so the banner scrolls with the list but does not
		// report item clicks.
		listView.getRefreshableView().addHeaderView(banner, null, false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull to refresh reloads the banner first and then the list, through the same
				// chain as the first load.
				startGetData(true);
			}
		});

	}

	/**
	 * @Title: startGetData
	 * @Description: 获得列表的值
	 */
	public void startGetData(boolean issave) {
		final XUtilsPost nx = new XUtilsPost();
		// The first load passes false, and each pull refresh passes true.
		nx.issave = issave;
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "0");
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		nx.post(map, "https://cinema.example/Api/home/getBanner",
				new CallBackListen() {

					@Override
					public void onSuccess(String requestResult) {
						// The movie list is requested only from the banner call's answers, success
						// or failure, so it loads after that call, and always with true, unless the
						// fragment has left its activity by then.
						if (isAdded())
							getData(true);
						// A null body hides the whole banner area, so the list starts at the top;
						// a non-null body is parsed into Banner entries and handed to the banner
						// helper.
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
						// After a failed banner request, the banner area keeps its current
						// visibility.
						if (isAdded())
							getData(true);
					}

					@Override
					public void onStatus(int status, String message) {

					}
				}, getActivity());
	}

	public void getData(boolean issave) {
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
        Map<String, String> map = new HashMap<String, String>();
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		nx.post(map, "https://cinema.example/Api/home/getHotMove",
				new CallBackListen() {

					@Override
					public void onSuccess(String requestResult) {
						// The refresh indicator is stopped before the body is examined, so a
						// finished pull stops spinning whatever the body holds.
						listView.onRefreshComplete();
						if (requestResult != null) {
							resultList = jsonTool
									.parseResultJsonArray(requestResult,
											new TypeToken<List<MovieHot>>() {
											}.getType());
							updateView();
						} else {
							// A null body clears the rows by showing an empty list.
							resultList = new ArrayList<MovieHot>();
							updateView();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request only stops the indicator; the rows already shown stay.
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
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MovieHot movieHot = null;
		if (resultList != null) {
			// The film is taken from the adapter that the clicked list reports, not by indexing
			// resultList.
			movieHot = ((MovieHot) ((Adapter) parent.getAdapter())
					.getItem(position));
		}
		Intent intent = new Intent(getActivity(), MoviePlanActivity.class);
		Bundle bundle = new Bundle();
		// 传入影片编号 和 影片ID
		bundle.putString("filmNo", movieHot.getFilmNo());
		bundle.putString("filmId", movieHot.getId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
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
