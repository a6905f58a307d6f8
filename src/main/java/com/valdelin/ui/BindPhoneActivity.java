/*
 * Lets the user bind a phone number to their account using an SMS-style validation code. The code
 * button checks the typed number, requests a code of type "bind", and on success starts a
 * countdown on that button through RemainTask driven by a java.util.Timer. The bind button checks
 * the number and the code, then asks for confirmation in a RemindDialog kept in rd. On
 * confirmation it posts both values to the bind endpoint. On success it broadcasts
 * URLs.MAINMYRECEIVER, opens BindNoPhoneActivity with the phone, and finishes.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.contrl.RemainTask;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class BindPhoneActivity extends BaseTitleActivity implements ActivityInit {
	private Button btcode, btbind;
	private EditText etphone, etcode;
	/**
	 * Replaced with a new task each time a code request succeeds.
	 */
	private RemainTask remainTask;
	/**
	 * Holds the confirmation dialog so its own button handlers can cancel it.
	 */
	private RemindDialog rd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		etcode = (EditText) findViewById(R.id.etcode);
		etphone = (EditText) findViewById(R.id.etphone);
		btbind = (Button) findViewById(R.id.btbind);
		btcode = (Button) findViewById(R.id.btcode);
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("绑定手机号");
	}

	@Override
	public void initViewListener() {
		btbind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm handler posts whatever is in both fields when the user confirms, not
				// these local copies.
				final String code = etcode.getText().toString();
				String phone = etphone.getText().toString();
				// The code check and the dialog run only when StringUtils.isphone returns true.
				if (StringUtils.isphone(phone, BindPhoneActivity.this)) {
					if (!StringUtils.isNotEmpty(code)) {
						UIHelper.ToastMessage(BindPhoneActivity.this, "请输入验证码");
					} else {
						// Each tap builds a fresh dialog and overwrites rd.
						rd = new RemindDialog(BindPhoneActivity.this);
						rd.bt1.setTextColor(getResources()
								.getColor(R.color.text_4));
						rd.setTitle("温馨提示");
						rd.setContent("绑定手机号后余额和积分会被覆盖，是否继续绑定？");
						rd.setButton1("取消", new View.OnClickListener() {
							public void onClick(View v) {
								rd.cancel();
							}
						});
						rd.setButton2("确定", new View.OnClickListener() {
							public void onClick(View v) {
								// The dialog is closed before the request starts, so it is gone
								// whether or not the request succeeds.
								rd.cancel();
								Map<String, String> map = new HashMap<String, String>();
								map.put("userMobile", etphone.getText()
										.toString());
								map.put("validateCode", etcode.getText()
										.toString());
								new XUtilsPost().post(map,
										"https://cinema-api.example/Api/user/setUserBind",
										new CallBackListen() {
											@Override
											public void onSuccess(String data) {
												// Broadcasts before moving on, so whatever listens
												// for MAINMYRECEIVER learns of the new binding.
												Intent i = new Intent();
												i.setAction(URLs.MAINMYRECEIVER);
												sendBroadcast(i);
												Intent it = new Intent(BindPhoneActivity.this, BindNoPhoneActivity.class);
												// Reads the phone field again when the response
												// arrives.
												it.putExtra("phone", etphone.getText().toString());
												startActivity(it);
												finish();
											}

											@Override
											public void onStatus(int status,
													String msg) {

											}

											@Override
											public void onFailure(
													HttpException error, String msg) {

											}

										}, BindPhoneActivity.this);
							}
						});
						rd.show();
					}
				}
			}
		});
		btcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = etphone.getText().toString();
				// Only emptiness and length are checked here. For example, a 10-character entry
				// gets the phone11 message, while any 11 characters, digits or not, go on to the
				// request.
				if (StringUtils.isEmpty(phone)) {
					UIHelper.ToastMessage(BindPhoneActivity.this,
							R.string.phonenull);
				} else if (phone.length() != 11) {
					UIHelper.ToastMessage(BindPhoneActivity.this,
							R.string.phone11);
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("userMobile", phone);
					// Marks the requested code as one for binding, as opposed to other code uses.
					map.put("codeType", "bind");
					new XUtilsPost().post(map,
							"https://cinema-api.example/Api/service/getValidateCode", new CallBackListen() {
						@Override
						public void onSuccess(String data) {
							// 60 second countdown on the code button, ticking every second
							Timer timer = new Timer();
							remainTask = new RemainTask(btcode, 60, timer);
							// A delay of 0 makes the first tick run at once, then every 1000 ms.
							timer.schedule(remainTask, 0, 1000);
						}

						@Override
						public void onStatus(int status, String msg) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					}, BindPhoneActivity.this);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so the statistics library can time this page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
