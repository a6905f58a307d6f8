/*
 * Shows a read-only page of extra profile details for the cached user, with an "编辑" item in the
 * title bar that opens EditInfoMoreActivity. onCreate wires the title bar, finds the views, loads
 * the user from AppConfig and only then fills the fields, so user is set before upInfo reads it.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.UserInfo;
import com.valdelin.contrl.ActivityInit;

public class MyInfoMoreActivity extends BaseTitleActivity implements  ActivityInit{
	private TextView tv_email;
	private UserInfo user;
	private TextView tv_feeling, tv_like, tv_hometown, tv_occupation,
    tv_monthly_pay,tv_height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info_more);
		initBar();
		initView();
		initViewArr();
		initViewListener();	
		upInfo();
	}

	@Override
	public void initView() {
		// The right title item, hidden on the other profile screens, is shown here and serves as
		// the edit button.
		tvtitle.setText("详细资料");
		tvbarright.setVisibility(View.VISIBLE);
		tvbarright.setText("编辑");
		tv_height=(TextView) findViewById(R.id.tv_height);
        tv_monthly_pay=(TextView) findViewById(R.id.tv_monthly_pay);
        tv_occupation=(TextView) findViewById(R.id.tv_occupation);
        tv_feeling=(TextView) findViewById(R.id.tv_feeling);
        tv_like=(TextView) findViewById(R.id.tv_like);
        tv_hometown=(TextView) findViewById(R.id.tv_hometown);
        tv_email=(TextView) findViewById(R.id.tv_email);
		

	}
	/**
	 * Clears the feeling, likes and hometown rows and shows the user's email; it reads user, so
	 * initViewArr must already have run.
	 */
	protected void upInfo() {
		tv_feeling.setText("");
		tv_like.setText("");
		tv_hometown.setText("");
		tv_email.setText(user.getEmail());
	}
	@Override
	public void initViewArr() {
		user=AppConfig.getAppConfig(this).getUserinfo();
		
	}

	@Override
	public void initViewListener() {
		tvbarright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyInfoMoreActivity.this, EditInfoMoreActivity.class));
			}
		});
		
	}
	@Override
    protected void onPause() {
    	super.onPause();
    	// Pause and resume are reported to StatService for usage statistics.
    	StatService.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	StatService.onResume(this);
    }

}
