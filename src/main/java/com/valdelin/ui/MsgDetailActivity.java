/*
 * Shows a message detail screen titled with a fixed text, with the title bar's right text hidden.
 * onCreate sets the layout and then runs initBar followed by the ActivityInit steps in order;
 * StatService is told when the screen pauses and resumes.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

public class MsgDetailActivity extends BaseTitleActivity implements
		View.OnClickListener, ActivityInit {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_detail);
		this.initBar();
		this.initView();
		this.initViewArr();
		this.initViewListener();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		}
	}

	@Override
	public void initView() {
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("消息详情");
		tvbarright.setVisibility(View.GONE);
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
