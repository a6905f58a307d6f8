/*
 * Shows a static about screen: it hides the bar's right text, sets the title, and fills tvversion
 * with "版本 " followed by the version reported by AppContext. Pause and resume are reported to
 * StatService.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppContext;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

public class AboutActivity extends BaseTitleActivity implements ActivityInit {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initBar();
		initView();
		initViewArr();
		initViewListener();

	}

	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("关于我们");
		// Casts the application to AppContext, so the app must use that class.
		String appversion = ((AppContext) getApplication()).getVersion();
		TextView tv = (TextView) findViewById(R.id.tvversion);
		tv.setText("版本 "+appversion);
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
