/*
 * Builds a promotions screen: a plan list backed by an empty adapter, a header countdown, and two
 * promotion rows that each run their own countdown. The view is inflated and the timers are
 * started only on first creation, then the view is cached in thisView and reused. Clicks on six of
 * the nine registered views open ActivityDetailsActivity with a fixed page address in the "url"
 * extra. Lifecycle hooks report page visits to the statistics service.
 */
package com.valdelin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.adapter.GrouponAdapter;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.bean.TimeRun;
import com.valdelin.common.GetTime;
import com.valdelin.ui.ActivityDetailsActivity;
import com.valdelin.ui.OrderPayActivity;

import java.util.ArrayList;
import java.util.List;

public class PreferentialFragment extends BaseTitleFragment implements
		View.OnClickListener {
	private TextView tv_h, tv_m, tv_s;
	private OrderPayActivity.TimeThread timethread;
	private LinearLayout ll_th, ll_jf, ll_xs, ll_dj, ll_th1, ll_th2, ll_th3;
	public View thisView;
	private TextView tv_cinema_name, tv_cinema_address, tv_more_movie,
			tv_more_shop, tv_test;
	private ListView lv_plan;
	private LinearLayout ll_shop;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Built once per fragment instance. Later calls reuse the cached view, so the header
		// countdown and the row countdowns are started only once.
		if (thisView == null) {
			thisView = inflater.inflate(R.layout.main_preferential, null);
			initView();
			initListener();
			// The header countdown drives the tv_h, tv_m and tv_s fields, so it has to start after
			// initView has found them.
			TimeRun tr = new TimeRun(tv_h, tv_m, tv_s, 3666);
			GetTime.StartTime(tr);
		}
		// A cached view may still belong to a previous container, and Android will not add a view
		// that has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) thisView.getParent();
		if (parent != null)
			parent.removeView(thisView);
		return thisView;
	}

	private void initView() {
		lv_plan = (ListView) thisView.findViewById(R.id.lv_plan);
		List<LatelyFilm> list = new ArrayList<LatelyFilm>();

		// The adapter's list is not kept in a field, so nothing in this class can fill it later.
		lv_plan.setAdapter(new GrouponAdapter(getActivity(), list));
		tv_h = (TextView) thisView.findViewById(R.id.tv_h);
		tv_m = (TextView) thisView.findViewById(R.id.tv_m);
		tv_s = (TextView) thisView.findViewById(R.id.tv_s);
		tv_more_movie = (TextView) thisView.findViewById(R.id.tv_more_movie);
		tv_more_shop = (TextView) thisView.findViewById(R.id.tv_more_shop);
		ll_jf = (LinearLayout) thisView.findViewById(R.id.ll_jf);
		ll_th = (LinearLayout) thisView.findViewById(R.id.ll_th);
		ll_xs = (LinearLayout) thisView.findViewById(R.id.ll_xs);
		ll_dj = (LinearLayout) thisView.findViewById(R.id.ll_dj);
		ll_th1 = (LinearLayout) thisView.findViewById(R.id.ll_th1);
		ll_th2 = (LinearLayout) thisView.findViewById(R.id.ll_th2);
		ll_th3 = (LinearLayout) thisView.findViewById(R.id.ll_th3);
		ll_shop = (LinearLayout) thisView.findViewById(R.id.ll_shop);
		// Cleared so that the two rows added below are the only children.
		ll_shop.removeAllViews();
		
		for (int i = 0; i < 2; i++) {
			View topView = LayoutInflater.from(getActivity()).inflate(
					R.layout.main_preferential_item, null);
			LinearLayout ll_time = (LinearLayout) topView
					.findViewById(R.id.ll_time);
			TextView tv_name = (TextView) topView.findViewById(R.id.tv_name);
			TextView tv_info = (TextView) topView.findViewById(R.id.tv_info);
			ImageView iv_icon = (ImageView) topView.findViewById(R.id.iv_icon);
			TextView tv_name1 = (TextView) topView.findViewById(R.id.tv_name1);
			TextView tv_info1 = (TextView) topView.findViewById(R.id.tv_info1);
			ImageView iv_icon1 = (ImageView) topView.findViewById(R.id.iv_icon1);
			TextView tv_name2 = (TextView) topView.findViewById(R.id.tv_name2);
			TextView tv_info2 = (TextView) topView.findViewById(R.id.tv_info2);
			ImageView iv_icon2 = (ImageView) topView.findViewById(R.id.iv_icon2);
			// These locals shadow the fields of the same names, so each row's countdown updates
			// that row's own views and not the header's.
			TextView tv_h = (TextView) topView.findViewById(R.id.tv_h);
			TextView tv_m = (TextView) topView.findViewById(R.id.tv_m);
			TextView tv_s = (TextView) topView.findViewById(R.id.tv_s);
			GetTime.StartTime(new TimeRun(tv_h, tv_m, tv_s, 7200));
			// The first row shows its countdown panel and hides the info text; the second row does
			// the reverse.
			if (i == 0) {
				ll_time.setVisibility(View.VISIBLE);
				tv_info.setVisibility(View.GONE);
			} else {
				ll_time.setVisibility(View.GONE);
				tv_info.setVisibility(View.VISIBLE);
			}
			ll_shop.addView(topView);
		}
	}

	private void initListener() {
		ll_jf.setOnClickListener(this);
		ll_th.setOnClickListener(this);
		ll_xs.setOnClickListener(this);
		ll_dj.setOnClickListener(this);
		ll_th1.setOnClickListener(this);
		ll_th2.setOnClickListener(this);
		ll_th3.setOnClickListener(this);
		tv_more_movie.setOnClickListener(this);
		tv_more_shop.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		// ll_th, ll_xs and tv_more_movie are registered in initListener but have no case of their
		// own, so they reach default and nothing opens.
		switch (v.getId()) {
		case R.id.ll_jf:
			it = new Intent(getActivity(), ActivityDetailsActivity.class);
			it.putExtra("url",
					"http://wap.movies.example/index.php?route=explain/debit");
			startActivity(it);
			break;
		case R.id.ll_dj:
			it = new Intent(getActivity(), ActivityDetailsActivity.class);
			it.putExtra("url",
					"http://wap.movies.example/index.php?route=explain/debit");
			startActivity(it);
			break;
		case R.id.tv_more_shop:
			it = new Intent(getActivity(), ActivityDetailsActivity.class);
			it.putExtra("url",
					"http://wap.movies.example/index.php?route=explain/debit");
			startActivity(it);
			break;
		case R.id.ll_th1:
			it = new Intent(getActivity(), ActivityDetailsActivity.class);
			it.putExtra("url",
					"http://wap.movies.example/index.php?route=explain/debit");
			startActivity(it);
			break;
		case R.id.ll_th2:
			it = new Intent(getActivity(), ActivityDetailsActivity.class);
			it.putExtra("url",
					"http://wap.movies.example/index.php?route=explain/debit");
			startActivity(it);
			break;
		case R.id.ll_th3:
			it = new Intent(getActivity(), ActivityDetailsActivity.class);
			it.putExtra("url",
					"http://wap.movies.example/index.php?route=explain/debit");
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 页面统计
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 页面统计
		StatService.onPause(this);
	}
}
