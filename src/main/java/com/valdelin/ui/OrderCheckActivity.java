/*
 * Shows a confirmation screen for a cinema ticket order and locks the chosen seats on the server.
 * Seat list, showing plan, movie, date, seat total and district come from the launching intent,
 * while the cinema name and stored mobile number come from AppConfig. onCreate must call initView
 * before initViewArr and initViewListener, because both of them use the views it looks up. On
 * confirm, the phone number is checked and the seats are sent to the seat-lock endpoint. The
 * returned order id is handed to OrderPayActivity, and this screen closes.
 */
package com.valdelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.bean.MyCard;
import com.valdelin.bean.MyPay;
import com.valdelin.bean.Seat;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.MyOnClickListener;
import com.valdelin.widget.RemindDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCheckActivity extends Activity implements OnClickListener,
		ActivityInit {

	private Button btn_sure_check;
	private ScrollView sv_top;
	public ImageView ivback;
	public TextView tvbarright, tvtitle;
	private TextView tvmovie, tvqu, tvcinema, tvroom, tvseat, tvdate, tvprice,
			tvpack, tvtype;// 电影 地区 日期
	private EditText etphoneno;

	private List<MyCard> list_card = new ArrayList<MyCard>();// 卡信息
	private List<MyPay> list_pay = new ArrayList<MyPay>();// 支付信息

	/**
	 * Showing plan from the intent extra "plan"; it supplies copy type, hall name, date/time
	 * override and featureAppNo for the lock request.
	 */
	private LatelyFilm plan;
	private String copyType;
	private String hallName;
	private String cinema;
	private String moviename, date, time;
	private StringBuffer seatnum;
	private List<Seat> seatlist;
	private Map<String, String> mapmoney;
	/**
	 * seatprice comes from the "total" extra; total is only set by CheckTotal.
	 */
	private double seatprice, foodprice, total;
	private String image;

	/**
	 * Order id from the seat-lock response, forwarded to the payment screen under the key
	 * "orderNo".
	 */
	private String orderNo;

	private String movieAmountTotal, createdDatetime;// 场次总额 创建的时间

	public List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.checkorder);
		initView();
		initViewArr();
		initViewListener();

		// The reminder dialog is shown every time the activity is created, after the views are
		// filled in.
		RemindDialog rd = new RemindDialog(this);
		rd.setTitle("温馨提示");
		rd.setContent("请仔细核对购票信息，支付成功后不支持退换票");
		rd.setSingelButton("确定");
		rd.show();

	}

	@Override
	public void initView() {
		btn_sure_check = (Button) findViewById(R.id.btn_sure_check);
		sv_top = (ScrollView) findViewById(R.id.sv_top);
		tvcinema = (TextView) findViewById(R.id.tvcinema);
		tvmovie = (TextView) findViewById(R.id.tvmovie);
		tvpack = (TextView) findViewById(R.id.tvpack);
		tvdate = (TextView) findViewById(R.id.tvdate);
		tvtype = (TextView) findViewById(R.id.tvtype);
		tvseat = (TextView) findViewById(R.id.tvseat);
		tvprice = (TextView) findViewById(R.id.tvprice);
		tvroom = (TextView) findViewById(R.id.tvroom);
		tvqu = (TextView) findViewById(R.id.tvqu);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright = (TextView) findViewById(R.id.tvright);
		ivback = (ImageView) findViewById(R.id.ivback);
		etphoneno = (EditText) findViewById(R.id.et_phoneno);
		etphoneno.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Waits 200 ms after the field gains focus, then scrolls the form to its
					// bottom so the phone field ends up in view.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sv_top.fullScroll(ScrollView.FOCUS_DOWN);
							System.out.println("OnFocusChangeListener");
						}
					}, 200);
				}
			}
		});
		// Repeats the delayed scroll on click, because tapping a field that already has focus
		// fires no focus change.
		etphoneno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sv_top.fullScroll(ScrollView.FOCUS_DOWN);
						System.out.println("OnClickListener");
					}
				}, 200);
			}
		});
		ivback.setOnClickListener(this);
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("确认订单");

		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.alpha_tobottom);
		anim.setFillAfter(true);
		sv_top.setAnimation(anim);
		anim.start();

		// Unchecked casts of serializable extras. seatlist must be present, because its size() is
		// used below. plan must also be present, or the next lines throw a NullPointerException.
		seatlist = (List<Seat>) this.getIntent().getSerializableExtra(
				"seatlist");
		mapmoney = (Map<String, String>) this.getIntent().getSerializableExtra(
				"mapmoney");

		plan = (LatelyFilm) this.getIntent().getSerializableExtra("plan");

		copyType = plan.getCopyType();

		hallName = plan.getHallName();
		// 影院
		cinema = AppConfig.getAppConfig(this).getBuyCinema().getCinemaName();

		moviename = this.getIntent().getStringExtra("movie");
		date = this.getIntent().getStringExtra("date");
		// Falls back to 0 when the extra is missing, so the label then reads ￥0.0.
		seatprice = this.getIntent().getDoubleExtra("total", 0);// 座位总价
		image = this.getIntent().getStringExtra("image");
		tvqu.setText(this.getIntent().getStringExtra("qu"));
		tvcinema.setText(cinema);

		// The plan's own date and time override the intent's date. Time comes from getD, else
		// getStart. If neither is set, time stays null and the label ends with the text "null".
		if (plan.getM() != null)
			date = plan.getM();
		if (plan.getD() != null)
			time = plan.getD();
		else if (plan.getStart() != null)
			time = plan.getStart();

		tvdate.setText(date + "   " + time);
		tvmovie.setText(moviename);
		tvroom.setText(hallName);
		tvtype.setText(copyType);

		// Builds the display label, for example a seat at row 5, column 8 becomes "5排8座" followed
		// by three spaces, repeated for each seat.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < seatlist.size(); i++) {
			sb.append(seatlist.get(i).getSeatRow() + "排"
					+ seatlist.get(i).getSeatCol() + "座" + "   ");
		}

		tvprice.setText("￥" + seatprice);
		tvseat.setText(sb.toString());

		String phone = AppConfig.getAppConfig(this).getUserinfo().getMobile();
		// The stored mobile counts as missing when it is null, the literal text "null" or empty;
		// only then is the field left blank.
		if (phone != null && !phone.contentEquals("null") && !phone.equals("")) {
			etphoneno.setText(phone);
		}
	}

	@Override
	public void initViewListener() {
		// MyOnClickListener routes the click to onNoDoubleClick.
		btn_sure_check.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				// Validation checks only emptiness and an exact length of 11 characters; any other
				// length shows the format toast and sends nothing.
				if (etphoneno.getText().toString().contentEquals("")) {
					UIHelper.ToastMessage(OrderCheckActivity.this, "请输入手机号码");
					return;
				} else if (etphoneno.getText().toString().length() == 11) {
					// Builds the "datas" value as seatNo.row排col座 per seat, joined by commas with
					// none after the last. For example, two seats at row 3, columns 4 and 5, give
					// "<no>.3排4座,<no>.3排5座".
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < seatlist.size(); i++) {
						if (i == seatlist.size() - 1)
							sb.append(seatlist.get(i).getSeatNo() + "."
									+ seatlist.get(i).getSeatRow() + "排"
									+ seatlist.get(i).getSeatCol() + "座");
						else
							sb.append(seatlist.get(i).getSeatNo() + "."
									+ seatlist.get(i).getSeatRow() + "排"
									+ seatlist.get(i).getSeatCol() + "座" + ",");
					}
					Map<String, String> map = new HashMap<String, String>();
					map.put("datas", sb.toString());
					map.put("mobile", etphoneno.getText().toString());
					// The number is stored in AppConfig before the request is sent, so it is kept
					// even if the lock fails.
					AppConfig.getAppConfig(OrderCheckActivity.this).setPhone(
							etphoneno.getText().toString());
					map.put("featureAppNo", plan.getFeatureAppNo());
					XUtilsPost nx = new XUtilsPost();
					nx.post(map, "https://api.movieapp.example/Api/user/seatLock",
							new CallBackListen() {

								@Override
								public void onStatus(int status, String msg) {

								}

								@Override
								public void onSuccess(String data) {
									JSONObject obj;
									try {
										obj = new JSONObject(data);
										// optString yields an empty string when "orderid" is
										// absent, and the payment screen is still opened with it.
										orderNo = obj.optString("orderid");
										Intent it = new Intent(
												OrderCheckActivity.this,
												OrderPayActivity.class);
										Bundle b = new Bundle();
										b.putString("orderNo", orderNo);

										it.putExtras(b);
										startActivity(it);// 进入支付页面
										// Closing this screen means going back from payment does
										// not return to the confirmation.
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onFailure(HttpException error,
										String msg) {

								}
							}, OrderCheckActivity.this);
				} else {
					UIHelper.ToastMessage(OrderCheckActivity.this, "手机号格式不正确");
					return;

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {

		case R.id.ivback:
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Adds seatprice and foodprice into total and overwrites the price label that initViewArr set
	 * from seatprice alone.
	 */
	private void CheckTotal() {

		total = seatprice + foodprice;

		tvprice.setText("￥" + total);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume below so the statistics service can time how long this
		// page is shown.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
