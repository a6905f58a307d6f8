/*
 * Shows one group-buy offer and lets the user buy it. onCreate binds the views, then initViewArr
 * takes the FoodGroup passed as "fp" to get its id, which getData posts as goodsId. On success the
 * parsed response replaces fp and updataview fills the page. initViewArr must run before getData
 * because the request needs that id. The buy button opens payment or login depending on the stored
 * login type.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.FoodGroup;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyActivity extends BaseTitleActivity implements ActivityInit{
	private LinearLayout ll_shop;
	private ImageView iv_top;
	private TextView tv_name;
	private TextView tv_num;
	private TextView tv_info;
	private TextView tv_price;
	private TextView tv_oldprice;
	private TextView tv_shopinfo;
	private WebView web_use;
	private WebView web_buy;
	private TextView tv_shopname;
	private TextView tv_shopaddress;
	private TextView tv_shopphone;
	private LinearLayout ll_shopinfo;
	
	private Button bt_buy;
	private FoodGroup fp;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.gruopbuy);
		initBar();
		this.initView();
		this.initViewArr();
		this.initViewListener();
		getData();
	}
	private void getData(){
		Map<String, String> map=new HashMap<String, String>();
		map.put("goodsId", id);
		// Only onSuccess acts. The parsed result overwrites the intent's fp, so from then on the
		// buy and shop-info handlers use the server's copy.
		new XUtilsPost().post(map,"https://api.example/Api/home/getRound", new CallBackListen() {
			
			@Override
			public void onSuccess(String data) {
				fp=JSONTool.getInstance().parseResultJson(data, FoodGroup.class);
				updataview();
			}
			
			@Override
			public void onStatus(int code, String msg) {
				
			}
			
			@Override
			public void onFailure(HttpException hp, String msg) {
				
			}
		}, GroupBuyActivity.this);
	}

	private void updataview(){
		tv_name.setText(fp.getGoodsName());
		tv_num.setText("已售"+fp.getSaleNumber());
		tv_info.setText(fp.getIntroduce());
		tv_price.setText("￥"+fp.getPrice());
		tv_oldprice.setText("￥"+fp.getShowPrice());
		BitmapManager bm=new BitmapManager();
		bm.loadBitmap(fp.getGoodsImg(), iv_top);
		if(fp.getExplain()!=null){
			// Html.fromHtml parses the markup and toString keeps only its text, so the WebView
			// gets the content without the original tags. A null explain or tip leaves its WebView
			// empty.
			web_buy.loadDataWithBaseURL("", Html.fromHtml(fp.getExplain()).toString(), "text/html", "utf-8", "");
		}
		if(fp.getTip()!=null){
			web_use.loadDataWithBaseURL("", Html.fromHtml(fp.getTip()).toString(), "text/html", "utf-8", "");

		}
		tv_shopname.setText(fp.getSeller().getSellerName());
		tv_shopaddress.setText(fp.getSeller().getAddress());
		tv_shopphone.setText(fp.getSeller().getPhone());
		// Each detail entry is treated as a list whose elements 0, 1 and 2 fill the name, count
		// and amount of one inflated row appended to ll_shop.
		for(int i=0;i<fp.getDetails().size();i++){
			View v=LayoutInflater.from(this).inflate(R.layout.gruopbuy_item, null);
			ll_shop.addView(v);
			// These locals shadow the fields and are found inside row v, not in the activity
			// layout.
			TextView tv_name=(TextView) v.findViewById(R.id.tv_name);
			TextView tv_num=(TextView) v.findViewById(R.id.tv_num);
			TextView tv_money=(TextView) v.findViewById(R.id.tv_money);
			// An entry with fewer than three elements or non-text values stops filling at that
			// point, leaving the row partly blank, and the loop goes on.
			try{
				tv_name.setText((CharSequence) ((List) fp.getDetails().get(i)).get(0));
				tv_num.setText((CharSequence) ((List) fp.getDetails().get(i)).get(1));
				tv_money.setText((CharSequence) ((List) fp.getDetails().get(i)).get(2));
			}catch(Exception e){
				
			}
			
		}
	}
	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("团购详情");
		ll_shop=(LinearLayout) findViewById(R.id.ll_shop);
		ll_shopinfo=(LinearLayout) findViewById(R.id.ll_shopinfo);
		iv_top=(ImageView) findViewById(R.id.iv_top);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_info=(TextView) findViewById(R.id.tv_info);
		tv_price=(TextView) findViewById(R.id.tv_price);
		tv_oldprice=(TextView) findViewById(R.id.tv_oldprice);
		tv_shopinfo=(TextView) findViewById(R.id.tv_shopinfo);
		web_use=(WebView) findViewById(R.id.web_use);
		web_buy=(WebView) findViewById(R.id.web_buy);
		tv_shopname=(TextView) findViewById(R.id.tv_shopname);
		tv_shopaddress=(TextView) findViewById(R.id.tv_shopaddress);
		tv_shopphone=(TextView) findViewById(R.id.tv_shopphone);
		bt_buy=(Button) findViewById(R.id.bt_buy);
	}

	@Override
	public void initViewArr() {
		// The intent must carry a FoodGroup under "fp", because its id is read straight away for
		// getData.
		fp=(FoodGroup) getIntent().getSerializableExtra("fp");
		id=fp.getId();
	}

	@Override
	public void initViewListener() {
		bt_buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any login type other than -1 opens GroupPayActivity with fp. A value of -1
				// instead starts LoginActivity for a result with request code 1.
				if (AppConfig.getAppConfig(GroupBuyActivity.this).getLoginType()!=-1) {
					Intent it = new Intent(GroupBuyActivity.this,GroupPayActivity.class);
					Bundle bundle=new Bundle();
					bundle.putSerializable("fp", fp);
					it.putExtras(bundle);
					GroupBuyActivity.this.startActivity(it);
				}else{
					Intent it = new Intent(GroupBuyActivity.this,LoginActivity.class);
					GroupBuyActivity.this.startActivityForResult(it, 1);
				}		
			}
		});
		ll_shopinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail image URL and a fixed title are passed as the "url" and "type"
				// extras.
				Intent intent=new Intent(GroupBuyActivity.this,ActivityDetailsActivity.class);
				intent.putExtra("url", fp.getDetailImg());
				intent.putExtra("type", "图文详情");
				GroupBuyActivity.this.startActivity(intent);
			}
		});
	}
	/**
	 * Pause and resume are forwarded to StatService as a pair with the activity lifecycle.
	 */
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
