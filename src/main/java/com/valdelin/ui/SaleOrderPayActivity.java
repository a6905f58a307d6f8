/*
 * Runs the payment screen for a goods order whose number arrives in the "order" intent extra.
 * onCreate binds views and listeners, then getPay fetches the price, voucher groups, online
 * payment methods, balance and points, and getData rebuilds the voucher and payment rows from
 * those lists. Toggling balance or points, or entering a voucher code, posts to the server and
 * then calls getPay again, so totals come from the server rather than being computed here. The pay
 * button posts the chosen type to the sale pay endpoint, and the reply is routed to account
 * completion, Alipay through mHandler, UnionPay through onActivityResult, or WeChat through a
 * broadcast receiver; each route that reports completion ends in PaySuccessful.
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
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.valdelin.widget.GrouponDialog;
import com.valdelin.widget.MyOnClickListener;
import com.valdelin.widget.RemindDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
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
 * onCreate calls the ActivityInit methods in the order initView, initViewArr, initViewListener.
 * The OnClickListener side handles the back icon, the balance and points rows and the recharge
 * link.
 */
public class SaleOrderPayActivity extends BaseTitleActivity implements OnClickListener, ActivityInit {
	/**
	 * These are the msg.what values that mHandler tells apart; mHandler is handed to the Alipay
	 * helper.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	DecimalFormat df2 = new DecimalFormat("##0.0");
	private CheckBox cb_ye;
	private CheckBox cb_jf;
	private TextView tv_ye;
	private TextView tv_jf;
	private TextView tv_ye_text;
	private TextView tv_jf_text;
	private TextView tv_jf_money;
	private Order order;
	private String orderNo;
	private String placeNo;
	private Button bt_pay;
	private TextView tv_re;
	private LinearLayout ll_ye;
	private LinearLayout ll_jf;
	private LinearLayout ll_order_pay_top;
	private LinearLayout ll_order_pay_bottom;
	private RemindDialog rDialog;
	private RemindDialog finishDialog;
	private CustomProgressDialog pDialog;
	/**
	 * Holds the price from the first getPay response only, guarded by isfirst, while money is
	 * overwritten by every response.
	 */
	private String allmoney;
	private String money;// 后台传来的最后总价
	private TextView tv_newprice;
	private GrouponDialog gDialog;

	private int pay_type;

	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
	/**
	 * An empty value means no online method is selected. getData sets it to the first row's type
	 * and clears it if that row is hidden, a row tap replaces it, and the pay button forces
	 * "account" when money is zero or less. The success branch of payMoneyByAccount reads it to
	 * pick the payment route.
	 */
	private String pay_type_string = "";// 两个传值（ajson类型string和 后台需要的type类型）
	/**
	 * Kept parallel to listpay by index, so the row whose tag is i owns list_cb.get(i) and
	 * listpay.get(i).
	 */
	private List<CheckBox> list_cb = new ArrayList<CheckBox>();

	/**
	 * Created anew by each sendPayReq call and listens for the WeChat result broadcast; it stays
	 * null until a WeChat payment is started.
	 */
	private BroadcastReceiver re;
	/**
	 * Registered once in initView for URLs.SALEORDERPAY and unregistered in onDestroy; each
	 * broadcast triggers getPay.
	 */
	private BroadcastReceiver receiver;

	/** 参加支付的参数初始化 **/
	private int PayWay = 1;

	// 以下是银联支付的
	private String mMode = "00";

	static String TAG = "Alipy";
	private String url = "https://pay.cinema.example/order/alipay_app.html";

	// 以下是支付宝支付的
	private double amountTotal;

	private String orderId;// 支付宝平台的订单号，

	private String subject;

	private String body;

	private String show_url;

	private String notifyUrl;

	/**
	 * Voucher groups from the "voucher" section; each group drives one row in the top list and one
	 * dialog.
	 */
	private List<MyCardList> listcard = new ArrayList<MyCardList>();

	/**
	 * Only the first entry of the "account" and "integral" lists is read.
	 */
	private List<MyCardList> listye = new ArrayList<MyCardList>();

	private List<MyCardList> listjf = new ArrayList<MyCardList>();

	private String balance;

	private String integral;
	
	private List<MyPay> listpay = new ArrayList<MyPay>();
	/**
	 * 	//异步加载图片
	 */
	private BitmapManager bm = new BitmapManager();

	// 微信参数
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Filled field by field from the "weixinpay" object of the pay response, then sent by
	 * sendPayReq.
	 */
	PayReq req = new PayReq();

	// 注册微信支付回调广播并发起支付请求
	private void sendPayReq() {

		// Dropping the previous receiver keeps repeated pay attempts from stacking receivers, each
		// of which would run PaySuccessful again.
		if (re != null) {
			unregisterReceiver(re);
		}
		re = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 支付成功后的操作
				PaySuccessful();

			}
		};
		// Any broadcast with this action counts as success; the intent's contents are not
		// inspected.
		registerReceiver(re, new IntentFilter(URLs.PAYBACK));
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// The receiver is registered before the request goes out, so it is already listening when
		// the result broadcast arrives.
		msgApi.sendReq(req);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initViewListener, because the listeners attach to views found
		// there, and getPay must run after both, because it reads orderNo and writes into those
		// views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_order_pay);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		getPay();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Starts false, so the first successful getPay sets allmoney; later refreshes leave allmoney
	 * alone.
	 */
	private boolean isfirst;

	/**
	 * Sends orderNo, type "goods" and the cinema code of AppConfig's buy cinema. Each response
	 * section is optional: a section that is present replaces its list, and one that is absent
	 * leaves the previous list in place.
	 */
	private void getPay() {
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");
		// cinemaCode 放映点编号
		map.put("cinemaCode", AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());
		// onFailure and onStatus do nothing, so a failed refresh leaves the screen showing the
		// last data.
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/getBuyPayway", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {
				try {
					if (data != null) {
						JSONObject json = new JSONObject(data);
						if (!json.isNull("orderInfo")) {
							JSONObject jsmoney = json.getJSONObject("orderInfo");

							if (!isfirst) {
								isfirst = true;
								allmoney = jsmoney.getString("price");
							}
							money = jsmoney.getString("price");
						}
						// This runs even without "orderInfo", in which case it redisplays the
						// previously stored money.
						tv_newprice.setText("￥" + money);

						if (!json.isNull("voucher")) {
							listcard = JSONTool.getInstance().parseResultJsonArray(json.getString("voucher"), new TypeToken<List<MyCardList>>() {
							}.getType());

							// An open exchange-voucher dialog (type "0") stays open after a code
							// is applied, so it is refreshed here from the group whose
							// voucherClass is "0": new list, total and remaining count.
							if (gDialog != null) {
								if (gDialog.type.equals("0")) {
									for (MyCardList mc : listcard) {
										if (mc.getVoucherClass() != null && mc.getVoucherClass().equals("0")) {
											gDialog.setdata(mc.getList());
											gDialog.tv_allprice.setText("￥" + money);
											gDialog.tvdhnum.setText(mc.getUseNum());
										}
									}
								}
							}

							// Any group reporting useNum "0" closes the open dialog. For example,
							// once the last exchange voucher a seat needs is applied, the server
							// returns "0" and the dialog is cancelled.
							for (MyCardList mc : listcard) {
								if (mc.getUseNum() != null && mc.getUseNum().equals("0")) {
									if (gDialog != null) {
										gDialog.cancel();
									}
								}
							}

						}

						if (!json.isNull("online")) {
							listpay = JSONTool.getInstance().parseResultJsonArray(json.getString("online"), new TypeToken<List<MyPay>>() {
							}.getType());
						}

						if (!json.isNull("account")) {
							ll_ye.setVisibility(View.VISIBLE);
							listye = JSONTool.getInstance().parseResultJsonArray(json.getString("account"), new TypeToken<List<MyCardList>>() {
							}.getType());
							// Assumes the account array has at least one entry. isUse "1" ticks
							// the balance box, and isShow "0" greys the texts and disables the row
							// so taps are not delivered.
							balance = listye.get(0).getUserMoney();
							tv_ye.setText("￥" + balance);

							if (listye.get(0).getIsUse().equals("1")) {
								cb_ye.setChecked(true);
							} else {
								cb_ye.setChecked(false);
							}

							if (listye.get(0).getIsShow().equals("0")) {
								tv_ye_text.setTextColor(getResources().getColor(R.color.text_9));
								tv_ye.setTextColor(getResources().getColor(R.color.text_9));
								ll_ye.setEnabled(false);
							} else {
								tv_ye_text.setTextColor(getResources().getColor(R.color.text_3));
								tv_ye.setTextColor(getResources().getColor(R.color.red));
								ll_ye.setEnabled(true);

							}

						} else {
							ll_ye.setVisibility(View.GONE);
						}

						// Handled like the account section, but there is no branch that makes the
						// points row visible again once it has been hidden.
						if (!json.isNull("integral")) {
							listjf = JSONTool.getInstance().parseResultJsonArray(json.getString("integral"), new TypeToken<List<MyCardList>>() {
							}.getType());
							integral = listjf.get(0).getIntegral();
							tv_jf.setText(integral);
							// For example, a proportion of "100" shows "1元=100积分".
							tv_jf_money.setText("1元=" + listjf.get(0).getProportion() + "积分");

							if (listjf.get(0).getIsUse().equals("1")) {
								cb_jf.setChecked(true);
							} else {
								cb_jf.setChecked(false);
							}

							if (listjf.get(0).getIsShow().equals("0")) {
								tv_jf_text.setTextColor(getResources().getColor(R.color.text_9));
								tv_jf.setTextColor(getResources().getColor(R.color.text_9));
								ll_jf.setEnabled(false);
							} else {
								tv_jf_text.setTextColor(getResources().getColor(R.color.text_3));
								tv_jf.setTextColor(getResources().getColor(R.color.red));
								ll_jf.setEnabled(true);
							}

						} else {
							ll_jf.setVisibility(View.GONE);
						}

						// Runs after every successful parse, so the rows always reflect the lists
						// as they now stand, including lists kept from earlier responses.
						getData();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}, this);
	}

	/**
	 * Clears both containers and list_cb first so repeated refreshes do not duplicate rows, then
	 * inflates one row per voucher group and one per payment method.
	 */
	private void getData() {
		ll_order_pay_top.removeAllViews();
		ll_order_pay_bottom.removeAllViews();
		list_cb.clear();
		for (int i = 0; i < listcard.size(); i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_pay_up_item, null);
			TextView tv_info = (TextView) convertView.findViewById(R.id.tv_order_pay_up_info);
			tv_info.setText(listcard.get(i).getContent());

			// Only the last row hides its divider. With three groups, rows 0 and 1 show a divider
			// and row 2 does not.
			if (i + 1 == listcard.size()) {
				convertView.findViewById(R.id.v).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.v).setVisibility(View.VISIBLE);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_order_pay_up_name);
			tv_name.setText(listcard.get(i).getName());

			tv_info = (TextView) convertView.findViewById(R.id.tv_order_pay_up_info);

			tv_info.setText(listcard.get(i).getContent());

			// isShow "0" disables the row, so it does not pass taps to its click listener, and
			// greys its text.
			if (listcard.get(i).getIsShow().equals("0")) {

				convertView.setEnabled(false);

				tv_info.setTextColor(getResources().getColor(R.color.text_9));
				tv_name.setTextColor(getResources().getColor(R.color.text_9));
			} else {
				convertView.setEnabled(true);

				tv_info.setTextColor(getResources().getColor(R.color.text_6));
				tv_name.setTextColor(getResources().getColor(R.color.text_6));
			}

			// The group is stored as the view's tag so that the single listener knows which group
			// was tapped.
			convertView.setTag(listcard.get(i));
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MyCardList card = (MyCardList) v.getTag();
					// voucherClass "0", "1" and "2" open the matching dialog type, a null class
					// opens the points dialog, and any other value opens nothing.
					if (card.getVoucherClass() != null) {
						if (card.getVoucherClass().equals("0")) {
							showDialog("0", card);
						} else if (card.getVoucherClass().equals("1")) {
							showDialog("1", card);
						} else if (card.getVoucherClass().equals("2")) {
							showDialog("2", card);
						}
					} else {
						showDialog("jf", card);
					}

				}
			});
			ll_order_pay_top.addView(convertView);
		}

		for (int i = 0; i < listpay.size(); i++) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_item, null);

			TextView name = (TextView) convertView.findViewById(R.id.tv_order_pay_down_name);
			name.setText(listpay.get(i).getName());

			bm.loadBitmap(listpay.get(i).getIcon(), (ImageView) convertView.findViewById(R.id.iv_order_pay_down_icon));

			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.tv_order_pay_down_cb);
			// The first method is preselected. If that row is hidden, the check below clears both
			// the box and pay_type_string, and the user has to pick another method or gets the
			// "请选择支付方式" toast.
			if (i == 0) {
				cb.setChecked(true);
				pay_type_string = listpay.get(i).getType();
			}

			if (i + 1 == listpay.size()) {
				convertView.findViewById(R.id.v).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.v).setVisibility(View.VISIBLE);
			}

			list_cb.add(cb);

			LinearLayout ll_main = (LinearLayout) convertView.findViewById(R.id.ll_main);

			if (listpay.get(i).getIsShow().equals("0")) {
				if (cb.isChecked()) {
					pay_type_string = "";
				}
				cb.setChecked(false);
				ll_main.setEnabled(false);
			} else {
				ll_main.setEnabled(true);
			}

			// The index tag matches positions in listpay and list_cb, because both are filled in
			// this same loop order.
			ll_main.setTag(i);
			ll_main.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks only the tapped box and unchecks the rest, giving radio-button
					// behaviour, and records the tapped method's type.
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

	/**
	 * Creates a fresh dialog on every call and replaces gDialog, which getPay later inspects to
	 * refresh or close it.
	 */
	private void showDialog(String type, MyCardList cardlist) {
		gDialog = new GrouponDialog(this);
		gDialog.type = type;
		gDialog.tv_allprice.setText("￥" + money);
		gDialog.tvdhnum.setText(cardlist.getUseNum());
		if (type.equals("0")) {
			// 兑换券
			gDialog.settitle("选择兑换券");
			gDialog.setinfo("一个座位只能使用一张兑换券");

			gDialog.sethint("请输入券码");
			gDialog.tvdhnum_left.setText("您还需要");
			gDialog.tvdhnum_right.setText("张兑换券");
		} else if (type.equals("1")) {
			// 立减券
			gDialog.settitle("选择立减券");
			gDialog.setinfo("一个订单只能使用一张立减券");

			gDialog.sethint("请输入券码");
			gDialog.tvdhnum_left.setText("还能使用");
			gDialog.tvdhnum_right.setText("张立减券");

		} else if (type.equals("2")) {
			// 卖品券
			gDialog.settitle("选择卖品券");
			gDialog.setinfo("一个订单只能使用一张卖品券");

			gDialog.sethint("请输入券码");
			gDialog.tvdhnum_left.setText("还能使用");
			gDialog.tvdhnum_right.setText("张卖品券");

		} else if (type.equals("jf")) {
			// 积分
			gDialog.settitle("使用积分");
			gDialog.setinfo("一个订单只能使用一张卖品券");

			gDialog.sethint("请输入券码");
			gDialog.tvdhnum_left.setText("还能使用");
			gDialog.tvdhnum_right.setText("张卖品券");

			// The points dialog is shown here without data or a confirm listener and returns
			// early, so the setup below applies only to types "0", "1" and "2".
			gDialog.show();

			return;

		}
		gDialog.setdata(cardlist.getList());

		gDialog.setButtonListen(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// An empty code only shows a toast. Otherwise the code is posted; the dialog
				// closes for types "1" and "2" but stays open for "0", so one exchange voucher can
				// be entered per seat while getPay updates the remaining count.
				if (gDialog.et_info.getText().toString() == null || gDialog.et_info.getText().toString().equals("")) {
					Toast.makeText(SaleOrderPayActivity.this, "请输入券码", Toast.LENGTH_SHORT).show();
				} else {
					useVolume(gDialog.et_info.getText().toString(), gDialog.type);
					if(!gDialog.type.equals("0"))
					gDialog.dismiss();
				}
			}
		});

		gDialog.show();
	}

	@Override
	public void initViewArr() {
	}

	@Override
	public void initView() {
		// Lets other components trigger a refresh of this screen by sending the SALEORDERPAY
		// broadcast.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 刷新数据
				getPay();
			}
		};
		registerReceiver(receiver, new IntentFilter(URLs.SALEORDERPAY));

		// Requires the starting intent to carry extras with the "order" key; every request on this
		// screen sends this value.
		orderNo = getIntent().getExtras().getString("order");

		tvtitle.setText("卖品支付");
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
		tv_re = (TextView) findViewById(R.id.tv_re);
		tv_newprice = (TextView) findViewById(R.id.tv_newprice);

		bt_pay = (Button) findViewById(R.id.bt_pay);

		rDialog = new RemindDialog(this, R.style.setting_dialog_style);
		finishDialog = new RemindDialog(this, R.style.setting_dialog_style);

	}

	@Override
	public void initViewListener() {
		bt_pay.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// When money is missing or not positive, the order is paid with "account" whatever
				// row is selected. For example, money "0.0" skips the method check.
				if (money == null || Double.parseDouble(money) <= 0) {
					pay_type_string = "account";
					payMoneyByAccount(pay_type_string);
				} else {
					if (pay_type_string.equals("")) {
						Toast.makeText(SaleOrderPayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
					} else {
						payMoneyByAccount(pay_type_string);
					}
				}
			}
		});

		ivback.setOnClickListener(this);

		ll_ye.setOnClickListener(this);
		ll_jf.setOnClickListener(this);

		tv_re.setOnClickListener(this);

	}

	/**
	 * Reads the "pay_result" extra returned by the UnionPay payment screen; request and result
	 * codes are not checked. Only "success" runs PaySuccessful, and any unmatched value still
	 * shows the dialog with an empty message.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			String msg = "";
			/* 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消 */
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = "支付成功！";
				PaySuccessful();
			} else if (str.equalsIgnoreCase("fail")) {

				msg = "支付失败！";
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = "用户取消了支付";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg);
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		// A ticked box means the option is in use, so a tap cancels it, otherwise applies it;
		// either request ends in getPay, which resets the box from the server's isUse.
		switch (v.getId()) {
		case R.id.ivback:
			onback();
			break;
		case R.id.ll_jf:
			if (cb_jf.isChecked()) {
				cancleJF();
				
			} else {
				useJF();
			}
			break;
		case R.id.ll_ye:
			if (cb_ye.isChecked()) {
				cancleYE();
			} else {
				useYE();
			}
			break;
		case R.id.tv_re:
			Intent intent = new Intent(this, RechargeActivity.class);
			intent.putExtra("type", "saleorderpay");
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * 用户使用银联支付
	 */
	protected void payMoneyByYinLian(String payType) {
		pDialog = CustomProgressDialog.createDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("支付中，请稍后");
		pDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("payType", payType);
		params.addQueryStringParameter("orderNo", orderNo);
		params.addQueryStringParameter("orderType", "package");

	}

	/**
	 * 按所选支付方式发起支付
	 */
	private void payMoneyByAccount(String payType) {
		// Shows a non-cancelable progress dialog and uses noDialogPost so only this dialog is
		// shown; each callback dismisses it before anything else.
		pDialog = CustomProgressDialog.createDialog(this);
		pDialog.setCancelable(false);
		pDialog.setMessage("支付中，请稍后");
		pDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("payType", payType);
		map.put("orderid", orderNo);
		XUtilsPost nx = new XUtilsPost();
		nx.setOrder(order);
		nx.noDialogPost(map, "https://api.cinema.example/Api/sale/pay", new CallBackListen() {
			@Override
			public void onSuccess(String data) {

				// 停止pDialog
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
				try {
					// The reply is routed by the type that was sent, not by anything in the
					// response.
					if (pay_type_string.equals("account")) {// 账户支付成功,刷新底单页和底单详情页
						PaySuccessful();
					} else if (pay_type_string.equals("alipay")) {
						JSONObject ob = new JSONObject(data).getJSONObject("alipay");

						// Rounds to at most two decimals with '.' as separator in any locale. For
						// example, totalFee "12.3456" formats to "12.35", is parsed to 12.35, and
						// is passed on as "12.35".
						DecimalFormat df = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.US));
						amountTotal = Double.valueOf(df.format(Double.parseDouble(ob.optString("totalFee"))));
						notifyUrl = ob.optString("notifyUrl");
						// These values go into Keys' static fields, which are shared across the
						// process, before the Alipay call.
						Keys.DEFAULT_PARTNER = ob.optString("PartnerID");
						Keys.DEFAULT_SELLER = ob.optString("SellerID");
						Keys.PRIVATE = ob.optString("PartnerPrivKey");
						Keys.PUBLIC = ob.optString("AlipayPubKey");

						orderId = ob.optString("outTradeNo");
						subject = ob.optString("subject");
						body = ob.optString("body");
						show_url = ob.optString("showUrl");

						PayUtil pu = new PayUtil();
						// mHandler is passed along so that the Alipay result returns to this
						// activity as a Message.
						pu.Alipay(SaleOrderPayActivity.this, mHandler, orderId, subject, body, amountTotal + "", notifyUrl, show_url);
					} else if (pay_type_string.equals("unionpay")) {
						String tn = "";
						if (null != data) {
							try {
								JSONObject ob = new JSONObject(data);
								if (null != ob) {
									tn = ob.optString("tn");
								}
								// If "tn" is missing, an empty string is passed; the outcome comes
								// back through onActivityResult.
								UPPayAssistEx.startPayByJAR(SaleOrderPayActivity.this, PayActivity.class, null, null, tn, mMode);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else if (pay_type_string.equals("weixinpay")) {
						try {
							JSONObject json = new JSONObject(data);
							// The "weixinpay" value is read as a string and parsed again into its
							// own object.
							JSONObject ob = new JSONObject(json.getString("weixinpay"));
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
					} else {
						// Any other payment type is treated as complete as soon as the server
						// answers successfully.
						PaySuccessful();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onStatus(int code, String msg) {
				// A status reply only closes the progress dialog and shows no message.
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 停止pDialog
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		}, this);
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	@Override
	public void onBackPressed() {
		onback();
	}

	/**
	 * Asks for confirmation first; the activity finishes only on "确定". The back key also routes
	 * here.
	 */
	private void onback() {
		rDialog.setTitle("确定取消支付吗？");
		rDialog.setButton1("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				rDialog.dismiss();
			}
		});
		rDialog.setButton2("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				rDialog.dismiss();
				finish();

			}
		});
		rDialog.show();
	}

	/**
	 * Wraps the message's string in a Result and closes the progress dialog. RQF_PAY completes the
	 * order only when the result state equals "9000"; RQF_LOGIN shows the result text as a toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			Result result = new Result((String) msg.obj);
			// 支付请求完成后,停止加载框
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			switch (msg.what) {
			case RQF_PAY:

				// 服务器同步通知 结果为success
				if (result.getResultState() != null && result.getResultState().contentEquals("9000")) {
					// 支付成功后的操作
					PaySuccessful();
				}
				break;
			case RQF_LOGIN:
				Toast.makeText(SaleOrderPayActivity.this, result.getResult(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	
	//支付成功后
	private void PaySuccessful() {
		{
			// Broadcasts the two refresh actions for other screens, then opens
			// SaleTakeTicketActivity with the order number and shows a success toast; this
			// activity itself is not finished here.
			Intent myReceiverIntent = new Intent();
			myReceiverIntent.setAction(URLs.MAINMYRECEIVER);
			sendBroadcast(myReceiverIntent);

			Intent myCardReceiverIntent = new Intent();
			myCardReceiverIntent.setAction(URLs.MAINMYCARDRECEIVER);
			sendBroadcast(myCardReceiverIntent);

			Intent takeTicketIntent = new Intent();

			takeTicketIntent.putExtra("order", orderNo);
			takeTicketIntent.putExtra("placeNo", placeNo);
			takeTicketIntent.setClass(this, SaleTakeTicketActivity.class);
			startActivity(takeTicketIntent);

			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		// receiver is registered in initView on every creation, so it is unregistered without a
		// check; re exists only if a WeChat payment was started.
		if (rDialog != null) {
			rDialog.dismiss();
		}
		unregisterReceiver(receiver);
		if (re != null) {
			unregisterReceiver(re);
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Statistics pause and resume calls are paired with the matching lifecycle callbacks.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/** 使用积分 **/

	private void useJF() {
		// Each of the four balance and points toggles posts orderId and type "goods" to its own
		// endpoint and refreshes on success. Failures are ignored, so the screen keeps its
		// previous state.
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/useIntegral", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {
				getPay();
			}
		}, this);
	}

	/** 取消使用积分 **/

	private void cancleJF() {
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/cancelIntegral", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {

				getPay();
			}
		}, this);
	}

	/** 使用余额 **/

	private void useYE() {
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/useAccount", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {
				getPay();
			}
		}, this);
	}

	/** 取消使用余额 **/

	private void cancleYE() {
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/cancelAccount", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {
				getPay();
			}
		}, this);
	}

	/** 使用券 **/

	public void useVolume(String volumeNum, String type) {
		// Posts the entered code to the voucher endpoint; on success getPay reloads the totals and
		// updates an open exchange-voucher dialog.
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");

		
		// voucherNum 券码
		map.put("voucherNum", volumeNum);
		
		
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/useVoucher", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {
				getPay();
			}
		}, this);
	}

	/** 取消使用券 **/

	public void cancelVolume(String volumeNum, String type) {
		// Uses the same request shape as useVolume against the cancel endpoint, followed by the
		// same getPay refresh.
		Map<String, String> map = new HashMap<String, String>();
		// orderId 订单id
		map.put("orderId", orderNo);
		// type 购买类型
		map.put("type", "goods");

	
		
		// voucherNum 券码
		map.put("voucherNum", volumeNum);
		
		new XUtilsPost().post(map, "https://api.cinema.example/Api/user/cancelVoucher", new CallBackListen() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStatus(int code, String msg) {

			}

			@Override
			public void onSuccess(String data) {
getPay();
			}
		}, this);
	}

}
