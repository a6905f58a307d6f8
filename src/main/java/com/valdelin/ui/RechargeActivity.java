/*
 * Account top-up screen. On creation it asks the server which payment ways the selected cinema
 * supports, adds one checkable row for each, and selects the first. The amount field, which the
 * minus and plus buttons step by 50, is posted with the selected pay type. The matching section of
 * the reply then starts Alipay, whose result comes back through mHandler; UnionPay, whose result
 * comes back through onActivityResult; or WeChat, through msgApi. A PAYBACK broadcast also calls
 * PaySuccessful, which either notifies the screens named by the "type" extra and closes, or opens
 * RechargeFinishActivity.
 */
package com.valdelin.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.alipay.Keys;
import com.valdelin.alipay.Result;
import com.valdelin.bean.MyPay;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.PayUtil;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class RechargeActivity extends FragmentActivity implements ActivityInit, View.OnClickListener
{
	public TextView tvtitle;
	public TextView tvbarright;
	public ImageView ivback;
	private Button bt_pay; // 充值
	private EditText et_money; // 充值金额
	public ImageView iv_jian;
	public ImageView iv_jia;
	private LinearLayout ll_pay; // 支付方式
	
	/**
	 * Index of the row tapped last; pay_type_string holds that row's type and is what doPay sends.
	 * It stays empty when the server returns no payment ways, and then no branch in doPay's
	 * callback matches.
	 */
	private int pay_type; // 支付方式
	private String pay_type_string = "";
	/**
	 * Parallel to listpay: getPay adds checkbox i in the same loop pass that reads listpay.get(i).
	 */
	private List<CheckBox> list_cb = new ArrayList<CheckBox>(); // 存放checkbox的集合
	private List<MyPay> listpay = new ArrayList<MyPay>();
	private BitmapManager bm = new BitmapManager();
	
	/**
	 * Passed as the last argument to startPayByJAR for UnionPay payments.
	 */
	private String mMode = "00"; //银联支付环境的模式

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_content);
		// msgApi already exists at this point, because field initializers run when the activity is
		// constructed, before onCreate.
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		initView();
		initViewArr();
		initViewListener();
		getData();
	}

	private void getData() {
		Map<String, String> hm = new HashMap<String, String>();
		// The buy cinema from AppConfig is used directly, so it must be set before this screen
		// opens.
		hm.put("cinemaCode", AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());
		new XUtilsPost().post(hm, "https://api.cinema.example/Api/user/getRechargePayway", new CallBackListen() {
			
			@Override
			public void onSuccess(String str) {
				// With a null reply no rows are added, and pay_type_string stays empty.
				if(str==null) return;
				listpay = JSONTool.getInstance().parseResultJsonArray(str, new TypeToken<List<MyPay>>() {}.getType());
				getPay();
				
			}
			
			@Override
			public void onStatus(int result, String strError) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		}, this);
	}

	public void initView()
	{
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		
		bt_pay = (Button) findViewById(R.id.bt_pay);
		et_money = (EditText) findViewById(R.id.et_money);
		iv_jian = (ImageView)findViewById(R.id.iv_jian);
		iv_jia = (ImageView)findViewById(R.id.iv_jia);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		
		// Every PAYBACK broadcast counts as a successful payment; the intent's contents are not
		// read.
		re = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				PaySuccessful();
			}
		};
		registerReceiver(re, new IntentFilter(URLs.PAYBACK));
	}

	/**
	 * 支付添加
	 */
	private void getPay() {
		for (int i = 0; i < listpay.size(); i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pay_item, null);
			TextView name = (TextView) convertView.findViewById(R.id.tv_order_pay_down_name);
			name.setText(listpay.get(i).getName());
			bm.loadBitmap(listpay.get(i).getIcon(), (ImageView) convertView.findViewById(R.id.iv_order_pay_down_icon));
			// 第一个默认选中
			if (i == 0) {
				((CheckBox)convertView.findViewById(R.id.tv_order_pay_down_cb)).setChecked(true);
				// Presets the type so that a payment made without tapping any row uses the first
				// way.
				pay_type_string = listpay.get(i).getType();
			} 
			list_cb.add((CheckBox)convertView.findViewById(R.id.tv_order_pay_down_cb));
			// The row's index is stored as its tag so the listener can find its checkbox. For
			// example, tapping the third row sets pay_type to 2, checks box 2, unchecks all the
			// others, and takes listpay.get(2).getType().
			convertView.findViewById(R.id.ll_main).setTag(i);
			convertView.findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pay_type = (Integer) v.getTag();
					for (int i = 0; i < list_cb.size(); i++) {
						if (i == pay_type) {
							pay_type_string = listpay.get(i).getType();
							list_cb.get(i).setChecked(true);
						} else {
							list_cb.get(i).setChecked(false);
						}
						
					}
				}
			});
			ll_pay.addView(convertView);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
        /*
         * 处理银联手机支付控件返回的支付结果
         */
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */

        if ( data == null )
		{
        	return;
        }
        
        // requestCode is not checked, so any returning activity that gives data comes through
        // here. A value other than the three listed leaves msg empty, and the dialog then shows no
        // message.
        String str = data.getExtras().getString("pay_result");
        if ( str.equalsIgnoreCase("success") ) 
        {
            // PaySuccessful may finish this activity or start the finish screen before the dialog
            // below is built.
            PaySuccessful();
            msg = "支付成功！";
        }
		else 
		{
            if ( str.equalsIgnoreCase("fail") ) 
			{
                msg = "支付失败！";
            }
			else if ( str.equalsIgnoreCase("cancel")) 
			{
                msg = "用户取消了支付";
            }
            
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setTitle("支付结果通知");  
        builder.setMessage(msg);  
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() 
        {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
        builder.create().show(); 
        
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public void initViewArr()
	{
		tvbarright.setVisibility(View.INVISIBLE);
        tvtitle.setText("账户充值");
	}

	@Override
	public void initViewListener()
	{
		ivback.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 返回
				RechargeActivity.this.finish();
			}
		});
		bt_pay.setOnClickListener(this);
		iv_jian.setOnClickListener(this);
		iv_jia.setOnClickListener(this);
		et_money.setOnClickListener(this);
		et_money.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					doPay();
				}
				return false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back press returns result code 5 to the caller; the title-bar back arrow finishes
		// without setting any result.
		setResult(5);
		finish();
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

	// 判断被点击的是哪个控件
	@Override
	public void onClick(View v)
	{
		int money;
		switch (v.getId())
		{
		case R.id.bt_pay: // 去充值
			doPay();
			break;
		case R.id.iv_jian:
			String money_s = et_money.getText().toString();
			try {
				// Text that cannot be parsed counts as 0. For example, "120" becomes 70, "30" is
				// clamped to 0 rather than -20, and "abc" becomes 0.
				money = Integer.parseInt(money_s);
			} catch (Exception e) {
				money = 0;
			}
			money -= 50;
			if(money < 0){
				money = 0;
			}
			et_money.setText(money + "");
			// Puts the cursor after the last digit of the new value.
			et_money.setSelection((money+"").length());
			break;
		case R.id.iv_jia:
			String money_s2 = et_money.getText().toString();
			try {
				// There is no upper bound here; "abc" becomes 50, and "100" becomes 150.
				money = Integer.parseInt(money_s2);
			} catch (Exception e) {
				money = 0;
			}
			money += 50;
			et_money.setText(money + "");
			et_money.setSelection((money + "").length());
			break;
		}
	}

	private void doPay() {
		String money_string = et_money.getText().toString().trim();
		// Only blank text and the literal "0" are rejected, silently. Text such as "00" passes,
		// and anything parseInt cannot read throws at the next line.
		if(!(money_string!=null&&!money_string.equals("")&&!money_string.equals("0"))) return;
		int m = Integer.parseInt(et_money.getText().toString().trim());
		Map<String, String> hm = new HashMap<String, String>();
		hm.put("rechargeAmount", m+"");
		hm.put("payType", pay_type_string);
		hm.put("cinemaCode", AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());
		new XUtilsPost().noTimeoutPost(hm, "https://api.cinema.example/Api/user/recharge", new CallBackListen() {
			
			@Override
			public void onSuccess(String str) {
				// The reply holds a JSON string under a key named after the pay type, and each
				// branch parses only its own key.
				if(pay_type_string.equals("alipay")){ // 支付宝
					JSONObject json;
					try {
						json = new JSONObject(str);
						JSONObject ob = new JSONObject(json.getString("alipay"));
						// The ".##" pattern keeps at most two decimals. For example, a totalFee of
						// "30" formats as "30", and amountTotal+"" then passes "30.0" to Alipay.
						DecimalFormat df = new DecimalFormat(".##");
						amountTotal = Double.valueOf((df
								.format(Double.parseDouble(ob.optString("totalFee")))));
						notifyUrl = ob.optString("notifyUrl");
						// Overwrites static fields of Keys with the server's values, so every
						// later reader of Keys in the process sees them.
						Keys.DEFAULT_PARTNER = ob.optString("PartnerID");
						Keys.DEFAULT_SELLER = ob.optString("SellerID");
						Keys.PRIVATE = ob.optString("PartnerPrivKey");
						Keys.PUBLIC = ob.optString("AlipayPubKey");
						
						orderid = ob.optString("orderid");
						// The outTradeNo is the trade number passed to Alipay, while orderid is
						// kept for the finish screen.
						String rechargeNo = ob.optString("outTradeNo"); // 充值订单号
						subject = ob.optString("subject");
						body = ob.optString("body");
						show_url = ob.optString("showUrl");
						PayUtil pu = new PayUtil();
						pu.Alipay(RechargeActivity.this, mHandler, rechargeNo, subject, body, amountTotal+"", notifyUrl, show_url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else if(pay_type_string.equals("unionpay")){ // 银联
					String tn = "";
					JSONObject json;
					try {
						json = new JSONObject(str);
						JSONObject ob = new JSONObject(json.getString("unionpay"));
						if(ob!=null){
							tn = ob.optString("tn");
						}
						
						orderid = ob.optString("orderid");
						// The UnionPay result arrives later in onActivityResult.
						UPPayAssistEx.startPayByJAR(RechargeActivity.this,  PayActivity.class, null, null, tn, mMode);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				else if(pay_type_string.equals("weixinpay")){ // 微信支付
					JSONObject json;
					try {
						json = new JSONObject(str);
						JSONObject ob = new JSONObject(json.getString("weixinpay"));
						orderid = ob.optString("orderid");
						
						// Fills the shared req field, which sendPayReq then sends; this class does
						// not read a WeChat result directly.
						req.appId = ob.optString("appid");
						req.partnerId = ob.optString("partnerid");
						req.prepayId = ob.optString("prepayid");
						req.packageValue = ob.optString("package");
						req.nonceStr = ob.optString("noncestr");
						req.timeStamp = ob.optString("timestamp");
						req.sign = ob.optString("sign");
						sendPayReq();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void onStatus(int result, String strError) {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		}, this);
	}
	
	private static final int RQF_LOGIN = 2;
	/**
	 * The msg.what value that mHandler treats as an Alipay result; any other code only dismisses
	 * the progress dialog.
	 */
	private static final int RQF_PAY = 1;
	
	private double amountTotal;
	private String orderid;
	private String notifyUrl;
	private String subject;
	private String body;
	private String show_url;
	
	private CustomProgressDialog pDialog;
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Parsed before msg.what is checked; for RQF_PAY only a result state of "9000" counts
			// as success.
			Result result = new Result((String) msg.obj);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case RQF_PAY:
				if (result != null && result.getResultState() != null &&
						result.getResultState().contentEquals("9000")) {
					Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					PaySuccessful();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Created with the activity as context when the activity is constructed, before onCreate runs.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req = new PayReq();
	private void sendPayReq() {
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		msgApi.sendReq(req);
	}
	
	private BroadcastReceiver re;
	private void PaySuccessful() {
		// With a "type" extra, it always broadcasts MAINMYRECEIVER, adds ORDERPAY or SALEORDERPAY
		// for the two known types, and closes. Without the extra, it opens the finish screen with
		// orderid and leaves this activity open. Both paths end with a toast, so the Alipay path
		// shows "支付成功" twice.
		if(getIntent().getStringExtra("type")!=null){
			String type = getIntent().getStringExtra("type");
			Intent i = new Intent();
			i.setAction(URLs.MAINMYRECEIVER);
			sendBroadcast(i);
			if(type.equals("orderpay")){
				Intent orderPay = new Intent();
				orderPay.setAction(URLs.ORDERPAY);
				sendBroadcast(orderPay);
			}
			else if(type.equals("saleorderpay")){
				Intent saleOrderPay = new Intent();
				saleOrderPay.setAction(URLs.SALEORDERPAY);
				sendBroadcast(saleOrderPay);
			}
			finish();
		}else{
			Intent intent = new Intent();
			intent.putExtra("order", orderid);
			intent.setClass(RechargeActivity.this, RechargeFinishActivity.class);
			startActivity(intent);
		}
		
		Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initView, so the receiver lives exactly as long as
		// the activity.
		unregisterReceiver(re);
		super.onDestroy();
	}
}
