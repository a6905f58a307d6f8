/*
 * Sets the user's email address. Like the nickname screen, it extends plain Activity with its own
 * title bar binding, where the back arrow finishes. Any "data" extra prefills the field.
 * Committing sends the value through UIHelper.EditUser under the key "email". On success it shows
 * a toast and returns the email with RESULT_OK.
 */
package com.valdelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class EmailSetting extends Activity implements ActivityInit,View.OnClickListener{
	public TextView tvtitle,tvbarright;
	public ImageView ivback;
	private EditText etemail;
	private Button btcommit;
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_setting);
		
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}
	
	/**
	 * Must run before initViewArr, which uses tvtitle and tvbarright.
	 */
	public void initBar() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
		});
	}

	@Override
	public void onClick(View v) {
		// Only an empty field is rejected; the address format is not checked here.
		if (!etemail.getText().toString().contentEquals("")) {
			UIHelper.EditUser("email", etemail.getText().toString(),
					new CallBackListen() {

						@Override
						public void onSuccess(String data) {
							Intent intent = new Intent();
							// The field is read again when the response arrives.
							intent.putExtra("email", etemail.getText()
									.toString());
							UIHelper.ToastMessage(EmailSetting.this, "设置成功");
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void onStatus(int status, String msg) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					}, this);
		} else {
			UIHelper.ToastMessage(this, "请输入邮箱地址");
		}
	}

	@Override
	public void initView() {
		btcommit = (Button)findViewById(R.id.btcommit);
		etemail=(EditText)findViewById(R.id.etemail);
		if(getIntent().getStringExtra("data")!=null){
			etemail.setText(getIntent().getStringExtra("data")+"");
		}
	}

	@Override
	public void initViewArr() {
		// INVISIBLE keeps the right-hand slot's space in the bar, unlike GONE.
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("设置邮箱");
	}

	@Override
	public void initViewListener() {
		btcommit.setOnClickListener(this);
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
