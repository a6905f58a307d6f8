/*
 * Shows the bound member card and offers recharge and unbinding. Each time the screen starts,
 * getData posts an empty parameter map to the card-info endpoint, parses the response as a
 * UserCard and passes it to updateView, which fills in the level, balance, points, expiry and
 * status. Because the load happens in onStart, the details are fetched again whenever the screen
 * becomes visible, for example on return from recharge.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.bean.UserCard;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

public class BindNoCardActivity extends BaseTitleActivity implements ActivityInit {
	private TextView tv_card, tv_time,tv_type,tv_jf,tv_ye,tv_cz;
	private Button bt_bind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_no_card);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}
	@Override  
	protected void onStart() {
		// The request is asynchronous, so the views are filled later from the callback and not
		// during onStart.
		getData();
		super.onStart();
	}
	private void getData(){
		Map<String, String> hm = new HashMap<String, String>();
		new XUtilsPost().post(hm, "https://cinema.example/Api/user/getCardInfo",
				new CallBackListen() {
					@Override
					public void onSuccess(String response) {
						// The parsed card is handed straight to updateView.
						UserCard cards = JSONTool.getInstance().parseResultJson(
								response, UserCard.class);
						updateView(cards);
					}

					@Override
					public void onStatus(int state, String mess) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}, this);
	}

	@Override
	public void initView() {
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_jf = (TextView) findViewById(R.id.tv_jf);
		tv_ye = (TextView) findViewById(R.id.tv_ye);
		tv_cz = (TextView) findViewById(R.id.tv_cz);
		bt_bind = (Button) findViewById(R.id.bt_bind);
	}
     private void updateView(UserCard info){
    	tv_card.setText(info.getLevelName());
    	// The balance is shown with a yuan sign in front, for example "￥12.5" for a money value of
    	// 12.5.
    	tv_ye.setText("￥"+info.getMoney());
    	tv_jf.setText(info.getIntegral());
    	tv_time.setText(info.getExpirationTime());
    	// A card status of "0" shows the normal label, and any other value shows the expired
    	// label.
    	if(info.getCardStatus().equals("0")){
    		tv_type.setText("正常");
    	}else{
    		tv_type.setText("过期");
    	}
     }

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("我的会员卡");
	}

	@Override
	public void initViewListener() {
		tv_cz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(BindNoCardActivity.this,com.valdelin.ui.RechargeActivity.class);
				startActivity(it);
			}
		});
		// Unbinding is confirmed on the next screen, which asks for the card password.
		bt_bind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(BindNoCardActivity.this,
						com.valdelin.ui.BindNoCardSureActivity.class);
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

}
