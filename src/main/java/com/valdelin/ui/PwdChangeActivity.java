/*
 * Lets the user change either the mobile-login password or the membership-card password. The type
 * field holds "0" for mobile and "1" for card. The radio group that switches between them is shown
 * only when the user has both a mobile number and a card id; otherwise type is taken from the
 * stored login type. On submit the fields are validated, the new and old passwords are posted to
 * setUserInfo under keys picked by type, and success closes the screen.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

public class PwdChangeActivity extends BaseTitleActivity implements
		OnClickListener, ActivityInit {

	private EditText etold, etnew, etnewsure;
	private Button btcommit;
	private RadioGroup radiogroup;
	/**
	 * Password kind to change; the radio group or initView may change it before submission.
	 */
	private String type="0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pwdchange);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		etold = (EditText) findViewById(R.id.etold);
		etnew = (EditText) findViewById(R.id.etnew);
		etnewsure = (EditText) findViewById(R.id.etnewsure);
		btcommit = (Button) findViewById(R.id.btcommit);
		radiogroup = (RadioGroup)findViewById(R.id.rg_pwdchange);
		UserInfo user=AppConfig.getAppConfig(this).getUserinfo();
		// Requires UserInfo, its mobile and its card id to be non-null. If either is empty, the
		// stored login type picks the kind, for example a login type of 1 gives "1".
		if(user.getMobile().equals("")||user.getCardId().equals("")){
			radiogroup.setVisibility(View.GONE);
			type=AppConfig.getAppConfig(this).getUserLoginType()+"";
		}else{
			radiogroup.setVisibility(View.VISIBLE);
			type="0";
		}
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("修改密码");
		tvbarright.setVisibility(View.GONE);
	}

	@Override
	public void initViewListener() {
		btcommit.setOnClickListener(this);
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbt_phone:
					type="0";
					break;
				case R.id.rbt_card:// 会员卡
					type="1";
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String oldPwd = etold.getText().toString();
		String newPwd = etnew.getText().toString();
		String newPwdsure = etnewsure.getText().toString();
		// Checks run in order and only the first failure is shown. The new password must match its
		// repeat exactly, case included.
		if (oldPwd.equals("")) {
			UIHelper.ToastMessage(PwdChangeActivity.this, "请输入原密码");
		} else if (newPwd.equals("")) {
			UIHelper.ToastMessage(PwdChangeActivity.this, "请输入新密码");
		} else if (newPwdsure.equals("")) {
			UIHelper.ToastMessage(PwdChangeActivity.this, "请再次输入新密码");
		} else if (!newPwd.contentEquals(newPwdsure)) {
			UIHelper.ToastMessage(PwdChangeActivity.this, "两次输入的新密码不一致");
		} else {
			// When type is neither "0" nor "1", both keys stay empty. The two puts then share the
			// key "", and only the old password remains in the map.
			String pwtype="";
			String oldpwtype="";
			if(type.equals("0")){
				pwtype="newMobilePasswd";
				oldpwtype="oldPasswd";
			}else if(type.equals("1")){
				pwtype="newCardPasswd";
				oldpwtype="oldPasswd";
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put(pwtype, newPwd);
			map.put(oldpwtype, oldPwd);
			XUtilsPost xp = new XUtilsPost();
			xp.post(map, "https://api.movieapp.example/Api/user/setUserInfo", new CallBackListen() {
				@Override
				public void onSuccess(String data) {
					// The stored password changes only after the server reports success, and only
					// when it is the kind of password the user logged in with. On failure the
					// activity stays open with the fields kept.
					if (type.equals(AppConfig.getAppConfig(PwdChangeActivity.this).getUserLoginType() + ""))
						AppConfig.getAppConfig(PwdChangeActivity.this).setpassword(
								etnew.getText().toString());
					// Closes the screen only from onSuccess.
					PwdChangeActivity.this.finish();
				}

				@Override
				public void onStatus(int status, String msg) {

				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			}, this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics service records time spent on this
		// screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
