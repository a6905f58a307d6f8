/*
 * Runs the phone registration form. One button asks the server for a register validation code and
 * starts a RemainTask on btcode once a second, using the deadline the server returns. Another
 * button checks every field and posts the new account, and a text link opens the agreement page.
 * All clicks go through the single onClick, which builds one request map per click and shares it
 * among its cases.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.contrl.RemainTask;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseTitleActivity implements View.OnClickListener,ActivityInit {
	private Button btcode;
	private Button btcommit;
	private TextView tv_xy;
	private EditText etphone;
	private EditText etcode;
	private EditText etpwd;
	private EditText etpwd2;
	private CheckBox cb;
	private LinearLayout llagree;
	/**
	 * Never reassigned, so the agreement page always receives this empty url together with type
	 * "registration".
	 */
	private String url="";
	/**
	 * Replaced by a new Timer on every successful code request and handed to RemainTask along with
	 * the button.
	 */
	private Timer timer;
	private RemainTask remainTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		llagree = (LinearLayout) findViewById(R.id.llagree);
		btcommit = (Button) findViewById(R.id.btcommit);
		btcode = (Button) findViewById(R.id.btcode);
		tv_xy = (TextView) findViewById(R.id.tv_xy);
		etphone = (EditText) findViewById(R.id.etphone);
		etcode=(EditText) findViewById(R.id.etcode);
		etpwd=(EditText) findViewById(R.id.etpwd);
		etpwd2=(EditText) findViewById(R.id.etpwd2);
		cb=(CheckBox) findViewById(R.id.cb);
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("注册");
		tvbarright.setVisibility(View.GONE);
		llagree.setVisibility(View.VISIBLE);
	}

	@Override
	public void initViewListener() {
		btcode.setOnClickListener(this);
		btcommit.setOnClickListener(this);
		tv_xy.setOnClickListener(this);
		ivcardhelp.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new map is built for each click, so parameters from a code request are never sent with
		// a registration request.
		Map<String,String> map=new HashMap<String, String>();
		switch (v.getId()) {
		case R.id.btcode:
			String phone=etphone.getText().toString();
			if(StringUtils.isEmpty(phone)){
				UIHelper.ToastMessage(this, R.string.phonenull);
				return;
			}else if(phone.length()!=11){
				UIHelper.ToastMessage(this, R.string.phone11);
				return;
			}
			map.put("userMobile",phone);
			map.put("codeType","register");
			new XUtilsPost().post(map, "https://api.cinema.example/Api/service/getValidateCode", new CallBackListen() {
				@Override
				public void onStatus(int status, String msg) {
				}
				@Override
				public void onSuccess(String data) {
					try {
						JSONObject ob=new JSONObject(data);
						timer = new Timer();
						// deadline arrives as a string and is parsed to an int; the task then runs
						// at once and every 1000 ms after that.
						remainTask = new RemainTask(btcode, Integer.parseInt(ob.getString("deadline")), timer);
						timer.schedule(remainTask, 0l, 1000l);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}, this);
			break;
		case R.id.tv_xy:
			Intent it=new Intent(this, HtmlInfoActivity.class);
			it.putExtra("url", url);
			it.putExtra("type", "registration");
			startActivity(it);
			break;
		case R.id.btcommit:
			String phone1=etphone.getText().toString();
			String code=etcode.getText().toString();
			String pwd1=etpwd.getText().toString();
			String pwd2=etpwd2.getText().toString();
			// Checks run in a fixed order and stop at the first failure, each with its own toast:
			// phone present, phone 11 long, code present, password present, password length,
			// confirmation present, both passwords equal.
			if(StringUtils.isEmpty(phone1)){
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
				return;
			}else if(phone1.length()!=11){
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}else if(StringUtils.isEmpty(code)){
				UIHelper.ToastMessage(this, R.string.codenull);
				return;
			}else if(StringUtils.isEmpty(pwd1)){
				UIHelper.ToastMessage(this, R.string.pwdnull);
				return;
			}else if(pwd1.length()>20||pwd1.length()<6){
				UIHelper.ToastMessage(this, R.string.pwdlength);
				return;
			}else if(StringUtils.isEmpty(pwd2)){
				UIHelper.ToastMessage(this, R.string.pwd2null);
				return;
			}else if(!pwd1.contentEquals(pwd2)){
				UIHelper.ToastMessage(this, R.string.pwd12);
				return;
			}
			// The agreement checkbox is checked last, so field errors are reported before the
			// agreement reminder.
			if(!cb.isChecked()){
				UIHelper.ToastMessage(this, "请先阅读影城相关协议");
				return;
			}
			map.put("userMobile",phone1);
			map.put("validateCode",code);
			map.put("userPasswd",pwd1);
			new XUtilsPost().post(map, "https://api.cinema.example/Api/user/registered", new CallBackListen() {
				@Override
				public void onStatus(int status, String msg) {
				}
				@Override
				public void onSuccess(String data) {
					// Any successful response closes the form; the reply body is not read.
					finish();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}, this);
			break;
		default:
			break;
		}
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
