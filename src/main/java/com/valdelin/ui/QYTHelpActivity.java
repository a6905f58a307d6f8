/*
 * Detail screen that loads the qyt_help layout, sets its title and hides the right-hand bar item
 * while keeping its space. This class looks up tv_info but writes nothing to it, and it reports
 * page visits to StatService in onPause and onResume.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

/*
 * 全影通介绍
 */
public class QYTHelpActivity extends BaseTitleActivity implements ActivityInit{
	private TextView tv_info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qyt_help);
		
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("详细");
		tv_info = (TextView) findViewById(R.id.tv_info);
		
	}

	@Override
	public void initViewArr() {

	}

	@Override
	public void initViewListener() {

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
