/*
 * Hosts the movie screen's title bar and switches between two child list fragments, now playing
 * and upcoming, inside one container. onCreateView builds the view once and caches it. On that
 * first pass it binds views, wires the tab radio group and the cinema picker, refreshes the stored
 * cinema list from the server, and shows the playing tab. The chosen cinema and the cinema list
 * live in AppConfig, and the child fragments read the chosen cinema's code from there when they
 * load. Tab changes go through setTabSelection, which hides whichever children exist and then adds
 * or shows the requested one.
 */
package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.Cinema;
import com.valdelin.common.JSONTool;
import com.valdelin.common.UIHelper;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.widget.CinemaDialog;
import com.valdelin.widget.MyOnClickListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @Title: MovieListFragment.java
 * @Package com.valdelin.ui.fragment
 */
public class MovieListFragment extends BaseTitleFragment {
	/**
	 * Root view inflated on the first onCreateView and returned again on later calls, so its bound
	 * views and listeners are built only once.
	 */
	public View thisView;

	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	public int type = 1;
	public TextView tv_more, tvright, tvtitle;
	public RadioButton rbt_playing, rbt_upcoming;

	private FragmentManager fragmentManager;

	/**
	 * Null until the playing tab is first selected; once set, later selections only show it again,
	 * and the upcoming fragment follows the same rule.
	 */
	public MoviePlayingFragment pFragment;

	public MovieUpComingFragment uFragment;
	private FrameLayout fl_movie_list;
	private LinearLayout ll_ckpq, ll_jjfy, ll_dyp, ll_hyth, ll_yszc, ll_yyxq;
	public RadioGroup radiogroup;
	public ImageView iv_more, ivset;
	private CinemaDialog cdialog;
	public RelativeLayout llbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 只在首次创建时初始化，之后复用同一个视图
		if (thisView == null) {
			thisView = inflater.inflate(R.layout.main_movie,
					null);
			// initBar must run before getCinema, which writes into tvright, and fragmentManager
			// must be set before setTabSelection uses it.
			initView();
			initBar();
			getCinema();
			fragmentManager = getFragmentManager();
			setTabSelection(0);
		}
		// A cached view may still be attached to the container from an earlier pass, and a view
		// can have only one parent, so it is detached before being returned for re-adding.
		ViewGroup parent = (ViewGroup) thisView.getParent();
		if (parent != null) {
			parent.removeView(thisView);
		}

		return thisView;

	}

	/**
	 * Shows the chosen cinema's short name at once, then asks the server for the cinema list and
	 * saves it in AppConfig; error and status answers change nothing.
	 */
	private void getCinema() {
		final AppConfig ac = AppConfig.getAppConfig(getActivity());		
		tvright.setText(ac.getBuyCinema().getShortName());
		UIHelper.GetShopList(getActivity(), new CallBackListen() {
			
			@Override
			public void onSuccess(String requestResult) {
				if(requestResult != null){
					final AppConfig ac = AppConfig.getAppConfig(getActivity());
					List<Cinema> cinemalist = JSONTool.getInstance()
							.parseResultJsonArray(requestResult, new TypeToken<List<Cinema>>() {
							}.getType());
					// When the chosen cinema's type is "1", the first listed cinema becomes the
					// chosen one; for example, a list [A, B] makes A chosen, while any other type
					// keeps the current choice and only stores the list.
					if (cinemalist.size()>0 && ac.getBuyCinema().getType().equals("1")) {

						ac.setBuyCinema(cinemalist.get(0));
					}
					// An empty result keeps the previously stored list.
					if (cinemalist == null || cinemalist.size() == 0) {
						return;
					} else {
						ac.setBuyCinemas(cinemalist);
					}
				}
			}
			
			@Override
			public void onStatus(int status, String message) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
		
	}

	private void initBar() {
		tvtitle = (TextView) thisView.findViewById(R.id.tvtitle);
		tvtitle.setText("");
		iv_more = (ImageView) thisView.findViewById(R.id.iv_more);
		rbt_playing = (RadioButton) thisView.findViewById(R.id.rbt_playing);
		rbt_upcoming = (RadioButton) thisView.findViewById(R.id.rbt_upcoming);
		radiogroup = (RadioGroup) thisView.findViewById(R.id.radiogroup);
		radiogroup.setVisibility(View.VISIBLE);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Any checked id other than rbt_playing selects the upcoming tab.
						setTabSelection(checkedId == R.id.rbt_playing ? 0 : 1);

					}
				});
		// 影院选择
		tvright = (TextView) thisView.findViewById(R.id.tvright);
		ivset = (ImageView) thisView.findViewById(R.id.ivset);
		// 点击后弹出影院选择对话框
		thisView.findViewById(R.id.ll_more).setOnClickListener(
				new MyOnClickListener() {

					@Override
					public void onClick(View v) {
						// A new dialog is built on every tap, and its row position is used as an
						// index into AppConfig's stored cinema list, so the rows are taken to be
						// in that list's order.
						cdialog = new CinemaDialog(getActivity());

						cdialog.setItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Cinema itemCinema = AppConfig.getAppConfig(
										getActivity()).getBuyCinemas()
										.get(position);
								final AppConfig ac = AppConfig
										.getAppConfig(getActivity());
								// Nothing here reloads the child lists; they pick up the new
								// cinema's code on their next request.
								ac.setBuyCinema(itemCinema);
								tvright.setText(ac.getBuyCinema()
										.getShortName());
								UIHelper.ToastMessage(getActivity(), "默认影院已更换成"
										+ ac.getBuyCinema().getShortName());
								cdialog.dismiss();
							}
						});
						cdialog.show();
					}
				});
		llbar = (RelativeLayout) thisView.findViewById(R.id.llbar);
		// 有默认影院
		if (AppConfig.getAppConfig(getActivity()).getBuyCinema()!=null) {			
			tvright.setText(AppConfig.getAppConfig(getActivity()).getBuyCinema().getShortName());
		}
	}

	private void initView() {
		rbt_playing = (RadioButton) thisView.findViewById(R.id.rbt_playing);
		rbt_upcoming = (RadioButton) thisView.findViewById(R.id.rbt_upcoming);
		fl_movie_list = (FrameLayout) thisView
				.findViewById(R.id.fl_movie_list);
		ll_ckpq = (LinearLayout) thisView.findViewById(R.id.ll_ckpq);
		ll_jjfy = (LinearLayout) thisView.findViewById(R.id.ll_jjfy);
		ll_dyp = (LinearLayout) thisView.findViewById(R.id.ll_dyp);
		ll_hyth = (LinearLayout) thisView.findViewById(R.id.ll_hyth);
		ll_yszc = (LinearLayout) thisView.findViewById(R.id.ll_yszc);
		ll_yyxq = (LinearLayout) thisView.findViewById(R.id.ll_yyxq);
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示正在热映，1表示即将上映。
	 */
	public void setTabSelection(int index) {
		// One transaction hides both children if present, then adds or shows the target; for
		// example, selecting 0, then 1, then 0 adds playing, then hides it and adds upcoming, then
		// hides upcoming and shows playing again. Any index other than 0 or 1 leaves both hidden.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			if (pFragment == null) {
				pFragment = new MoviePlayingFragment();
				transaction.add(R.id.fl_movie_list, pFragment);
			} else {
				transaction.show(pFragment);
			}

			break;
		case 1:

			if (uFragment == null) {
				uFragment = new MovieUpComingFragment();
				transaction.add(R.id.fl_movie_list, uFragment);

			} else {
				transaction.show(uFragment);
			}
			break;
		default:
			break;
		}
		// commitAllowingStateLoss lets this run without throwing after the activity has saved its
		// state, but a change made then can be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (pFragment != null) {
			transaction.hide(pFragment);
		}
		if (uFragment != null) {
			transaction.hide(uFragment);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Resume and pause are each reported for this fragment to the statistics service, so the
		// two calls stay paired.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
