/*
 * Shows a help-centre menu with four rows. Three rows open WebViewActivity with an int "type"
 * extra, and the about row opens AboutActivity. All four rows share this activity's onClick as
 * their listener.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

public class AssCenterActivity extends BaseTitleActivity implements
		ActivityInit, View.OnClickListener {
	private RelativeLayout rlbuy, rlvip, rlabout, rlcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asscenter);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		rlbuy = (RelativeLayout) findViewById(R.id.rlbuy);
		rlvip = (RelativeLayout) findViewById(R.id.rlvip);
		rlabout = (RelativeLayout) findViewById(R.id.rlabout);
		rlcode = (RelativeLayout) findViewById(R.id.rlcode);
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("帮助中心");

	}

	@Override
	public void initViewListener() {
		rlabout.setOnClickListener(this);
		rlbuy.setOnClickListener(this);
		rlcode.setOnClickListener(this);
		rlvip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		// rlbuy sends type 0, rlvip sends 1 and rlcode sends 2. Each value is put as an int extra,
		// so the receiving activity has to read it as an int.
		switch (v.getId()) {
		case R.id.rlbuy: {
			
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("type", 0);
			startActivity(it);
		}
			break;
		case R.id.rlvip: 
		{
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("type", 1);
			startActivity(it);
		}
			break;
		case R.id.rlabout: {
			Intent it = new Intent(this, AboutActivity.class);
			startActivity(it);
		}
			break;
		case R.id.rlcode: {
			Intent it = new Intent(this, WebViewActivity.class);
			it.putExtra("type", 2);
			startActivity(it);
		}
			break;
		}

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
