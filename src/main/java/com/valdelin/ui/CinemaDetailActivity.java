/*
 * Shows details of one cinema, identified by the "placeNo" intent extra. onCreate binds the views,
 * reads placeNo in initViewArr, then getData posts it to URLs.GETSERVICE. The response is parsed
 * into a Cinema, and updateView shows its name, short name, address and phone. The buy button
 * stores the current cinema in AppConfig as the buy cinema and opens CinemaListActivity with it in
 * the intent.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.Cinema;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

public class CinemaDetailActivity extends BaseTitleActivity implements
		ActivityInit {

	private TextView tv_dz, tv_gj, tv_dh, tv_counter, tv_disport, tv_carPark,
			tv_otherInfo, tv_sname, tv_name, tv_price;
	private ImageView iv_bg;
	/**
	 * Starts as an empty Cinema until the response replaces it, so tapping buy before the data
	 * arrives stores and passes that empty object.
	 */
	private Cinema cinema = new Cinema();
	private String placeNo;
	private JSONTool jsonTool;
	private Button bt_buy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cinema_detail);
		initBar();
		jsonTool = JSONTool.getInstance();
		initView();
		initViewArr();
		initViewListener();
		// Must follow initViewArr, because the request needs placeNo.
		getData();
	}

	/**
	 * Fills only the name, short name, address and phone views from the current cinema.
	 */
	private void updateView() {
		tv_name.setText(cinema.getCinemaName());
		tv_sname.setText(cinema.getShortName());
		tv_dz.setText(cinema.getAddress());
		tv_dh.setText(cinema.getPhone());
	}

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("placeNo", placeNo);
		new XUtilsPost().post(map, URLs.GETSERVICE, new CallBackListen() {

			@Override
			public void onSuccess(String data) {
				// Replaces the placeholder object, so the buy button afterwards uses the fetched
				// cinema.
				cinema = jsonTool.parseResultJson(data, Cinema.class);
				updateView();
			}

			@Override
			public void onStatus(int status, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, this);
	}

	public void initView() {
		// Uses the title bar views, so initBar must already have run.
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("影院详情");
		tv_dz = (TextView) this.findViewById(R.id.tv_dz);
		tv_gj = (TextView) this.findViewById(R.id.tv_gj);
		tv_dh = (TextView) this.findViewById(R.id.tv_dh);
		tv_counter = (TextView) this.findViewById(R.id.tv_counter);
		tv_disport = (TextView) this.findViewById(R.id.tv_disport);
		tv_carPark = (TextView) this.findViewById(R.id.tv_carPark);
		tv_otherInfo = (TextView) this.findViewById(R.id.tv_otherInfo);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_sname = (TextView) this.findViewById(R.id.tv_sname);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		iv_bg = (ImageView) this.findViewById(R.id.iv_bg);
		bt_buy = (Button) this.findViewById(R.id.bt_buy);
	}

	public void initViewArr() {
		Intent intent = getIntent();
		// Null when the extra is absent; that null is then sent as the placeNo value.
		placeNo = intent.getStringExtra("placeNo");
	}

	@Override
	public void initViewListener() {
		bt_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same cinema object is stored as the buy cinema and also passed in the
				// "cinema_info" extra.
				AppConfig.getAppConfig(CinemaDetailActivity.this).setBuyCinema(
						cinema);
				Intent intent = new Intent(CinemaDetailActivity.this,
						CinemaListActivity.class);
				intent.putExtra("cinema_info", cinema);
				startActivity(intent);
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
