/*
 * Lets the user pick the cinema to buy from. getCinema fetches the shop list through
 * UIHelper.GetShopList, parses it into Cinema objects, and shows them with CinemaListAdapter. A
 * non-empty list is also saved in AppConfig. Tapping a row saves that cinema as the buy cinema,
 * sets the first flag to "true", opens NewMainActivity, and finishes.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.adapter.CinemaListAdapter;
import com.valdelin.bean.Cinema;
import com.valdelin.common.JSONTool;
import com.valdelin.common.UIHelper;
import com.valdelin.httpconnect.CallBackListen;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

public class CinemaListActivity extends BaseTitleActivity {
	private ListView lv_cinema;
	private List<Cinema> cinemalist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinemaplan);
		initBar();
		initView();
		getCinema();
	}

	public void initView() {
		tvtitle.setText("选择影城");
		tvbarright.setVisibility(View.GONE);
		// The back arrow is hidden, so leaving this screen happens by choosing a cinema.
		ivback.setVisibility(View.GONE);
		lv_cinema = (ListView) findViewById(R.id.lv_cinema);
		lv_cinema.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppConfig ac = AppConfig.getAppConfig(CinemaListActivity.this);
				// The adapter was given this same list, so a row's position indexes the matching
				// cinema.
				ac.setBuyCinema(cinemalist.get(position));
				ac.setIsFirst("true");
				Intent intent = new Intent(CinemaListActivity.this,
						NewMainActivity.class);
				startActivity(intent);
				finish();

			}
		});

	}

	private void getCinema() {
		UIHelper.GetShopList(CinemaListActivity.this, new CallBackListen() {

			@Override
			public void onSuccess(String data) {
				// A null response leaves the list empty and nothing stored.
				if (data != null) {
					AppConfig ac = AppConfig
							.getAppConfig(CinemaListActivity.this);

					cinemalist = JSONTool.getInstance().parseResultJsonArray(
							data, new TypeToken<List<Cinema>>() {
							}.getType());
					// The adapter is set even for an empty result. Only the AppConfig save below
					// requires at least one cinema, so an earlier saved list is kept when none
					// arrive.
					lv_cinema.setAdapter(new CinemaListAdapter(
							CinemaListActivity.this, cinemalist));
					if (cinemalist != null && cinemalist.size() != 0) {
						ac.setBuyCinemas(cinemalist);
					}
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onStatus(int status, String msg) {

			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
