/*
 * Hosts the four main tabs and runs the app's start-up work. onCreate sets up push registration
 * and a one-shot location fix, checks the version, builds the tabs, requests a banner for a pop-up
 * dialog, reports the buying cinema once as default, and registers two broadcast receivers. One
 * receiver relabels the tabs whose fragments exist with the buying cinema's short name and reloads
 * their data; the other switches to the third or first tab. The type field tracks the current tab
 * tag, and opening the fourth tab without a login sends the user to LoginActivity. onDestroy
 * unregisters both receivers and the location listener.
 */
package com.valdelin.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.AppContext;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.Banner;
import com.valdelin.common.CheckVersionTool;
import com.valdelin.common.JSONTool;
import com.valdelin.common.UIHelper;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.fragment.MovieListFragment;
import com.valdelin.ui.fragment.MyFragment;
import com.valdelin.ui.fragment.PaiQiFragment;
import com.valdelin.ui.fragment.ShopFragment;
import com.valdelin.widget.FragmentTabHost;
import com.valdelin.widget.RemindDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewMainActivity extends FragmentActivity implements View.OnClickListener {
	public FragmentTabHost mTabHost;
	/**
	 * One inflated indicator per tab; the field is reused while the tabs are built.
	 */
	private View indicator = null;
	/**
	 * Time of the last back press that showed the exit toast, compared in onKeyDown.
	 */
	private long exitTime = 0;
	/**
	 * Tag of the current tab, set when the tabs are built, by the change listener and by moveMain.
	 */
	public String type;
	private RemindDialog rm;
	private BroadcastReceiver receiver, reopen;
	public LocationClient mLocationClient;

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (reopen != null) {
			unregisterReceiver(reopen);
		}
		// the location client is the application's: it keeps no listener of a destroyed screen
		mLocationClient.unRegisterLocationListener(mLocationListener);
		super.onDestroy();
	}

	/**
	 * Asks for type-1 banners of the buying cinema and shows only the first one in a RemindDialog;
	 * a null or empty result and any failure show nothing.
	 */
	public void getWindowData() {
		XUtilsPost nx = new XUtilsPost();
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		params.put("cinemaCode", AppConfig.getAppConfig(NewMainActivity.this).getBuyCinema().getCinemaCode());
		nx.post(params, "https://app.example/Api/home/getBanner", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					JSONTool j = JSONTool.getInstance();
					Type type = new TypeToken<List<Banner>>() {}.getType();
					List<Banner> wbanner = j.parseResultJsonArray(result, type);
					if (wbanner != null && !wbanner.isEmpty()) {
						rm = new RemindDialog(NewMainActivity.this);
						rm.setimage(wbanner.get(0));
						rm.show();
					}
				}
			}

			@Override
			public void onStatus(int statusCode, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, NewMainActivity.this);

	}

	// 进入程序，设置默认影院
	public void setCinema() {
		// The stored flag works as a done marker: the request is sent on each launch until one
		// succeeds, which stores "true" so later launches skip it.
		String isFirst = AppConfig.getAppConfig(this).getIsFirstCinema();
		if (isFirst == null || !isFirst.equals("true")) {
			XUtilsPost nx = new XUtilsPost();
			Map<String, String> params = new HashMap<String, String>();
			params.put("cinemaCode", AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());
			nx.post(params, "https://app.example/Api/Service/setDefaultCinema", new CallBackListen() {

				@Override
				public void onSuccess(String result) {
					AppConfig.getAppConfig(NewMainActivity.this).setIsFirstCinema("true");
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onStatus(int statusCode, String msg) {
				}
			}, NewMainActivity.this);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		// builTabHost must run before the receivers are registered because both use mTabHost or
		// the tab fragments, and initBaiduLoc sets the mLocationClient that onDestroy uses.
		initPush();
		initBaiduLoc();
		CheckVersionTool c = new CheckVersionTool(this, 0);
		c.checkVersion();
		builTabHost();
		getWindowData();
		setCinema();
		// Turns on exception logging in the analytics library and sets its time-interval send
		// strategy.
		StatService.setOn(this, StatService.EXCEPTION_LOG);
		StatService.setSendLogStrategy(this, SendStrategyEnum.SET_TIME_INTERVAL, 1, false);
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Fragments are found by their tab tag; one that is not yet created comes back
				// null and is skipped, and the thisView or v checks skip fragments whose view is
				// not built.
				MovieListFragment m = (MovieListFragment) getSupportFragmentManager().findFragmentByTag("tab_1");
				if (m != null && m.thisView != null) {
					m.tvright.setText(AppConfig.getAppConfig(NewMainActivity.this).getBuyCinema().getShortName());
					if (m.pFragment != null) {
						m.pFragment.startGetData(true);
					}
					if (m.uFragment != null) {
						m.uFragment.startGetData(true);
					}
				}
				PaiQiFragment pq = (PaiQiFragment) getSupportFragmentManager().findFragmentByTag("tab_2");
				if (pq != null && pq.v != null) {
					pq.tvright.setText(AppConfig.getAppConfig(NewMainActivity.this).getBuyCinema().getShortName());
					pq.getPlanDate(true);
				}
				ShopFragment s = (ShopFragment) getSupportFragmentManager().findFragmentByTag("tab_3");
				if (s != null && s.thisView != null) {
					s.tvright.setText(AppConfig.getAppConfig(NewMainActivity.this).getBuyCinema().getShortName());
					if (s.sFragment != null) {
						s.sFragment.getData(true);
					}
					if (s.gFragment != null) {
						s.gFragment.getData(true);
					}
				}
			}
		};
		registerReceiver(receiver, new IntentFilter(URLs.NEWMAINRECEIVER));

		reopen = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Any intent without a "sale" type, including a null intent, falls back to the
				// first tab.
				if (intent != null && intent.getStringExtra("type") != null
						&& intent.getStringExtra("type").equals("sale")) {
					mTabHost.setCurrentTabByTag("tab_3");
				} else {
					mTabHost.setCurrentTabByTag("tab_1");
				}
			}
		};
		registerReceiver(reopen, new IntentFilter(URLs.NEWMAINRECEIVEROPEN));
	}

	private void initPush() {
		// 推送
		AppConfig c = AppConfig.getAppConfig(this);
		if (c.getIspush().equals("")) {
			XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					Log.w("TPush", "+++ register push sucess. token:" + data);
					// The push token from registration is stored on the application object.
					AppContext c = (AppContext) getApplicationContext();
					c.setPushId((String) data);
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:"
							+ msg);
				}
			});

		}
	}

	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void moveMain() {
		mTabHost.setCurrentTabByTag("tab_1");
		type = "tab_1";
	}

	private void builTabHost() {
		mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setGravity(Gravity.CENTER_VERTICAL);
		hideDivider();
		indicator = getIndicatorView(R.layout.tab_1_layout);
		mTabHost.addTab(mTabHost.newTabSpec("tab_1").setIndicator(indicator), MovieListFragment.class, null);
		indicator = getIndicatorView(R.layout.tab_2_layout);
		mTabHost.addTab(mTabHost.newTabSpec("tab_2").setIndicator(indicator), PaiQiFragment.class, null);
		indicator = getIndicatorView(R.layout.tab_3_layout);
		mTabHost.addTab(mTabHost.newTabSpec("tab_3").setIndicator(indicator), ShopFragment.class, null);
		indicator = getIndicatorView(R.layout.tab_4_layout);
		mTabHost.addTab(mTabHost.newTabSpec("tab_4").setIndicator(indicator), MyFragment.class, null);
		// The first tab is selected before the change listener is attached, so type is assigned by
		// hand here.
		mTabHost.setCurrentTabByTag("tab_1");
		type = "tab_1";
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				AppConfig.getAppConfig(NewMainActivity.this);
				// A login type of -1 sends the user back to the first tab and opens LoginActivity;
				// switching to tab_1 inside the listener runs it again with tab_1, which updates
				// type.
				if ("tab_4".equals(tabId) && AppConfig.getAppConfig(NewMainActivity.this).getLoginType() == -1) {
					mTabHost.setCurrentTabByTag("tab_1");
					Intent it = new Intent(NewMainActivity.this, LoginActivity.class);
					startActivityForResult(it, 1);
					overridePendingTransition(R.anim.anim_activity_bottom_open_enter,
							R.anim.anim_activity_bottom_open_exit);
				} else {
					type = tabId;
				}

			}
		});
	}

	@SuppressLint("NewApi")
	private void hideDivider() {
		// SHOW_DIVIDER_NONE turns off dividers. The API needs level 11, hence the lint suppression.
		mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
	}

	View IMindicator;

	/**
	 * Inflated without a parent, so the tab widget sets the layout parameters when the indicator
	 * is added.
	 */
	private View getIndicatorView(int layout) {
		View v = getLayoutInflater().inflate(layout, null);
		return v;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.ivset:
			if ("tab_5".equalsIgnoreCase(type)) {
				Intent it = new Intent(this, SettingActivity.class);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms quit: e.g. a second press 1500 ms after the first
		// finishes and ends the process, while one after 2500 ms only shows the toast again and
		// records the new time. Returning true consumes the key so the default back handling does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				UIHelper.ToastMessage(this, "再按一次退出梦露");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the login started from the tab listener; result code 1 returns to the first
		// tab.
		if (resultCode == 1 && requestCode == 1) {
			mTabHost.setCurrentTabByTag("tab_1");
		}
	}

	BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceivePoi(BDLocation location) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without a city are ignored and the client keeps running; the first fix with a
			// city is stored in AppConfig and the client is stopped, so one fix is kept per
			// launch.
			if (location == null || TextUtils.isEmpty(location.getCity())) {
				return;
			}
			AppConfig.getAppConfig(NewMainActivity.this).latitude = location.getLatitude();
			AppConfig.getAppConfig(NewMainActivity.this).longitude = location.getLongitude();
			mLocationClient.stop();
		}

	};

	private void initBaiduLoc() {
		// The client belongs to the application; the listener is registered before start so the
		// first fix reaches it, and requestLocation asks for a fix at once.
		mLocationClient = ((AppContext) getApplication()).getLocationClient();
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then see the newest intent instead of the one that first created
		// this activity.
		setIntent(intent);
	}
}
