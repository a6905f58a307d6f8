/*
 * Order-and-pay screen for one group-buy item, taken from the "fp" intent extra. It fetches the
 * available payment ways, builds one checkbox row per way and keeps a running total as the
 * quantity changes. When the user pays, it posts the order and hands off to the chosen channel.
 * Results come back by different routes: Alipay through mHandler, UnionPay through
 * onActivityResult and WeChat through a PAYBACK broadcast; the account type succeeds at once. Each
 * success ends in PaySuccessful, which needs orderId to have been set from the order response
 * first.
 */
package com.valdelin.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.valdelin.bean.FoodGroup;
import com.valdelin.bean.MyCard;
import com.valdelin.bean.MyPay;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.PayUtil;
import com.valdelin.common.StringUtils;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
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
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团购商品下单支付
 */
public class GroupPayActivity extends BaseTitleActivity implements View.OnClickListener, ActivityInit {
	static String TAG = "Alipy";
	private String id;
	private double amountTotal;
	private FoodGroup fp;
	private CustomProgressDialog pDialog;
	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	/**
	 * Index of the last tapped payment row; it matches positions in listpay and list_cb.
	 */
	private int pay_type;
	/**
	 * Type string of the selected payment way, used to pick the branch once the order is created.
	 * It stays empty until getData preselects a row, and the pay button refuses to continue while
	 * it is empty.
	 */
	private String pay_type_string = "";
	private List<CheckBox> list_cb = new ArrayList<CheckBox>();
	/**
	 * Passed as the last argument to UPPayAssistEx.startPayByJAR in the unionpay branch.
	 */
	private String mMode = "00";
	private String url = "https://pay.cinema.example/order/alipay_app.html";
	private List<MyCard> listcard = new ArrayList<MyCard>();
	private List<MyPay> listpay = new ArrayList<MyPay>();
	private BitmapManager bm = new BitmapManager();
	private LinearLayout ll_order_pay_bottom;

	// 支付宝
	private static final int RQF_PAY = 1;
	/**
	 * Message codes that mHandler tells apart; mHandler is handed to PayUtil.Alipay.
	 */
	private static final int RQF_LOGIN = 2;
	private TextView tv_newprice, tv_newnum;
	private TextView tv_name;
	private TextView tv_price;
	private Button bt_pay;
	private Button bt_jia;
	private Button bt_jian;
	private EditText et_num, et_phone;
	private BroadcastReceiver receiver;
	private BroadcastReceiver payBackReceiver;
	private String notifyUrl;
	private String subject;
	private String body;
	private String show_url;
	private RemindDialog rDialog;
	private RemindDialog finishDialog;
	/**
	 * Set from the order response and passed to the ticket screen as the "order" extra.
	 */
	private String orderId;

	// 微信支付方法
	private void sendPayReq() {
		// A new receiver is made on each WeChat payment; onDestroy unregisters it only when it was
		// created.
		payBackReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				PaySuccessful();
			}
		};
		registerReceiver(payBackReceiver, new IntentFilter(URLs.PAYBACK));
		// The app is registered with the SDK before the request is sent.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}

	/**
	 * Created during construction, with this activity as the context.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Filled field by field from the "weixinpay" object before sendPayReq runs.
	 */
	PayReq req = new PayReq();



	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Result is built from msg.obj for every message, before the switch on what.
			Result result = new Result((String) msg.obj);
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case RQF_PAY:

				// The null check runs first so contentEquals cannot throw. Any other state only
				// dismisses the progress dialog and leaves the screen open.
				if (result.getResultState() != null && result.getResultState().contentEquals("9000")) {
					PaySuccessful();

				}
				break;
			case RQF_LOGIN:
				Toast.makeText(GroupPayActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_pay);

		// Order matters: initView reads fp and binds views that initViewArr fills, and getPay must
		// run last because its callback fills ll_order_pay_bottom.
		initBar();// 应用标题栏加载
		initView();
		initViewArr();
		initViewListener();
		getPay();

	}

	/**
	 * 加载支付方式列表
	 */
	private void getPay() {
		// If the response has no "online" key, listpay stays empty, getData builds no rows, and
		// the pay button shows the choose-a-payment toast.
		listpay.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "round");
		map.put("cinemaCode", AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());

		XUtilsPost nx = new XUtilsPost();
		nx.post(map, "https://api.cinema.example/Api/user/getBuyPayway", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				try {
					if (result != null) {
						JSONObject ro = new JSONObject(result);
						if (!ro.isNull("online")) {
							listpay = JSONTool.getInstance().parseResultJsonArray(ro.getString("online"), new TypeToken<List<MyPay>>() {
							}.getType());
						}
						// Runs even when "online" is missing, so any old rows are still cleared.
						getData();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStatus(int status, String errMsg) {
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}
		}, GroupPayActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	private void getData() {
		// Rows are rebuilt from scratch, so row i, list_cb index i and the tag i all refer to
		// listpay entry i.
		ll_order_pay_bottom.removeAllViews();
		list_cb.clear();
		for (int i = 0; i < listpay.size(); i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_item, null);
			((TextView) convertView.findViewById(R.id.tv_order_pay_down_name)).setText(listpay.get(i).getName());
			bm.loadBitmap(listpay.get(i).getIcon(), (ImageView) convertView.findViewById(R.id.iv_order_pay_down_icon));
			// The first way is preselected, so pay_type_string is set whenever at least one way is
			// returned.
			if (i == 0) {
				((CheckBox) convertView.findViewById(R.id.tv_order_pay_down_cb)).setChecked(true);
				pay_type_string = listpay.get(i).getType();
			}
			list_cb.add((CheckBox) convertView.findViewById(R.id.tv_order_pay_down_cb));
			convertView.findViewById(R.id.ll_main).setTag(i);
			convertView.findViewById(R.id.ll_main).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The loop checks only the tapped box, which gives single selection. For
					// example, tapping the second of three rows gives false, true, false and takes
					// the type of listpay index 1.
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
			ll_order_pay_bottom.addView(convertView);
		}
	}

	@Override
	public void initViewArr() {
		// Also re-run by the SALEORDERPAY receiver registered in initView.
		tv_name.setText(fp.getGoodsName());
		tv_price.setText(fp.getPrice() + "元");
	}

	@Override
	public void initView() {
		// Registered here and always unregistered in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initViewArr();
			}
		};
		registerReceiver(receiver, new IntentFilter(URLs.SALEORDERPAY));
		// The "fp" extra must be present; every later price and goods id read depends on it.
		fp = (FoodGroup) getIntent().getSerializableExtra("fp");
		id = fp.getId();
		tvtitle.setText("支付");
		tvbarright.setVisibility(View.GONE);
		ll_order_pay_bottom = (LinearLayout) findViewById(R.id.ll_order_pay_bottom);
		tv_newprice = (TextView) findViewById(R.id.tv_newprice);
		tv_newnum = (TextView) findViewById(R.id.tv_newnum);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		bt_jia = (Button) findViewById(R.id.bt_jia);
		bt_jian = (Button) findViewById(R.id.bt_jian);
		et_num = (EditText) findViewById(R.id.et_num);
		et_phone = (EditText) findViewById(R.id.et_phone);
		// The saved mobile is prefilled only when it is not null, not the text "null" and not
		// empty.
		String phone = AppConfig.getAppConfig(this).getUserinfo().getMobile();
		if (phone != null && !phone.contentEquals("null") && !phone.equals(""))
			et_phone.setText(phone);
		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		finishDialog = new RemindDialog(this, R.style.setting_dialog_style);
	}

	@Override
	public void initViewListener() {
		bt_pay.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {

				// The checks run in order: phone format, then a non-empty quantity other than "0",
				// then a chosen payment type. Only when all pass is the order posted.
				if (StringUtils.isphone(et_phone.getText().toString(), GroupPayActivity.this)) {
					if (et_num.getText().toString() == null || et_num.getText().toString().equals("0") || et_num.getText().toString().equals("")) {
						Toast.makeText(GroupPayActivity.this, "请输入购买数量", Toast.LENGTH_SHORT).show();
					} else {
						if (pay_type_string.equals("")) {
							Toast.makeText(GroupPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
							return;
						} else {
							payMoneyByAccount(pay_type_string);
						}
					}
				}
			}
		});
		ivback.setOnClickListener(this);
		bt_jia.setOnClickListener(this);
		bt_jian.setOnClickListener(this);
		// 数量变化时先减去旧数量的金额，再加上新数量的金额
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// An empty field counts as zero.
				int num;
				if (s.toString().equals("")) {
					num = 0;
				} else {
					num = Integer.parseInt(s.toString());
				}

				// The old quantity's share is removed here, and afterTextChanged adds the new one,
				// each rounded to cents. With a price of 12.5 and the quantity going from 2 to 3:
				// 25 − 25 = 0, then 0 + 37.5 = 37.5.
				amountTotal = Math.round((amountTotal - fp.getPrice() * num) * 100) / 100.0;
				tv_newprice.setText(amountTotal + "元");
				tv_newnum.setText("（共" + num + "张）");
			}

			@Override
			public void afterTextChanged(Editable s) {
				int num;
				if (s.toString().equals("")) {
					num = 0;
				} else {
					num = Integer.parseInt(s.toString());
				}
				amountTotal = Math.round((amountTotal + fp.getPrice() * num) * 100) / 100.0;
				tv_newprice.setText(amountTotal + "元");
				tv_newnum.setText("（共" + num + "张）");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/*************************************************
		 * 
		 * 处理银联手机支付控件返回的支付结果
		 * 
		 ************************************************/
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// On success PaySuccessful starts the ticket screen. An unrecognised string leaves msg
		// empty, but the dialog is still shown.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			PaySuccessful();
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		// A new dialog replaces the rDialog reference, so onDestroy dismisses only the latest one.
		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		rDialog.setTitle("支付结果通知");
		rDialog.setContent(msg);
		rDialog.setSingelButton("确定");
		rDialog.show();
	}

	/**
	 * Shows a title-only dialog with a single dismiss button.
	 */
	private void showErrorDialog(String text) {
		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		rDialog.setTitle(text);
		rDialog.setSingelButton("知道了");
		rDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The quantity text is read once, before the switch on the clicked view.
		String num = et_num.getText().toString();
		switch (v.getId()) {

		case R.id.ivback:
			finish();
			break;
		// Minus: empty text becomes "0", the count never goes below 0, and non-numeric text is
		// ignored. Each setText fires the TextWatcher, which updates the total and count labels.
		case R.id.bt_jian:
			if (num == null || num.equals("")) {
				et_num.setText("0");
				break;
			}
			try {
				int i = Integer.parseInt(num);
				if (i >= 1)
					i -= 1;
				et_num.setText(i + "");
			} catch (Exception e) {
			}
			break;
		// Plus: empty text becomes "1", otherwise the count goes up by one.
		case R.id.bt_jia:
			if (num == null || num.equals("")) {
				et_num.setText("1");
				break;
			}
			try {
				int i = Integer.parseInt(num);
				i += 1;
				et_num.setText(i + "");
			} catch (Exception e) {
			}
			break;
		}
	}

	// 在线支付
	private void payMoneyByAccount(String payType) {
		// A non-cancelable dialog stays up until one of the callbacks dismisses it.
		pDialog = CustomProgressDialog.createDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("支付中，请稍后");
		pDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("payType", payType);
		map.put("mobile", et_phone.getText().toString());
		map.put("goodsId", fp.getId());
		map.put("number", et_num.getText().toString());

		XUtilsPost nx = new XUtilsPost();
		// This post shows no dialog of its own, so pDialog above is the only progress indicator.
		nx.noDialogPost(map, "https://api.cinema.example/Api/sale/setRoundOrder", new CallBackListen() {
			@Override
			public void onSuccess(String result) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					// Top-level orderid; the alipay and weixinpay branches overwrite it from their
					// nested objects.
					orderId = new JSONObject(result).optString("orderid");
					// The branch is chosen from the field pay_type_string, which is the value
					// passed in as payType.
					if (pay_type_string.equals("account")) {
						PaySuccessful();
					} else if (pay_type_string.equals("alipay")) {

						JSONObject ob = new JSONObject(result).getJSONObject("alipay");
						// US symbols make the decimal separator a dot, so the string parses back.
						// For example, a totalFee of "30.456" becomes 30.46, replacing the
						// quantity-based amountTotal.
						DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
						amountTotal = Double.valueOf(df.format(Double.parseDouble(ob.optString("totalFee"))));

						notifyUrl = ob.optString("notifyUrl");
						// The static Keys fields are set from the response before PayUtil.Alipay
						// is called with mHandler.
						Keys.DEFAULT_PARTNER = ob.optString("PartnerID");
						Keys.DEFAULT_SELLER = ob.optString("SellerID");
						Keys.PRIVATE = ob.optString("PartnerPrivKey");
						Keys.PUBLIC = ob.optString("AlipayPubKey");

						String outTradeNo = ob.optString("outTradeNo");
						orderId = ob.optString("orderid");
						subject = ob.optString("subject");
						body = ob.optString("body");
						show_url = ob.optString("showUrl");
						PayUtil pu = new PayUtil();
						pu.Alipay(GroupPayActivity.this, mHandler, outTradeNo, subject, body, amountTotal + "", notifyUrl, show_url);
					} else if (pay_type_string.equals("unionpay")) {
						// If "tn" is missing, optString yields an empty string, which is still
						// passed on.
						String tn = "";
						if (result != null) {// 解析返回数据
							try {
								JSONObject ob = new JSONObject(result);
								if (ob != null) {
									tn = ob.optString("tn");
								}
								UPPayAssistEx.startPayByJAR(GroupPayActivity.this, PayActivity.class, null, null, tn, mMode);
								// 支付结果在onActivityResult中处理
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (pay_type_string.equals("weixinpay")) {
						try {
							JSONObject json = new JSONObject(result);
							// The weixinpay value is read as a string and parsed as its own
							// object.
							JSONObject ob = new JSONObject(json.getString("weixinpay"));
							orderId = ob.optString("orderid");
							req.appId = ob.optString("appid");
							req.partnerId = ob.optString("partnerid");
							req.prepayId = ob.optString("prepayid");
							req.packageValue = ob.optString("package");
							req.nonceStr = ob.optString("noncestr");
							req.timeStamp = ob.optString("timestamp");
							req.sign = ob.optString("sign");
							// sendPayReq registers the PAYBACK receiver before sending, so the
							// callback can reach PaySuccessful.
							sendPayReq();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Any other type goes straight to success, with no payment step.
						PaySuccessful();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Failure and status callbacks only dismiss the dialog; the user can tap pay
				// again.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onStatus(int status, String errMsg) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}

			}
		}, this);
	}

	/**
	 * 交易成功后的UI
	 */
	private void PaySuccessful() {
		// Two refresh broadcasts go out, then the ticket screen opens with orderId and this screen
		// finishes.
		Intent myReceiverIntent = new Intent();
		myReceiverIntent.setAction(URLs.MAINMYRECEIVER);
		sendBroadcast(myReceiverIntent);
		Intent myCardReceiverIntent = new Intent();
		myCardReceiverIntent.setAction(URLs.MAINMYCARDRECEIVER);
		sendBroadcast(myCardReceiverIntent);
		Intent takeTicketIntent = new Intent();
		takeTicketIntent.putExtra("order", orderId);
		takeTicketIntent.setClass(GroupPayActivity.this, GroupTakeTicketActivity.class);
		startActivity(takeTicketIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (rDialog != null)
			rDialog.dismiss();
		// receiver is always registered in initView, so it is unregistered without a check.
		unregisterReceiver(receiver);
		if (payBackReceiver != null)
			unregisterReceiver(payBackReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService calls are paired with the onResume call below.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
