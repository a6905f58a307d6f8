/*
 * Shows the phone number bound to the account and opens the phone-unbind screen when its button is
 * tapped. The number comes from the launching intent's "phone" extra when present, and otherwise
 * from the cached user info.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

public class BindNoPhoneActivity extends  BaseTitleActivity  implements ActivityInit{
	private Button bt_bind;
	private TextView tv_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_no_phone);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		bt_bind=(Button) findViewById(R.id.bt_bind);
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("我的手机号");
		// The extra is used only when it is non-null and non-empty; otherwise the mobile number
		// stored in the cached user info is shown.
		if(getIntent().getStringExtra("phone")!=null&&!getIntent().getStringExtra("phone").equals(""))
			tv_phone.setText("成功绑定手机号："+getIntent().getStringExtra("phone"));
		else{
			tv_phone.setText("成功绑定手机号："+AppConfig.getAppConfig(this).getUserinfo().getMobile());
		}
	}

	@Override
	public void initViewListener() {
		bt_bind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BindNoPhoneActivity.this,com.valdelin.ui.BindNoPhoneSureActivity.class);
				startActivity(it);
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
