/*
 * Unbinds the member card after the user types the card password. A tap with a non-empty password
 * posts it with type "0" to the unbind endpoint. On success the screen broadcasts the
 * account-change action and returns to NewMainActivity with CLEAR_TOP, which removes the card
 * screens above it.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

public class BindNoCardSureActivity extends BaseTitleActivity implements
		ActivityInit {
	private Button bt_bind;
	private EditText etcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_no_card_sure);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		bt_bind = (Button) findViewById(R.id.bt_bind);
		etcode = (EditText) findViewById(R.id.etcode);
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("解除绑定");
	}

	@Override
	public void initViewListener() {
		bt_bind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();
				// An empty password sends nothing and shows no message.
				if (!etcode.getText().toString().equals("")) {
					map.put("passWord", etcode.getText().toString());
					// Type "0" marks a card unbind; the phone unbind screen sends type "1" with a
					// validation code to the same endpoint.
					map.put("type", "0");
					new XUtilsPost().post(map,
							"https://cinema.example/Api/user/setUserUnBind",
							new CallBackListen() {
								@Override
								public void onSuccess(String response) {
									Intent i = new Intent();
									i.setAction(URLs.MAINMYRECEIVER);
									sendBroadcast(i);
									Intent it = new Intent(
											BindNoCardSureActivity.this,
											NewMainActivity.class);
									// If NewMainActivity is already in the task, every activity
									// above it is finished, including this screen and the card
									// details screen.
									it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(it);
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
								}

								@Override
								public void onStatus(int state, String mess) {
								}
							}, BindNoCardSureActivity.this);
				}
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

}
