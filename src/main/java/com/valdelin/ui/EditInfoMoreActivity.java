/*
 * Profile editing screen. onCreate binds views, loads the stored UserInfo from AppConfig in
 * initViewArr, registers listeners, then upInfo clears feeling, like and hometown and shows the
 * stored email. The "完成" button in the title bar only finishes the screen, and no edited value is
 * saved by this code. Tapping the age or constellation row opens SeleteDateActivity; the other
 * rows reach onClick but do nothing.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.UserInfo;
import com.valdelin.contrl.ActivityInit;

public class EditInfoMoreActivity extends BaseTitleActivity implements View.OnClickListener,ActivityInit {
	private LinearLayout ll_sex,ll_age,ll_constellation,ll_monthly_pay,ll_feeling,ll_like;
	/**
	 * Despite the tv_ prefix these are editable fields.
	 */
	private EditText tv_hometown,tv_email,tv_avatar,tv_signature,tv_height,tv_occupation;
	private TextView tv_sex,tv_age,tv_constellation,tv_monthly_pay,tv_feeling,tv_like;
	private UserInfo user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_edit);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		// Runs last because it reads user, which initViewArr loads.
		upInfo();
	}
	
	@Override
	public void initView() {
		tvtitle.setText("编辑资料");
		tvbarright.setVisibility(View.VISIBLE);
		tvbarright.setText("完成");
		tv_monthly_pay = (TextView) findViewById(R.id.tv_monthly_pay);
		tv_feeling = (TextView) findViewById(R.id.tv_feeling);
		tv_like = (TextView) findViewById(R.id.tv_like);
		
		tv_sex= (TextView) findViewById(R.id.tv_sex);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_hometown = (EditText) findViewById(R.id.tv_hometown);
		tv_email = (EditText) findViewById(R.id.tv_email);
		tv_avatar = (EditText) findViewById(R.id.tv_avatar);
		tv_signature = (EditText) findViewById(R.id.tv_signature);
		tv_height = (EditText) findViewById(R.id.tv_height);
		tv_occupation = (EditText) findViewById(R.id.tv_occupation);
		}
	protected void upInfo() {
		tv_feeling.setText("");
		tv_like.setText("");
		tv_hometown.setText("");
		// Assumes AppConfig returned a user; the email is the only field copied from it.
		tv_email.setText(user.getEmail());
		
		
	}

	@Override
	public void initViewArr() {
		user = AppConfig.getAppConfig(this).getUserinfo();
	}

	@Override
	public void initViewListener() {
		tvbarright.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each row uses this activity's onClick, which dispatches on the view id.
		findViewById(R.id.ll_sex).setOnClickListener(this);
		findViewById(R.id.ll_age).setOnClickListener(this);
		findViewById(R.id.ll_constellation).setOnClickListener(this);
		findViewById(R.id.ll_monthly_pay).setOnClickListener(this);
		findViewById(R.id.ll_feeling).setOnClickListener(this);
		findViewById(R.id.ll_like).setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_age:
			// Started without expecting a result, so no chosen date comes back to this screen
			// here.
			Intent i = new Intent(this,SeleteDateActivity.class);
			startActivity(i);
			break;
		case R.id.ll_constellation:
			Intent j = new Intent(this,SeleteDateActivity.class);
			startActivity(j);
			break;

		// Sex, monthly pay, feeling and like taps land here and have no effect.
		default:
			break;
		}
	}
	
	
}
