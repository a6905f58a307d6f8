/*
 * Resets a forgotten password on the shared registration layout, after hiding the agreement row
 * and relabelling the commit button. Both buttons share one click handler. The code button checks
 * the phone number, requests a verification code, and starts a one-second countdown on itself
 * using the deadline the server returns. The commit button checks the phone, code and both
 * password fields in a fixed order, posts them, and closes the screen on success. Page visits are
 * reported to StatService in onPause and onResume.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

/*
 * 找回密码
 */
public class PwdForgetActivity extends BaseTitleActivity implements View.OnClickListener, ActivityInit{

	private LinearLayout llagree; //同意协议
	private Button btcommit; //提交
	private Button btcode; //获取验证码
	private EditText etphone; //手机号
	private EditText etcode; //验证码
	private EditText etpwd; //第一次密码
	private EditText etpwd2; //第二次密码
	
	/**
	 * Created in the code-request success callback and handed to RemainTask together with the
	 * button, so the task runs on this Timer.
	 */
	private Timer timer; // 计时器
	private RemainTask remainTask; // 定时任务
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the registration layout; initViewArr then hides or relabels the parts that do not
		// apply here.
		setContentView(R.layout.regist);
		
		initBar();
		initView();
		// Must run after initView, because it uses llagree and btcommit, which are looked up
		// there.
		initViewArr();
		initViewListener();
	}
	@Override
	public void initView() {
		llagree = (LinearLayout) findViewById(R.id.llagree);
		btcommit = (Button) findViewById(R.id.btcommit);
		btcode = (Button) findViewById(R.id.btcode);
		etphone = (EditText) findViewById(R.id.etphone);
		etcode = (EditText) findViewById(R.id.etcode);
		etpwd = (EditText) findViewById(R.id.etpwd);
		etpwd2 = (EditText) findViewById(R.id.etpwd2);
		
	}
	@Override
	public void initViewArr() {
		tvtitle.setText("找回密码");
		tvbarright.setVisibility(View.GONE);
		llagree.setVisibility(View.GONE);
		btcommit.setText("完成");
	}
	@Override
	public void initViewListener() {
		btcode.setOnClickListener(this);
		btcommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		// One map serves both branches, and each branch fills in only its own keys before posting.
		Map<String, String> map = new HashMap<String, String>();
		switch (resId) {
		case R.id.btcommit:
			String phone = etphone.getText().toString();
			String code = etcode.getText().toString();
			String pwd1 = etpwd.getText().toString();
			String pwd2 = etpwd2.getText().toString();
			// Checks run in order, and the first failure shows a toast and returns, so no request
			// is sent; for example, a 7-digit phone stops at the length check even when every
			// other field is filled.
			if(StringUtils.isEmpty(phone)){
				UIHelper.ToastMessage(this, R.string.phonenull);
				return;
			}
			if(phone.length()!=11){
				UIHelper.ToastMessage(this, R.string.phone11);
				return;
			}
			if(StringUtils.isEmpty(code)){
				UIHelper.ToastMessage(this, R.string.codenull);
				return;
			}
			if(StringUtils.isEmpty(pwd1)){
				UIHelper.ToastMessage(this, R.string.pwdnull);
				return;
			}
			// Accepts 6 to 20 characters inclusive, so a 5-character password is rejected and a
			// 20-character one passes.
			if(pwd1.length()>20||pwd1.length()<6){
				UIHelper.ToastMessage(this, R.string.pwdlength);
				return;
			}
			if(StringUtils.isEmpty(pwd2)){
				UIHelper.ToastMessage(this, R.string.pwd2null);
				return;
			}
			// Compares the exact character content, so a difference in case alone counts as a
			// mismatch.
			if(!pwd1.contentEquals(pwd2)){
				UIHelper.ToastMessage(this, R.string.pwd12);
				return;
			}
			map.put("userMobile", phone);
			map.put("validateCode", code);
			map.put("newUserPasswd", pwd1);
			// Only onSuccess acts; the status and failure callbacks are empty, so on an error the
			// screen stays open and this code shows no message.
			new XUtilsPost().post(map, "https://api.cinema.example/Api/user/findPasswd", new CallBackListen() {
				
				@Override
				public void onSuccess(String str) {
					finish();
				}
				
				@Override
				public void onStatus(int result, String strError) {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			}, this);
			
			break;

		case R.id.btcode:
			// Applies the same two phone rules as the commit branch and checks nothing else.
			String phone2 = etphone.getText().toString();
			if(StringUtils.isEmpty(phone2)){
				UIHelper.ToastMessage(this, R.string.phonenull);
				return;
			}
			if(phone2.length()!=11){
				UIHelper.ToastMessage(this, R.string.phone11);
				return;
			}
			map.put("userMobile", phone2);
			map.put("codeType", "find");
			new XUtilsPost().post(map, "https://api.cinema.example/Api/service/getValidateCode", new CallBackListen() {
				
				@Override
				public void onSuccess(String str) {
					JSONObject ob;
					try {
						ob = new JSONObject(str);
						timer = new Timer();
						// The deadline is read as a string and parsed to an int. The catch covers
						// only JSONException, so a deadline that is not an integer string throws
						// NumberFormatException out of this callback.
						remainTask = new RemainTask(btcode,Integer.parseInt(ob.getString("deadline")), timer);
						// A delay of 0 and a period of 1000 ms run the first tick at once and then
						// one tick per second.
						timer.schedule(remainTask, 0, 1000);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onStatus(int result, String strError) {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			}, this);
			break;
		}
		}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume below, so each visit to the page is reported as a start
		// and an end.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
