/*
 * Shows the payment screen for one order, named by the "orderNo" intent extra, and keeps it in
 * step with the server. On every start, or when a URLs.ORDERPAY broadcast arrives, getPay posts to
 * the pay-way endpoint and getData rebuilds the price, countdown, voucher rows, balance and points
 * toggles, and online-method checkboxes from the JSON reply. Using balance, points or a voucher
 * posts the change and then calls getPay again, so displayed state always comes from the server.
 * The pay button posts the chosen payType; the reply either completes payment or launches the
 * Alipay, UnionPay or WeChat SDK, and each successful path ends in PaySuccessful. A TimeThread
 * ticks every second into Timehandler, and when the countdown expires isCanPay becomes false,
 * which stops the ticks and makes back simply finish.
 */
package com.valdelin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.valdelin.bean.MyCardList;
import com.valdelin.bean.MyPay;
import com.valdelin.bean.Order;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.PayUtil;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.valdelin.widget.GrouponDialog;
import com.valdelin.widget.MyOnClickListener;
import com.valdelin.widget.RemindDialog;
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

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付：余额、积分、券以及在线支付方式
 */
public class OrderPayActivity extends BaseTitleActivity implements
		OnClickListener, ActivityInit {

	DecimalFormat df2 = new DecimalFormat("##0.0");
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	/**
	 * getData sets this to the first online method, clears it if that method is disabled, row
	 * clicks change it, and the pay button forces "account" when the price is not positive.
	 */
	private String pay_type_string = ""; // ＝“”代表没有选择支付方式  ＝“account”代表用账户支付
	/**
	 * Holds one checkbox per online method in listpay order, so index i here matches
	 * listpay.get(i) and the row tag; getData clears and refills it on each reload.
	 */
	private List<CheckBox> list_cb = new ArrayList<CheckBox>();
	private Button bt_pay;
	/**
	 * Receiver for URLs.PAYBACK, created by sendPayReq; stays null until a WeChat payment is sent,
	 * which is why onDestroy checks it.
	 */
	private BroadcastReceiver re;
	/**
	 * Receiver for URLs.ORDERPAY that reloads via getPay; registered in initView and always
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;
	private LinearLayout ll_order_pay_top;
	private LinearLayout ll_order_pay_bottom;
	private LinearLayout ll_ye;
	/**
	 * Stays false until the first reply with orderInfo, so allmoney keeps the first price seen
	 * while money follows each later reply.
	 */
	private boolean isfirst;
	private LinearLayout ll_jf;
	private String allmoney;
	private String orderNo;
	private TextView tv_newprice;
	private TextView tv_re;
	private TextView tv_time;
	private CheckBox cb_ye;
	private CheckBox cb_jf;
	private TextView tv_ye;
	private TextView tv_jf;
	private TextView tv_jf_money;
	private TextView tv_ye_text;
	private TextView tv_jf_text;
	private RemindDialog rDialog;
	private Order order;
	/**
	 * Index of the last clicked online-method row, read back from the row's tag.
	 */
	private int pay_type;
	private String orderId;
	private String notifyUrl;
	private String subject;
	private String body;
	private String show_url;
	private String balance;
	/**
	 * Latest price string from orderInfo; the pay button parses it to decide between account
	 * payment and an online method.
	 */
	private String money;
	private String integral;
	private CustomProgressDialog pDialog;
	private RemindDialog finishDialog;
	
	//剩余秒数
	private int remainTime;
	/**
	 * Non-null once the countdown has started, which stops StartTime from starting a second thread
	 * on later reloads.
	 */
	private TimeThread timethread;
	//时间
	private String time;
	
	private int PayWay = 1;
	private String mMode = "00";
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private String url = "https://pay.ticketing.example/order/alipay_app.html";
	static String TAG = "Alipy";
	/**
	 * Also serves as the loop condition of TimeThread and chooses, in onback, between asking to
	 * cancel the order and simply finishing.
	 */
	private boolean isCanPay=true;//是否仍可支付（超时或销毁后为false）
	private boolean istime=true;
	
	private GrouponDialog gDialog;
	private List<MyCardList> listcard=new ArrayList<MyCardList>();
	private List<MyCardList> listye=new ArrayList<MyCardList>();
	private List<MyCardList> listjf=new ArrayList<MyCardList>();
	private List<MyPay> listpay=new ArrayList<MyPay>();
	private BitmapManager bm=new BitmapManager();


    /**
     * Created in a field initializer with this activity as context; sendPayReq registers the app
     * and sends req through it.
     */
    final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Filled field by field from the "weixinpay" reply object before sendPayReq sends it.
     */
    PayReq req = new PayReq();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_pay);
		initBar();
		// initView has to run before initViewListener, because the listeners are attached to
		// bt_pay, ll_ye, ll_jf and tv_re, which initView looks up.
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	protected void onStart() {
		// Reloading on every start means that returning from RechargeActivity or a payment SDK
		// refreshes balance, points and price.
		getPay();
		super.onStart();
	}

	/**
	 * Parses one pay-way reply. If a JSONException occurs partway, fields set before it keep their
	 * new values and the rows after the catch are still rebuilt from whatever listcard and listpay
	 * now hold.
	 */
	private void getData(String result) {
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("orderInfo")) {
				JSONObject jsmoney = json.getJSONObject("orderInfo");
				// Only the first reply sets allmoney; later replies after discounts change only
				// money.
				if (!isfirst) {
					isfirst = true;
					allmoney = jsmoney.getString("price");
				}
				money=jsmoney.getString("price");
				time=jsmoney.getString("surplusTime");
			}
			// Called on every reload, but StartTime starts the thread only once, so later
			// surplusTime values do not reset the countdown.
			StartTime();
			// If orderInfo is missing, money keeps its previous value, and on the very first reply
			// that value is null.
			tv_newprice.setText("￥" + money);
			
			if (!json.isNull("voucher")) {
				listcard = JSONTool.getInstance().parseResultJsonArray(
						json.getString("voucher"),
						new TypeToken<List<MyCardList>>() {
						}.getType());
				// While a redemption-voucher dialog (type "0") is open, it is refreshed from the
				// voucherClass "0" entry, so the user can enter several codes without reopening
				// it.
				if(gDialog!=null&&gDialog.type.equals("0")){
					for (MyCardList mc : listcard) {
						if(mc.getVoucherClass() != null && mc.getVoucherClass().equals("0")){
							gDialog.setdata(mc.getList());
							gDialog.tv_allprice.setText("￥" + money);
							gDialog.tvdhnum.setText(mc.getUseNum());
						}
					}
				}
				// Any voucher entry whose useNum is "0" closes the open dialog, whatever type that
				// dialog has.
				for (MyCardList mc : listcard) {
					if(mc.getUseNum() != null && mc.getUseNum().equals("0") && gDialog!=null){
						gDialog.cancel();
					}
				}
			}
			// getPay cleared listpay before the request, so a reply without "online" leaves no
			// method rows.
			if (!json.isNull("online")) {
				listpay = JSONTool.getInstance().parseResultJsonArray(
						json.getString("online"),
						new TypeToken<List<MyPay>>() {
						}.getType());
			}
			// Only the first element of the account array is used; an empty array makes get(0)
			// throw IndexOutOfBoundsException, which the JSONException handler does not catch.
			if (!json.isNull("account")) {
				ll_ye.setVisibility(View.VISIBLE);
				listye = JSONTool.getInstance().parseResultJsonArray(
				json.getString("account"),
				new TypeToken<List<MyCardList>>() {
				}.getType());
				balance=listye.get(0).getUserMoney();
				tv_ye.setText("￥" + balance);
				// The checkbox mirrors the server's isUse flag; onClick reads it to decide whether
				// to use or cancel the balance.
				if(listye.get(0).getIsUse().equals("1")){
					cb_ye.setChecked(true);
				}else {
					cb_ye.setChecked(false);
				}
				// isShow "0" greys the texts and disables the row, so its click listener does not
				// fire.
				if(listye.get(0).getIsShow().equals("0")){
					tv_ye_text.setTextColor(getResources().getColor(R.color.text_9));
					tv_ye.setTextColor(getResources().getColor(R.color.text_9));
					ll_ye.setEnabled(false);
				}else {
					tv_ye_text.setTextColor(getResources().getColor(R.color.text_3));
					tv_ye.setTextColor(getResources().getColor(R.color.red));
					ll_ye.setEnabled(true);
				}
			}else {
				ll_ye.setVisibility(View.GONE);
			}
			if (!json.isNull("integral")) {
				listjf = JSONTool.getInstance().parseResultJsonArray(
						json.getString("integral"),
						new TypeToken<List<MyCardList>>() {
						}.getType());
				// Points follow the same pattern as the balance: the first element supplies the
				// amount, the isUse flag and the isShow flag.
				integral=listjf.get(0).getIntegral();
				tv_jf.setText(integral);
				// Shows the conversion rate from the server's proportion field, for example
				// proportion "100" displays "1元=100积分".
				tv_jf_money.setText("1元="+listjf.get(0).getProportion()+"积分");
				if(listjf.get(0).getIsUse().equals("1")){
					cb_jf.setChecked(true);
				}else {
					cb_jf.setChecked(false);
				}
				if(listjf.get(0).getIsShow().equals("0")){
					tv_jf_text.setTextColor(getResources().getColor(R.color.text_9));
					tv_jf.setTextColor(getResources().getColor(R.color.text_9));
					ll_jf.setEnabled(false);
				}else {
					tv_jf_text.setTextColor(getResources().getColor(R.color.text_3));
					tv_jf.setTextColor(getResources().getColor(R.color.red));
					ll_jf.setEnabled(true);
				}
			}else {
				ll_jf.setVisibility(View.GONE);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The rows are rebuilt from scratch each time, and list_cb is cleared so that its indices
		// realign with the new listpay.
		ll_order_pay_top.removeAllViews();
		ll_order_pay_bottom.removeAllViews();
		list_cb.clear();
		// 优惠券加载
		for (int i = 0; i < listcard.size(); i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.order_pay_up_item, null);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_order_pay_up_name);
			tv_name.setText(listcard.get(i).getName());

			TextView tv_info = (TextView) convertView
					.findViewById(R.id.tv_order_pay_up_info);
			tv_info.setText(listcard.get(i).getContent());
			// The divider view "v" is hidden only under the last row.
			if (i + 1 == listcard.size()) {
				convertView.findViewById(R.id.v).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.v).setVisibility(View.VISIBLE);
			}

			if(listcard.get(i).getIsShow().equals("0")){
				convertView.setEnabled(false);
				tv_info.setTextColor(getResources().getColor(R.color.text_9));
				tv_name.setTextColor(getResources().getColor(R.color.text_9));
			}else {
				convertView.setEnabled(true);
				tv_info.setTextColor(getResources().getColor(R.color.text_6));
				tv_name.setTextColor(getResources().getColor(R.color.text_6));
			}
			// The tag carries the card, so the shared click listener knows which entry was tapped.
			convertView.setTag(listcard.get(i));
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyCardList card = (MyCardList) v.getTag();
					// A null voucherClass marks the points entry; class "0" and "1" open the
					// matching voucher dialog, and any other class does nothing.
					if (card.getVoucherClass() != null) {
						if (card.getVoucherClass().equals("0")) {
							showDialog("0", card);
						} else if (card.getVoucherClass().equals("1")) {
							showDialog("1", card);
						}
					} else {// 积分
						showDialog("jf", card);
					}
				}
			});
			ll_order_pay_top.addView(convertView);
		}

		// 支付方式加载
		for (int i = 0; i < listpay.size(); i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.pay_item, null);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_order_pay_down_name);
			tv_name.setText(listpay.get(i).getName());

			bm.loadBitmap(listpay.get(i).getIcon(), (ImageView) convertView.findViewById(R.id.iv_order_pay_down_icon));

			CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.tv_order_pay_down_cb);
			// The first method is preselected. If it is disabled, the branch below clears the
			// selection, so for methods [alipay isShow "0", weixinpay] pay_type_string ends as ""
			// and no box is checked.
			if(i==0){
				cb.setChecked(true);
				pay_type_string=listpay.get(i).getType();
			}
			if (i + 1 == listpay.size()) {
				convertView.findViewById(R.id.v).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.v).setVisibility(View.VISIBLE);
			}
			list_cb.add(cb);
			LinearLayout ll_main = (LinearLayout) convertView
					.findViewById(R.id.ll_main);
			if(listpay.get(i).getIsShow().equals("0")){
				if(cb.isChecked()){
					pay_type_string="";
				}
				cb.setChecked(false);
				ll_main.setEnabled(false);
			}else {
				ll_main.setEnabled(true);
			}
			// The tag holds the row index. The click handler checks only that index and unchecks
			// the others, giving radio-button behaviour.
			ll_main.setTag(i);
			ll_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pay_type = (int) v.getTag();
					for (int i = 0; i < list_cb.size(); i++) {
						if (i == pay_type) {
							pay_type_string=listpay.get(i).getType();
							list_cb.get(i).setChecked(true);
						} else {
							list_cb.get(i).setChecked(false);
						}
					}
				}
			});
			ll_order_pay_bottom.addView(convertView);
		}
	}

	@Override
	public void initViewArr() {
	}

	@Override
	public void initView() {
		
		// Registered for URLs.ORDERPAY so that other screens can ask this one to reload its
		// payment state.
		receiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				getPay();
			}
		};
		registerReceiver(receiver, new IntentFilter(URLs.ORDERPAY));

		// The launching intent must carry an "orderNo" extra; without any extras, getExtras()
		// returns null and this line throws.
		orderNo = getIntent().getExtras().getString("orderNo");
		order = new Order();
		// This Order holds only the code and is handed to XUtilsPost in payMoneyByAccount.
		order.setOrderCode(orderNo);

		tvtitle.setText("支付");
		tvbarright.setVisibility(View.GONE);
		
		ll_order_pay_top = (LinearLayout) findViewById(R.id.ll_order_pay_top);
		ll_order_pay_bottom = (LinearLayout) findViewById(R.id.ll_order_pay_bottom);
		ll_ye = (LinearLayout) findViewById(R.id.ll_ye);
		ll_jf = (LinearLayout) findViewById(R.id.ll_jf);
		cb_ye = (CheckBox) findViewById(R.id.cb_ye);
		cb_jf = (CheckBox) findViewById(R.id.cb_jf);
		tv_ye = (TextView) findViewById(R.id.tv_ye);
		tv_jf = (TextView) findViewById(R.id.tv_jf);
		tv_jf_money = (TextView) findViewById(R.id.tv_jf_money);
		tv_ye_text = (TextView) findViewById(R.id.tv_ye_text);
		tv_jf_text = (TextView) findViewById(R.id.tv_jf_text);
		tv_newprice = (TextView) findViewById(R.id.tv_newprice);
		tv_re = (TextView) findViewById(R.id.tv_re);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		finishDialog = new RemindDialog(this, R.style.setting_dialog_style);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
	}

	@Override
	public void initViewListener() {
		bt_pay.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// A positive price requires an online method. A price of zero, a negative price or
				// a null money falls through to account payment; for example "0.0" gives 0, so
				// payType "account" is posted. A non-numeric money throws NumberFormatException.
				if(money!=null&&Double.parseDouble(money)>0){
					if(pay_type_string.equals("")){
						Toast.makeText(OrderPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					}else {
						payMoneyByAccount(pay_type_string);
					}
				}else {//全部折扣 账户抵扣
					pay_type_string="account";
					payMoneyByAccount(pay_type_string);
				}
			}
		});
		ll_ye.setOnClickListener(this);
		ll_jf.setOnClickListener(this);
		tv_re.setOnClickListener(this);
		ivback.setOnClickListener(this);
	}

	private void StartTime(){
		// Starts the countdown only when no thread exists and surplusTime is non-empty; a
		// non-integer string makes parseInt throw.
		if(this.timethread==null&&time!=null&&!time.equals("")){
			this.remainTime = Integer.parseInt(time);
			this.timethread = new TimeThread();
			timethread.start();
		}
	}
	
	/**
	 * Decrements first, so the first tick after 1s shows one second less. For example 125 becomes
	 * 124, giving m=2, mm=4 and "2:04"; 45 shows "0:45" and 9 shows "0:09". When remainTime drops
	 * below zero, payment is closed.
	 */
	private void countTime() {
		remainTime--;
		if (remainTime >= 0) {
			long min=60;
			String content="";
			if (remainTime >= min) {
				long m = remainTime / min;
				long mm = remainTime % min;
				if(mm >=10){
					content = m + ":" + mm;
				}else{
					content = m + ":0" + mm;
				}
			} else if(remainTime >=10){
				content = "0:" + remainTime;
			} else {
				content = "0:0" + remainTime;
			}
			//设置时间
			tv_time.setText("支付剩余时间 "+content);
		} else {
			// Setting isCanPay false ends the TimeThread loop after its current sleep and turns
			// the back action into a plain finish.
			isCanPay=false;
			//设置时间
			tv_time.setText("支付超时");
			rDialog = new RemindDialog(this);
			rDialog.setTitle("提示");
			// The timeout dialog cannot be cancelled, so its only button, which finishes the
			// activity, is the sole way out.
			rDialog.setCancelable(false);

			rDialog.setContent("支付超时，订单已取消，请重新选座");
			rDialog.setButton1("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			rDialog.show();
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the UnionPay result for any request code whenever data is present; a pay_result
		// other than success, fail or cancel shows an empty message.
		if (data != null) {
			String msg = "";
			// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				// PaySuccessful finishes this activity, so the result dialog below is shown on a
				// finishing activity.
				PaySuccessful();
			} else if (str.equalsIgnoreCase("fail")) {
				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}

			rDialog = new RemindDialog(this, R.style.setting_dialog_style);
			rDialog.setTitle("支付结果通知");
			rDialog.setContent(msg);
			rDialog.setSingelButton("确定");
			rDialog.show();
		}
	}
	
	private void showErrorDialog(String text) {
		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		rDialog.setTitle(text);
		rDialog.setSingelButton("知道了");
		rDialog.show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivback:
			onback();
			break;
		case R.id.ll_jf:
			// The checkbox state comes from the server's isUse flag on the last reload, so tapping
			// a row sends the opposite request and the next getPay updates the box.
			if(cb_jf.isChecked()){
				cancleJF();
			}else {
				useJF();
			}
			break;
		case R.id.ll_ye:
			if(cb_ye.isChecked()){
				cancleYE();
			}else {
				useYE();
			}
			break;
		case R.id.tv_re:
			// Opens recharge tagged "orderpay"; when the user comes back, onStart reloads the
			// balance.
			Intent intent = new Intent(this,RechargeActivity.class);
			intent.putExtra("type", "orderpay");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a non-cancelable progress dialog and posts payType with orderid; every callback
	 * dismisses that dialog. The success branch reads the pay_type_string field, which equals
	 * payType at the time of the call.
	 */
	private void payMoneyByAccount(String payType) {
		this.pDialog = CustomProgressDialog.createDialog(this);
		this.pDialog.setCancelable(false);
		this.pDialog.setMessage("支付中，请稍后");
		this.pDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("payType", payType);
		map.put("orderid", orderNo);
		XUtilsPost nx = new XUtilsPost();
		nx.setOrder(order);
		nx.noDialogPost(map, "https://api.ticketing.example/Api/user/pay", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				if (OrderPayActivity.this.pDialog != null
						&& OrderPayActivity.this.pDialog.isShowing()) {
					OrderPayActivity.this.pDialog.dismiss();
				}
				JSONObject ob;
				try {
					// Account payment is treated as complete as soon as the request succeeds; the
					// reply body is not read.
					if(pay_type_string.equals("account")){// 账户支付
						PaySuccessful();
					}else if(pay_type_string.equals("alipay")){//支付宝支付
						ob = new JSONObject(result).getJSONObject("alipay");
						DecimalFormat df=new DecimalFormat( ".##"); 
						// balance is reused to hold the Alipay total fee; the next getData
						// overwrites it with the account balance.
						balance=ob.optString("totalFee");
						notifyUrl = ob.optString("notifyUrl");
						// The returned partner, seller and keys are written to Keys' static fields
						// before PayUtil.Alipay runs, and the payment outcome comes back through
						// mHandler.
						Keys.DEFAULT_PARTNER=ob.optString("PartnerID");
						Keys.DEFAULT_SELLER=ob.optString("SellerID");
						Keys.PRIVATE=ob.optString("PartnerPrivKey");
						Keys.PUBLIC=ob.optString("AlipayPubKey");
						orderId=ob.optString("outTradeNo");
						subject=ob.optString("subject");
						body=ob.optString("body");
						show_url=ob.optString("showUrl");
						PayUtil pu=new PayUtil();		
						pu.Alipay(OrderPayActivity.this, mHandler, orderId, subject, body, balance+"", notifyUrl,show_url);
					}else if(pay_type_string.equals("unionpay")){//银联支付
						String tn="";
				        if (result != null) {
				            try {
								ob = new JSONObject(result);
								if(ob!=null){
									// The UnionPay trade number is read from the top level of the
									// reply; the SDK reports its outcome through onActivityResult.
									tn=ob.optString("tn");
									UPPayAssistEx.startPayByJAR(OrderPayActivity.this, PayActivity.class, null, null, tn, mMode);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
				        }  
					}else if(pay_type_string.equals("weixinpay")){//微信支付
				        try {
				            JSONObject json = new JSONObject(result);
				            // The WeChat fields arrive as a JSON string under "weixinpay", so the
				            // reply is parsed twice; the outcome arrives later as a URLs.PAYBACK
				            // broadcast.
				            ob = new JSONObject(json.getString("weixinpay"));
				        	req.appId = ob.optString("appid");
				        	req.partnerId =ob.optString("partnerid");
				        	req.prepayId = ob.optString("prepayid");
				        	req.packageValue = ob.optString("package");
				        	req.nonceStr = ob.optString("noncestr");
				        	req.timeStamp = ob.optString("timestamp");
					    	req.sign = ob.optString("sign");
			        		sendPayReq();
				        } catch (JSONException e) {
				            e.printStackTrace();
				        }
					
					}else{
						// Any other payType is treated as already paid.
						PaySuccessful();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure and non-success status only close the progress dialog; no message is
				// shown.
				if (OrderPayActivity.this.pDialog != null
						&& OrderPayActivity.this.pDialog.isShowing()) {
					OrderPayActivity.this.pDialog.dismiss();
				}
			}

			@Override
			public void onStatus(int status, String msg) {
				if (OrderPayActivity.this.pDialog != null
						&& OrderPayActivity.this.pDialog.isShowing()) {
					OrderPayActivity.this.pDialog.dismiss();
				}
			}
		}, this);
	}

	@Override
	public void onBackPressed() {
		onback();
	}

	/**
	 * While payment is still possible, back asks the user to confirm cancelling the order; after a
	 * timeout or after destroy has started, it just finishes.
	 */
	private void onback() {
		if(isCanPay){
			rDialog = new RemindDialog(this, R.style.setting_dialog_style);
			rDialog.setTitle("温馨提示");
			rDialog.setContent("是否确认取消订单");
			rDialog.setButton1("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					rDialog.dismiss();
				}
			});
			rDialog.setButton2("确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing
					// NewMainActivity in the task. The cancelOrder request is posted after that
					// navigation starts, and only its success shows a toast.
					Intent it = new Intent(OrderPayActivity.this,NewMainActivity.class);  
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivity(it); 
					Map<String, String> map=new HashMap<String, String>();
					map.put("orderid", orderNo);
					XUtilsPost nx = new XUtilsPost();
					nx.post(map, "https://api.ticketing.example/Api/user/cancelOrder", new CallBackListen() {
						
						@Override
						public void onSuccess(String result) {
							UIHelper.ToastMessage(OrderPayActivity.this, "订单取消成功");
						}
						
						@Override
						public void onStatus(int status, String msg) {
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					}, OrderPayActivity.this);
				}

			});

			rDialog.show();
		}else{
			finish();
		}
	}
	
	/**
	 * Reached from account payment, from an unknown payType, on UnionPay success, on Alipay state
	 * "9000" and on the WeChat PAYBACK broadcast. It broadcasts two refresh actions, opens
	 * TakeTicketActivity with the order number under "order", and finishes.
	 */
	private void PaySuccessful() {

		Intent myReceiverIntent=new Intent();
		myReceiverIntent.setAction(URLs.MAINMYRECEIVER);
		sendBroadcast(myReceiverIntent);

		Intent myCardReceiverIntent=new Intent();
		myCardReceiverIntent.setAction(URLs.MAINMYCARDRECEIVER);
		sendBroadcast(myCardReceiverIntent);
		
		Intent takeTicketIntent = new Intent();
		takeTicketIntent.putExtra("order", this.orderNo);
		takeTicketIntent.setClass(this, TakeTicketActivity.class);
		startActivity(takeTicketIntent);
		finish();

	}
	
	/**
	 * Builds a fresh GrouponDialog for type "0", "1" or "jf" and keeps it in gDialog, so getData
	 * can update or close it after reloads.
	 */
	private void showDialog(String type,MyCardList cardlist) {
		gDialog = new GrouponDialog(this);
		gDialog.type=type;//0 兑换券 1 立减券 jf 积分
		gDialog.tv_allprice.setText("￥" + money);
		gDialog.tvdhnum.setText(cardlist.getUseNum());
		if(type.equals("0")){
			gDialog.settitle("使用兑换券");
			gDialog.setinfo("一个座位只能使用一张兑换券");
			gDialog.sethint("请输入券码");
			gDialog.tvdhnum_left.setText("您还需要");
			gDialog.tvdhnum_right.setText("张兑换券");
		}else if(type.equals("1")){
			gDialog.settitle("使用立减券");
			gDialog.setinfo("一个订单只能使用一张立减券");
			gDialog.sethint("请输入券码");
			gDialog.tvdhnum_left.setText("还能使用");
			gDialog.tvdhnum_right.setText("张立减券");
		}else if(type.equals("jf")){
			gDialog.settitle("使用积分");
			gDialog.setinfo(cardlist.getProportion()+"个积分抵扣一个人民币");
			gDialog.sethint("请输入你想兑换的积分数");
			gDialog.tvdhnum_left.setText("目前您的账户有");
			gDialog.tvdhnum.setText(cardlist.getIntegral());
			gDialog.tvdhnum_right.setText("积分");
			// The points dialog returns before setdata and setButtonListen, so this method
			// attaches no code list or confirm handler to it.
			gDialog.show();
			return;
		}
		gDialog.setdata(cardlist.getList());
		gDialog.setButtonListen(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input shows a toast and sends nothing. A redemption dialog stays open
				// after submitting, so the reload can refresh its remaining count; other types
				// close immediately.
				if (gDialog.et_info.getText().toString() != null && !gDialog.et_info.getText().toString().equals("")) {
					useVolume(gDialog.et_info.getText().toString(),gDialog.type);
					if(!gDialog.type.equals("0")){
						gDialog.dismiss();
					}
				} else {
					Toast.makeText(OrderPayActivity.this, "请输入券码", Toast.LENGTH_SHORT).show();
				}
			}
		});
		gDialog.show();
	}
	
	/**
	 * Clears listpay before posting, so stale online methods never survive a reload. Failures are
	 * ignored and leave the screen as it was; a null result is skipped.
	 */
	private void getPay() {
		listpay.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type","film");
		map.put("orderId",this.orderNo);
		// The cinema code comes from the buy-cinema stored in AppConfig.
		map.put("cinemaCode",AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/getBuyPayway", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				if (result != null) {
					getData(result);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int status, String msg) {
			}
		}, this);
	}
	
	/**
	 * Sleeps one second and then posts what=1 to Timehandler, so countTime runs on the handler's
	 * thread and not here. Exceptions are swallowed, and one more tick can still be posted after
	 * isCanPay turns false.
	 */
	public class TimeThread extends Thread {
		
		@Override
		public void run() {
			while (isCanPay) {// 可支付期间每隔1s发送一次计时消息
			    try {  
			        Thread.sleep(1000);
			        // 发送消息，告诉UI线程去更新界面  
					Message message = new Message();
					message.what = 1;
					Timehandler.sendMessage(message);
			    }catch (Exception e) {  
			       
			    }
			}
		}
	}
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity; only
	 * what 1 is handled.
	 */
	final Handler Timehandler = new Handler(){
		@Override
		public void handleMessage(Message message){  
			switch (message.what) {
			case 1:
				countTime();
				break;
			}
			super.handleMessage(message);
		}
	};
	
    @Override
    protected void onDestroy() {
    	// Dismisses only the dialog rDialog points to last, because each new dialog replaces the
    	// reference.
    	if(rDialog!=null){
    		rDialog.dismiss();
    	}
    	// Stops the TimeThread loop; re is unregistered only if a WeChat payment registered it.
    	isCanPay=false;
    	if(re!=null)
    	{
    	  unregisterReceiver(re);
    	}
    	unregisterReceiver(receiver);
	   	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume pair the page timing calls to Baidu's StatService.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	/**
	 * Points, balance and voucher changes share one pattern: post orderId with type "film" to
	 * their endpoint, then call getPay on success so the toggles and price come from the server.
	 * Failures leave the screen unchanged.
	 */
	private void useJF() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",this.orderNo);
		map.put("type", "film");
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/useIntegral", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				getPay();
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, OrderPayActivity.this);
	}

	/**
	 * Undoes useJF on the server, then reloads.
	 */
	private void cancleJF() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",this.orderNo);
		map.put("type", "film");
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/cancelIntegral", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				getPay();
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, OrderPayActivity.this);
	}
	
	/**
	 * Applies the account balance on the server, then reloads.
	 */
	private void useYE() {

		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",this.orderNo);
		map.put("type", "film");
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/useAccount", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				getPay();
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, OrderPayActivity.this);
	}

	/**
	 * Undoes useYE on the server, then reloads.
	 */
	private void cancleYE() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",this.orderNo);
		map.put("type", "film");
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/cancelAccount", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				getPay();
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, OrderPayActivity.this);
	}
	
	/**
	 * Sends the entered code as voucherNum; the type argument is not included in the request,
	 * which always carries type "film".
	 */
	public void useVolume(String volumeNum,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",this.orderNo);
		map.put("type", "film");
		map.put("voucherNum", volumeNum);
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/useVoucher", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				getPay();
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, OrderPayActivity.this);
	}
	
	/**
	 * Removes a voucher code from the order on the server, then reloads like the other toggles.
	 */
	public void cancelVolume(String volumeNum,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderId",this.orderNo);
		map.put("type", "film");
		map.put("voucherNum", volumeNum);
		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.ticketing.example/Api/user/cancelVoucher", new CallBackListen() {
			
			@Override
			public void onSuccess(String result) {
				getPay();
			}
			
			@Override
			public void onStatus(int status, String msg) {
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, OrderPayActivity.this);
	}
	
	/**
	 * Receives the Alipay outcome from PayUtil, with msg.obj as the result string. It closes the
	 * progress dialog and calls PaySuccessful only for RQF_PAY with result state "9000"; any other
	 * state does nothing, and RQF_LOGIN shows the result text.
	 */
	Handler mHandler = new Handler() {  
	     @Override
	     public void handleMessage(Message msg) {  
	        Result result = new Result((String) msg.obj);
	        if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
	        switch (msg.what) {  
	            case RQF_PAY: {  
	                if (result.getResultState()!=null && result.getResultState().contentEquals("9000")) {  
	                    PaySuccessful();
	                }
	                break;
	            }  
	            case RQF_LOGIN:   
	            {  
		            Toast.makeText(OrderPayActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();                       
	                break;
	            }  
	            default:  
	                break;
	        }  
	    }
    };
    
    private void sendPayReq() {
    	// Removing the earlier receiver first keeps only one PAYBACK receiver registered, so a
    	// repeated WeChat attempt cannot trigger PaySuccessful twice.
    	if(re!=null){
    		unregisterReceiver(re);
    	}
    	re=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {			
				PaySuccessful();		
			}
		};
		registerReceiver(re, new IntentFilter(URLs.PAYBACK));
        // The app is registered with the WeChat API just before the request, and the reply is
        // handled by the PAYBACK receiver above.
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }
}
