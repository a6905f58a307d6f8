/*
 * Shows a confirmation page for snack orders passed in by intent and turns it into a server order.
 * initViewArr reads the total and the FoodPackage list from the intent, then fills in the list,
 * the pickup cinema and the stored phone number. The buy button validates the phone and calls
 * createPackageOrder. That method broadcasts, posts the items and phone, and on success hands the
 * reply and the list to the payment screen before finishing.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.adapter.SaleShowCheckAdapter;
import com.valdelin.bean.FoodPackage;
import com.valdelin.common.StringUtils;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.GrouponDialog;
import com.valdelin.widget.MyOnClickListener;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

//卖品助手显示确认订单页面
public class SaleShowCheckActivity extends BaseTitleActivity implements ActivityInit{

	private ScrollView sv;
	private TextView tv_allprice;
	private Button bt_buy;
	private ListView lv_order;
	private double money;
	private double paymoney=-1.0;
	private List<FoodPackage> foodPackage=new ArrayList<FoodPackage>();
	private TextView tv_shop;
	public List<NameValuePair> pamarsList=new ArrayList<>();
	private StringBuffer seatnum;
	private GrouponDialog gDialog;
	private EditText etphoneno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salecheck);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}
	
	@Override
	public void initView() {
		sv = (ScrollView) findViewById(R.id.sv);
		tv_allprice=(TextView) findViewById(R.id.tvprice);
		bt_buy=(Button) findViewById(R.id.bt_buy);
		lv_order=(ListView) findViewById(R.id.lv_order);
		tv_shop=(TextView) findViewById(R.id.tv_shop);
		etphoneno=(EditText) findViewById(R.id.et_phoneno);
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("确认订单");
		Animation anim = AnimationUtils.loadAnimation(this,R.anim.alpha_tobottom);
		// Keeps the scroll view in the animation's end state after the animation finishes.
		anim.setFillAfter(true);
		sv.setAnimation(anim);
		anim.start();
		// The total comes only from the "money" extra, defaulting to 0, and is shown as is; it is
		// not recomputed from the list.
		money=getIntent().getDoubleExtra("money", 0);
		foodPackage=(List<FoodPackage>) getIntent().getSerializableExtra("list");
		tv_allprice.setText("￥"+money);
		tv_shop.setText("兑换地点："+AppConfig.getAppConfig(this).getBuyCinema().getShortName());
		lv_order.setAdapter(new SaleShowCheckAdapter(foodPackage, this));
		//如果有手机号,且不为空，则自动填充手机号
		String phone=AppConfig.getAppConfig(this).getUserinfo().getMobile();
		// Skips null, the literal text "null" and an empty string, so only a real stored mobile
		// number is prefilled; the user can still edit it.
		if(phone!=null&&!phone.contentEquals("null")&&!phone.equals("")){
			etphoneno.setText(phone);
		}
	}
	
	@Override
	public void initViewListener() {
		bt_buy.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// The order is created only when isphone accepts the entered text.
				if(StringUtils.isphone(etphoneno.getText().toString(),SaleShowCheckActivity.this)){
					createPackageOrder();
				}
			}
		});
	}

	//生成商品订单
	private void createPackageOrder() {
		//发送广播
		Intent intent=new Intent();
		intent.setAction(URLs.MAINSELLRECEIVER);
		sendBroadcast(intent);
		Map<String, String> map =new HashMap<>();
		//拼字符串
		StringBuffer sb=new StringBuffer();
		// Builds id:number pairs joined by commas with no trailing comma; for example, items with
		// id 3 quantity 2 and id 7 quantity 1 give "3:2,7:1", and an empty list gives an empty
		// string.
		for (int i = 0; i < foodPackage.size(); i++) {
			if(i==(foodPackage.size()-1)){
				sb.append(foodPackage.get(i).getId()+":"+foodPackage.get(i).getNumber());
			}else{
				sb.append(foodPackage.get(i).getId()+":"+foodPackage.get(i).getNumber()+",");
			}
		}
		
		map.put("goods",sb.toString());
		map.put("mobile",etphoneno.getText().toString());
		new XUtilsPost().post(map, "https://api.cinema.example/Api/sale/setCinemaOrder", new CallBackListen() {
			@Override
			public void onStatus(int status, String msg) {
			}
			@Override
			public void onSuccess(String data) {
				//下单成功，跳转到支付页面
				Intent it=new Intent(SaleShowCheckActivity.this,SaleOrderPayActivity.class);
				Bundle b=new Bundle();
				// The raw response body is passed on unparsed as the "order" extra, together with
				// the same item list.
				it.putExtra("order", data);
				it.putExtra("list", (Serializable) foodPackage);
				it.putExtras(b);
				startActivity(it);
				// Finishing removes the confirmation page from the back stack, so going back from
				// payment does not return to it.
				finish();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, this);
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
