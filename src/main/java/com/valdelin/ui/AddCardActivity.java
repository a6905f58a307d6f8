/*
 * Lets the user type a voucher code and posts it, together with the "type" extra, to URLs.ADDCARD
 * through XUtilsPost; the input field is cleared on success. The help icon opens
 * ActivityDetailsActivity with an explanation page and title chosen by type "0", "1" or "2".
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
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

public class AddCardActivity extends BaseTitleActivity implements
		ActivityInit {
	private EditText et;
	private Button bt;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcard);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("添加券码");
		ivcardhelp.setVisibility(View.VISIBLE);
		et = (EditText) findViewById(R.id.et_add);
		bt = (Button) findViewById(R.id.bt_add);
	}

	@Override
	public void initViewArr() {
		// The help click handler calls type.equals, so the caller must supply this extra.
		type = getIntent().getStringExtra("type");
	}

	@Override
	public void initViewListener() {
		ivcardhelp.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent it=new Intent(AddCardActivity.this,ActivityDetailsActivity.class);
				String typename="";
				// A type other than "0", "1" or "2" adds no url and an empty title, and an empty
				// title makes ActivityDetailsActivity hide its top bar.
				if(type.equals("0"))
				{
					typename="兑换券说明";
					it.putExtra("url", "http://wap.cinema.example/index.php?route=explain/exchange");
				}
				else if(type.equals("1"))
				{
					typename="卖品券说明";
					it.putExtra("url", "http://wap.cinema.example/index.php?route=explain/sale");
				}
				else if(type.equals("2"))
				{
					typename="立减券说明";
					it.putExtra("url", "http://wap.cinema.example/index.php?route=explain/debit");
				}
				it.putExtra("type", typename);
				startActivity(it);
			}
		});
		bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Empty input sends no request.
				if(et.getText().toString()==null||"".equals(et.getText().toString()))
				{
					return;
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("voucherNum", et.getText().toString());
				map.put("type", type);
				// The status and failure callbacks do nothing, so the typed code stays in the
				// field unless the post succeeds.
				new XUtilsPost().post(map, URLs.ADDCARD, new CallBackListen() {
					@Override
					public void onSuccess(String data) {
						et.setText("");
					}

					@Override
					public void onStatus(int status, String msg) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}, AddCardActivity.this);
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
