/*
 * Shows the result of a recharge order and keeps asking the server whether it has completed.
 * onCreate fills in the cached balance and points, shows a progress dialog, then starts a worker
 * thread. Up to ten times, five seconds apart, that thread sends a message to a main-thread
 * Handler, which calls getData to post the order id. The volatile flag ishave is set either by a
 * completed status or by onDestroy, and it stops the loop at its next check. The buttons either
 * close the screen or broadcast and return to the main page.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.UserInfo;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//充值完成
public class RechargeFinishActivity extends BaseTitleActivity implements ActivityInit {

	/**
	 * Written on the main thread by getData and onDestroy and read by the polling thread, which is
	 * why it is volatile; true means stop polling.
	 */
	private volatile boolean ishave;
	private LinearLayout ll_code;
	private TextView tv_jf;
	private TextView tv_ye;
	private Button bt_back;
	private Button bt_re;
	private CustomProgressDialog loadDialog;
	private String orderNo;
	/**
	 * Number of polls sent so far; only the polling thread reads or changes it.
	 */
	private int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_finish);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		updateView();
		loadDialog = CustomProgressDialog.createDialog(this);
		loadDialog.show();
		// Polling starts only after the dialog is shown. A completed status dismisses the dialog,
		// and so does the end of the ten polls without one.
		mythread.start();
	}
	
	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and getData runs there; the message content is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			getData();
		};
	};
	
	Thread mythread = new Thread() {
		public void run() {
			try {
				// With count starting at 0, polls go out at about 0, 5, ... 45 seconds; after the
				// tenth the thread still sleeps 5 s and then breaks, so without a completed status
				// the dialog closes at around 50 s.
				while (!ishave) {
					if(count<10){//定时器地执行10次
						handler.sendMessage(new Message());
						count++;
						sleep(5000);
					}else{
						break;
					}
				}
				// Posted to the handler because the dialog may only be touched on the main thread;
				// if ishave is already set, getData or onDestroy has closed the dialog and nothing
				// is done.
				handler.post(new Runnable() {
					public void run() {
						if (!ishave) {
							loadDialog.dismiss();
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		};
	};
	
	//判断是否充值完成
	private void getData() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("orderid", orderNo);
		new XUtilsPost().noDialogAndTimeoutPost(map,"https://api.cinema.example/Api/user/getRechargeStatus",new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject json=new JSONObject(data);
					// A missing status key makes getString throw, which is caught below, so that
					// poll is ignored; any value other than "0" counts as completed.
					if(json.getString("status")!=null&&!json.getString("status").equals("0")){
						if (loadDialog!=null) {
							loadDialog.dismiss();
						}
						ishave=true;
						// The server balance in lastMoney replaces the cached value shown by
						// updateView; the points line is not refreshed here.
						ll_code.setVisibility(View.VISIBLE);
						String money=json.getString("lastMoney");
						tv_ye.setText(money+"元");
						//发送广播，更新余额
						Intent i=new Intent();
						i.setAction(URLs.MAINMYRECEIVER);
						sendBroadcast(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		},this);
	}
	
	//获取并更新余额
	private void updateView() {
		// Fills both lines from the locally stored user before any poll returns; a missing or
		// empty value leaves the layout's default text.
		AppConfig ac = AppConfig.getAppConfig(this);
		if (ac.getUserinfo() != null) {
			UserInfo userinfo = ac.getUserinfo();
			if (userinfo.getUserMoney() != null
					&& !userinfo.getUserMoney().equals("")) {
				tv_ye.setText(userinfo.getUserMoney() + "元");
			}
			if (userinfo.getIntegral() != null
					&& !userinfo.getIntegral().equals("")) {
				tv_jf.setText(userinfo.getIntegral() + "分");
			}
		}
	}


	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("充值完成");
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		tv_jf = (TextView) findViewById(R.id.tv_jf);
		tv_ye = (TextView) findViewById(R.id.tv_ye);
		bt_back=(Button) findViewById(R.id.bt_back);
		bt_re=(Button) findViewById(R.id.bt_re);
	}


	@Override
	public void initViewArr() {
		// The order id comes from the "order" extra and is sent as orderid on every poll.
		orderNo=getIntent().getStringExtra("order");
	}


	@Override
	public void initViewListener() {
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onback();
			}
		});
		bt_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onback();
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//发送广播
				Intent intent=new Intent();
				intent.setAction(URLs.NEWMAINRECEIVEROPEN);
				sendBroadcast(intent);
				//跳转到主页面
				Intent it=new Intent(RechargeFinishActivity.this, NewMainActivity.class);
				// With CLEAR_TOP, if the main page is already in the task, the activities above
				// it, this one included, are closed rather than a new copy being stacked on top.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
	
	@Override
	public void onBackPressed() {
		onback();
	}
	
	private void onback() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Setting the flag makes the polling thread leave its loop after its current sleep, and
		// dismissing here keeps the dialog from outliving the activity window.
		ishave = true;
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
