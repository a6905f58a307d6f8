/*
 * Shows the settings screen: it fills the views from AppConfig and the application's version, then
 * handles taps on the help, version and clear-cache rows and changes to the message switch.
 * onCreate runs its setup steps in a fixed order, so views exist before they are filled and
 * listeners are attached only after the saved values are shown. The message switch is written back
 * to AppConfig on each change. Clearing the cache keeps the selected cinema and cinema list by
 * reading them before the clear and writing them back afterwards.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.AppContext;
import com.valdelin.R;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.UserInfo;
import com.valdelin.bean.Version;
import com.valdelin.common.ACache;
import com.valdelin.common.CheckVersionTool;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.widget.RemindDialog;

import java.util.List;

public class SettingActivity extends BaseTitleActivity implements
		OnClickListener,ActivityInit,OnCheckedChangeListener {

	private LinearLayout ll_clear, ll_version, ll_help;
	private CheckBox cbmsg;
	private TextView tv_version, tv_help;
	private String version;
	private Version versInfo;
	/**
	 * Taken from the launching intent's "count" extra, 0 when the extra is absent.
	 */
	private int count;
	private int notice = 1;
	private UserInfo user;
	Cinema cinema;
	List<Cinema> citys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initBar();
		initView();
		initViewArr();
		// Runs before initViewListener, so calling setChecked with the saved switch value does not
		// reach onCheckedChanged and write the same value back.
		getSaveStatus();
		initViewListener();
	}

	// load the saved settings into the views
	private void getSaveStatus() {
		AppConfig c = AppConfig.getAppConfig(this);
		user = c.getUserinfo();
		cbmsg.setChecked(c.getSwitchMsg());
		version = ((AppContext) getApplication()).getVersion();
		tv_version.setText("当前版本" + version);
			// The help phone comes from the stored buy cinema and is shown only when a user is
			// saved; otherwise tv_help keeps its layout text.
			if (user != null) {
				tv_help.setText(AppConfig.getAppConfig(this).getBuyCinema().getPhone());
			}
		
	}

	@Override
	public void initView() {
		ll_clear = (LinearLayout) findViewById(R.id.ll_clear);
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		cbmsg = (CheckBox) findViewById(R.id.cbmsg);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_help = (TextView) findViewById(R.id.tv_help);
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("设置");
		tvbarright.setVisibility(View.GONE);
		count = getIntent().getIntExtra("count", 0);
	}

	@Override
	public void initViewListener() {
		ll_clear.setOnClickListener(this);
		ll_help.setOnClickListener(this);
		ll_version.setOnClickListener(this);
		cbmsg.setOnCheckedChangeListener(this);
	}

	private RemindDialog rd;

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.ll_help:
			// Builds a two-button dialog titled with the stored cinema phone. Confirming places
			// the call with ACTION_CALL on a tel: URI, reading the phone again at that moment.
			// Both buttons close the dialog.
			rd = new RemindDialog(this);
			rd.setTitle("呼叫  "+AppConfig.getAppConfig(this).getBuyCinema().getPhone());
			rd.setButton1("取消", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rd.dismiss();
				}
			});
			rd.setButton2("确认", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+AppConfig.getAppConfig(SettingActivity.this).getBuyCinema().getPhone()));
					startActivity(intent);
					rd.dismiss();
				}
			});
			rd.show();
			
			break;
		case R.id.ll_version:
			// The argument 1 is passed to CheckVersionTool as given, and that tool carries out the
			// version check and any prompts.
			CheckVersionTool versiontool = new CheckVersionTool(
					this, 1);
			versiontool.checkVersion();
			break;
		case R.id.ll_clear:
			UIHelper.ToastMessage(this, "缓存清除完成");
			// The buy cinema and cinema list are read before ACache.clear() so they survive it;
			// reading them after the clear would lose the selection.
			cinema = AppConfig.getAppConfig(this).getBuyCinema();
			citys = AppConfig.getAppConfig(this).getBuyCinemas();
			ACache.get(this).clear();
			// restore the selected cinemas after the cache has been cleared
			new Thread(){
				public void run() {
					AppConfig.getAppConfig(SettingActivity.this).setBuyCinema(cinema);
					AppConfig.getAppConfig(SettingActivity.this).setBuyCinemas(citys);
				};
			}.start();
			break;
		default:
			
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the request and result codes; the case where both are 4 logs one more marker
		// and does nothing else.
		Log.e("test", requestCode+"   " +resultCode);
		
		if(requestCode==4){
			if(resultCode==4){
				Log.e("test", "test4");
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbmsg:
			AppConfig c = AppConfig.getAppConfig(this);
			// Saves the checkbox's current state on every change, so the stored value follows the
			// checkbox.
			c.saveSwitchMsg(cbmsg.isChecked());
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume in onResume, so the statistics service records each
		// period this page is visible.
		StatService.onPause(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		
	}
	
	

}
