/*
 * Edits the user's nickname. The class extends plain Activity, so its own initBar binds the title
 * bar views and makes the back arrow finish. Any "data" extra prefills the field. Committing calls
 * UIHelper.EditUser with "userNickname". On success the new name is saved in AppConfig and
 * returned under "name" with RESULT_OK.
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
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class EditAliasActivity extends Activity implements ActivityInit,View.OnClickListener{

	public TextView tvtitle,tvbarright;
	public ImageView ivback;
	private EditText etalias;
	private Button btcommit;
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aliasedit);
		
		// Must precede initViewArr, which sets the title through tvtitle.
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}
	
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
	public void initView() {
		etalias = (EditText)findViewById(R.id.etalias);
		if(getIntent().getStringExtra("data")!=null){
			etalias.setText(getIntent().getStringExtra("data")+"");
		}
		btcommit = (Button)findViewById(R.id.btcommit);
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("编辑昵称");
		tvbarright.setVisibility(View.GONE);
		
	}

	@Override
	public void initViewListener() {
		btcommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only a completely empty field is rejected; a single space is sent as a nickname.
		if(!etalias.getText().toString().contentEquals("")){
			UIHelper.EditUser("userNickname", etalias.getText().toString(), new CallBackListen() {
				
				@Override
				public void onSuccess(String data) {
					Intent intent=new Intent();
					// Reads the field when the response arrives, not when the button was tapped.
					intent.putExtra("name", etalias.getText().toString());
					AppConfig.getAppConfig(EditAliasActivity.this).setUseralias(etalias.getText().toString());
					// A caller that started this screen for a result receives the new name under
					// "name".
					setResult(RESULT_OK, intent);
					finish();
				}

				@Override
				public void onStatus(int status, String msg) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			}, EditAliasActivity.this);
		}else{
			UIHelper.ToastMessage(this, "请输入昵称");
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
