/*
 * Builds the personal home page. It finds the profile views, fills the movie and photo strips with
 * placeholder items, puts an empty-gift notice in the gift row and links several rows to other
 * screens. No user data is loaded here: onCreate only lays out the views and attaches the click
 * handling that onClick routes by view id.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

public class MyMainActivity extends BaseTitleActivity implements ActivityInit, View.OnClickListener{
	private LinearLayout ll_age,ll_frommy,ll_tomy,ll_to_evaluate,ll_recent_visitors,ll_mymovie,ll_myphoto,ll_gift,ll_mystar,ll_nofriend,ll_moreinfo,ll_fs,ll_gz;
	private ImageView iv_icon,iv_sex;
	private TextView tv_mymovie,tv_myphoto,tv_gift,tv_gz,tv_fs,tv_name,tv_age,tv_constellation,tv_card,tv_level,tv_signature;
	private Button bt_edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_main);
		initBar();
		initView();
		initViewArr();
		initViewListener();	
	}

	@Override
	public void initView() {
		// The right title item is not used on this page, so it is hidden but still takes its
		// space.
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("个人主页");
		ll_age=(LinearLayout) findViewById(R.id.ll_age);
		ll_frommy=(LinearLayout) findViewById(R.id.ll_frommy);
		ll_tomy=(LinearLayout) findViewById(R.id.ll_tomy);
		ll_to_evaluate=(LinearLayout) findViewById(R.id.ll_to_evaluate);
		ll_recent_visitors=(LinearLayout) findViewById(R.id.ll_recent_visitors);
		ll_mymovie=(LinearLayout) findViewById(R.id.ll_mymovie);
		ll_myphoto=(LinearLayout) findViewById(R.id.ll_myphoto);
		ll_gift=(LinearLayout) findViewById(R.id.ll_gift);
		ll_mystar=(LinearLayout) findViewById(R.id.ll_mystar);
		ll_nofriend=(LinearLayout) findViewById(R.id.ll_nofriend);
		ll_moreinfo=(LinearLayout) findViewById(R.id.ll_moreinfo);
		ll_fs=(LinearLayout) findViewById(R.id.ll_fs);
		ll_gz=(LinearLayout) findViewById(R.id.ll_gz);
		tv_mymovie=(TextView) findViewById(R.id.tv_mymovie);
		tv_myphoto=(TextView) findViewById(R.id.tv_myphoto);
		tv_gift=(TextView) findViewById(R.id.tv_gift);
		tv_gz=(TextView) findViewById(R.id.tv_gz);
		tv_fs=(TextView) findViewById(R.id.tv_fs);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_age=(TextView) findViewById(R.id.tv_age);
		tv_constellation=(TextView) findViewById(R.id.tv_constellation);
		tv_card=(TextView) findViewById(R.id.tv_card);
		tv_level=(TextView) findViewById(R.id.tv_level);
		tv_signature=(TextView) findViewById(R.id.tv_signature);
		iv_icon=(ImageView) findViewById(R.id.iv_icon);
		iv_sex=(ImageView) findViewById(R.id.iv_sex);
		bt_edit=(Button) findViewById(R.id.bt_edit);
	}

	@Override
	public void initViewArr() {
		// Five vertical image items go into the movie strip and three horizontal ones into the
		// photo strip; they are inflated without a parent and are given no data.
		for(int i=0;i<5;i++){
			View moiveView=LayoutInflater.from(this).inflate(R.layout.image_vertical_item, null);
			ll_mymovie.addView(moiveView);
		}
		for(int i=0;i<3;i++){
			View photoView=LayoutInflater.from(this).inflate(R.layout.image_horizontal_item, null);
			ll_myphoto.addView(photoView);
		}
		// The gift row shows the "还没有礼物" notice in place of the gift count view, which is hidden.
		addTextView(ll_gift,"还没有礼物");
		tv_gift.setVisibility(View.GONE);
	}
	/**
	 * Appends a grey label with 12sp text to the given row; setMargins takes pixels, so the 16 top
	 * and bottom margins are raw pixels, while setTextSize(float) uses scaled pixels.
	 */
	private void addTextView(LinearLayout ll, String string) {
		TextView tv=new TextView(this);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 16, 0, 16);
		tv.setText(string);
		tv.setTextColor(getResources().getColor(R.color.bar_grey));
		tv.setTextSize(12);
		tv.setLayoutParams(lp);
		ll.addView(tv);
		
	}

	@Override
	public void initViewListener() {
		ll_mystar.setOnClickListener(this);
		ll_nofriend.setOnClickListener(this);
		ll_gz.setOnClickListener(this);
		ll_fs.setOnClickListener(this);
		ll_gift.setOnClickListener(this);
		ll_moreinfo.setOnClickListener(this);
		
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The follow and follower rows both open MyFriendsActivity with identical intents that
		// carry no extras.
		case R.id.ll_gz:
			startActivity(new Intent(this, MyFriendsActivity.class));
			break;
		case R.id.ll_fs:
			startActivity(new Intent(this, MyFriendsActivity.class));
			break;
		case R.id.ll_mystar:
			startActivity(new Intent(this, MyStarActivity.class));
			break;
		case R.id.ll_nofriend:
			startActivity(new Intent(this, BlackListActivity.class));
			break;
		// The more-info row opens the read-only details page, from which the edit screen is
		// reached.
		case R.id.ll_moreinfo:
			startActivity(new Intent(this, MyInfoMoreActivity.class));
			break;
		default:
			break;
		}
		
	}
	

}
