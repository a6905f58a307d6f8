/*
 * Shows one cinema's show schedule as a row of date radio buttons above a pull-to-refresh list. On
 * creation it fetches the dates for the stored buy cinema, and each date reply rebuilds the
 * buttons. Checking the first button fires onCheckedChanged, which stores that day's time in date
 * and fetches the plans for it. Plan replies are filtered through StringUtils.getPlanList, and
 * only entries with plan info left reach the adapter; every failure or empty reply swaps in an
 * empty list and shows the no-data layout. The title bar's cinema dialog changes the stored buy
 * cinema.
 */
package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.adapter.PaiQiAdapter;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.HomePlan;
import com.valdelin.bean.PlanDate;
import com.valdelin.common.JSONTool;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CinemaDialog;
import com.valdelin.widget.MyOnClickListener;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaiQiFragment extends BaseTitleFragment implements ActivityInit,
		RadioGroup.OnCheckedChangeListener {
	public View v;
	/**
	 * Raw plans as parsed from the last plans reply, before filtering; cleared at the start of
	 * every getPlan call.
	 */
	private List<HomePlan> list = new ArrayList<HomePlan>();
	private List<PlanDate> dateList = new ArrayList<PlanDate>();
	private RadioGroup grouponGp;
	/**
	 * Time string of the checked date, taken from PlanDate.getTime(). It is sent as the "time"
	 * parameter and also passed to the plan filter, and it stays empty until a date button is
	 * checked.
	 */
	public String date = "";
	public TextView tvtitle;
	public SimpleDateFormat clsdf = new SimpleDateFormat("yyyy-MM-dd");
	public ImageView iv_more;
	public ImageView ivset;
	public RadioButton rbt_playing;
	public RadioButton rbt_upcoming;
	public RadioGroup radiogroup;
	public PullToRefreshListView lv_paiqi;
	public RelativeLayout llbar;
	/**
	 * Filtered plans actually shown. The adapter is created with this list, and each later change
	 * builds a new list and hands it over through pq.updata rather than changing this one in
	 * place.
	 */
	private List<HomePlan> lists = new ArrayList<HomePlan>();
	private LinearLayout ll_no;
	private PaiQiAdapter pq;
	/**
	 * Set to true only after a plans reply with at least one showable entry, and never reset here.
	 */
	private boolean isdata;
	private SwipeRefreshLayout swipeLayout;
	public TextView tvright;
	private CinemaDialog cdialog;
	public TextView tv_more;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is rebuilt and refetched while no plans have been shown yet, so coming back to
		// an empty tab retries. Once isdata is true, the cached view and its data are returned as
		// they are.
		if (v == null || !isdata) {
			v = inflater.inflate(R.layout.paiqi, null);
			initView();
			initViewArr();
			initViewListener();
			initBar();
			getPlanDate(false);
		}
		// A cached view may still be attached to the container from an earlier call, and Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null)
			parent.removeView(v);
		return v;
	}

	private void initBar() {
		tvtitle = (TextView) v.findViewById(R.id.tvtitle);
		tvtitle.setText("排期");
		iv_more = (ImageView) v.findViewById(R.id.iv_more);
		tvright = (TextView) v.findViewById(R.id.tvright);
		v.findViewById(R.id.ll_more).setOnClickListener(
				new MyOnClickListener() {

					@Override
					public void onClick(View v) {
						cdialog = new CinemaDialog(getActivity());
						cdialog.setItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// The clicked position is used directly as an index into
								// getBuyCinemas().
								Cinema cin = AppConfig.getAppConfig(
										getActivity()).getBuyCinemas()
										.get(position);
								AppConfig ap = AppConfig
										.getAppConfig(getActivity());
								ap.setBuyCinema(cin);
								tvright.setText(ap.getBuyCinema()
										.getShortName());
								UIHelper.ToastMessage(getActivity(), "默认影院已更换成"
										+ ap.getBuyCinema().getShortName());
								cdialog.dismiss();
							}
						});
						cdialog.show();
					}
				});
		// Guarded because no buy cinema may be stored yet; the bar text then stays as in the
		// layout.
		if (AppConfig.getAppConfig(getActivity()).getBuyCinema() != null) {
			tvright.setText(AppConfig.getAppConfig(getActivity())
					.getBuyCinema().getShortName());
		}
	}

	/**
	 * Reads cinemaCode from the stored buy cinema without a null check, so a cinema must already
	 * be set. issave is passed through to XUtilsPost unchanged.
	 */
	public void getPlanDate(boolean issave) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		XUtilsPost xp = new XUtilsPost();
		xp.issave = issave;
		xp.post(map, "https://api.tickets.example/Api/home/getTimes", new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				// An empty array gives no buttons, so no date is checked and getPlan is never
				// called for this reply.
				if (data != null) {
					lv_paiqi.onRefreshComplete();
					dateList = JSONTool.getInstance().parseResultJsonArray(
							data, new TypeToken<List<PlanDate>>() {
							}.getType());
					addRadioButton();
				} else {
					// With a null reply, the date row and the plan list are both emptied and the
					// no-data layout is shown.
					dateList = new ArrayList<PlanDate>();
					lists = new ArrayList<HomePlan>();
					pq.updata(lists);
					ll_no.setVisibility(View.VISIBLE);
					addRadioButton();
				}
				
			}

			@Override
			public void onStatus(int status, String msg) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dateList = new ArrayList<PlanDate>();
				lists = new ArrayList<HomePlan>();
				pq.updata(lists);
				ll_no.setVisibility(View.VISIBLE);
				addRadioButton();
				lv_paiqi.onRefreshComplete();
			}
		}, getActivity());

	}

	/**
	 * Fetches the plans for the current date and buy cinema. It is called from onCheckedChanged
	 * and from pull-to-refresh.
	 */
	public void getPlan(boolean issave) {
		list.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("time", date);
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		XUtilsPost xp = new XUtilsPost();
		xp.issave = issave;
		xp.post(map, "https://api.tickets.example/Api/home/getPlans", new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				lv_paiqi.onRefreshComplete();
				if (data != null) {
					try {
						list = JSONTool.getInstance().parseResultJsonArray(data,
								new TypeToken<List<HomePlan>>() {
								}.getType());
						lists = new ArrayList<HomePlan>();
						// Each plan's info is replaced by StringUtils.getPlanList(info, date), and
						// a plan whose result is empty is dropped. For example, three parsed plans
						// where one ends with zero entries leave two in lists.
						for (HomePlan hp : list) {
							hp.setPlanInfo(StringUtils.getPlanList(
									hp.getPlanInfo(), date));
							if (hp.getPlanInfo().size() > 0) {
								lists.add(hp);
							}
						}
						if(lists.size()>0){
							isdata=true;
							pq.updata(lists);
							ll_no.setVisibility(View.GONE);							
						}else{
							lists = new ArrayList<HomePlan>();
							pq.updata(lists);
							ll_no.setVisibility(View.VISIBLE);
						}
						
					} catch (Exception e) {
						lists = new ArrayList<HomePlan>();
						pq.updata(lists);
						ll_no.setVisibility(View.VISIBLE);
						e.printStackTrace();
					}
				}else{
					lists = new ArrayList<HomePlan>();
					pq.updata(lists);
					ll_no.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lists = new ArrayList<HomePlan>();
				pq.updata(lists);
				ll_no.setVisibility(View.VISIBLE);
				lv_paiqi.onRefreshComplete();
			}

			@Override
			public void onStatus(int status, String msg) {

			}
		}, getActivity());
	}

	@Override
	public void initView() {
		grouponGp = (RadioGroup) v.findViewById(R.id.groupon_radio_gp);
		grouponGp.setOnCheckedChangeListener(this);
		ll_no = (LinearLayout) v.findViewById(R.id.ll_no);
		lv_paiqi = (PullToRefreshListView) v.findViewById(R.id.lv_paiqi);
		pq = new PaiQiAdapter(this, lists);
		lv_paiqi.setAdapter(pq);
		lv_paiqi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getPlan(true);
				// Ends the refresh indicator after 1000 ms even if the request has not returned
				// yet, so the spinner cannot hang; the reply callbacks also call
				// onRefreshComplete.
				lv_paiqi.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv_paiqi.onRefreshComplete();
					}
				}, 1000);
			}
		});
	}

	@Override
	public void initViewArr() {
	}

	@Override
	public void initViewListener() {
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

	protected void addRadioButton() {
		// Old buttons are removed first so each date reply fully replaces the row.
		grouponGp.removeAllViews();
		int count = dateList.size();
		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getActivity())
					.inflate(R.layout.rb_code_type, null);
			// The id equals the index in dateList, and onCheckedChanged relies on that to pick
			// the date.
			rb.setId(i);
			rb.setText(dateList.get(i).getInstr()
					+ dateList.get(i).getDtime());
			// Because the first button is checked before it is added, RadioGroup.addView reports
			// it through onCheckedChanged with id 0, which loads the plans for the first date.
			if (i == 0) {
				rb.setChecked(true);
			}
			grouponGp.addView(rb);
			// The button was inflated without a parent, so it gets its RadioGroup layout params
			// only from addView; reading them before that call would give null.
			RadioGroup.LayoutParams rl = (RadioGroup.LayoutParams) rb.getLayoutParams();
			// A right gap of 10 dp is converted to pixels for this screen.
			rl.setMargins(0, 0, StringUtils.convertDipOrPx(10, getActivity()),
					0);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (dateList != null) {
			date = dateList.get(checkedId).getTime();
			getPlan(true);
		}
	}

}
