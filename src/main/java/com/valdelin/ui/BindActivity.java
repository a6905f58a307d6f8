/*
 * Shows an empty-binding prompt whose title, text, image and target depend on AppConfig's user
 * login type. Type 0 offers to bind a member card and type 1 offers to bind a phone. Tapping the
 * add text opens the matching bind screen and closes this one.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

public class BindActivity extends BaseTitleActivity implements ActivityInit {
	private ImageView iv_bind;
	private TextView tv_bind, tv_nobind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		tv_bind = (TextView) findViewById(R.id.tv_bind);
		tv_nobind = (TextView) findViewById(R.id.tv_nobind);
		iv_bind = (ImageView) findViewById(R.id.iv_bind);

	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.INVISIBLE);

		// For a login type other than 0 or 1, the layout's own texts stay and tv_bind gets no
		// click listener.
		if (AppConfig.getAppConfig(this).getUserLoginType() == 0) {
			tvtitle.setText("绑定会员卡");
			tv_nobind.setText("您暂时没有绑定会员卡");
			tv_bind.setText("+添加会员卡");
			tv_bind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(BindActivity.this,
							BindCardActivity.class));
					// Finishing here means pressing back on the bind screen does not return to
					// this prompt.
					finish();
				}
			});
			iv_bind.setImageResource(R.drawable.bindcard);
		} else if (AppConfig.getAppConfig(this).getUserLoginType() == 1) {
			tvtitle.setText("绑定手机");
			tv_nobind.setText("您暂时没有绑定手机号");
			tv_bind.setText("+添加手机号");

			tv_bind.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(BindActivity.this,
							BindPhoneActivity.class));
					finish();
				}
			});
			iv_bind.setImageResource(R.drawable.bindphone);
		}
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
