/*
 * Waits for a ticket order to be issued, then shows how to collect it, along with cinema goods the
 * user can buy. A background thread posts to a main-thread Handler every 5 seconds, and each post
 * calls getData, which asks the server for the order status. Polling stops through the shared
 * ishave flag, once a non-zero status arrives or the activity is destroyed. Status 3 fills the
 * pickup details and QR image and loads a banner and the goods list. Goods rows keep the running
 * total through text watchers, and the buy button passes the chosen packages and that total
 * onward.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.Banner;
import com.valdelin.bean.FoodPackage;
import com.valdelin.bean.Seat;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.valdelin.widget.MyOnClickListener;
import com.valdelin.widget.RemindDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeTicketActivity extends BaseTitleActivity implements ActivityInit {

	private TextView tv_code, tv_order_no, tv_phone, tv_state,
			tv_state_no, tv_state_text, tv_allprice;
	private ImageView iv_code;
	public String orderId;
	private LinearLayout ll_code, ll_wait, lv_sellshop, ll_buy, ll_state;
	private List<Seat> seatlist;
	private RemindDialog rd;
	private View v_buy;
	private Button bt_buy;
	/**
	 * Set true once a non-zero order status arrives, or in onDestroy; the polling loop checks it
	 * before each post, so polling ends at the next 5-second step.
	 */
	private boolean ishave;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private BitmapManager bm = new BitmapManager();
	/**
	 * Running total of price times quantity over all goods rows, kept to two decimals by
	 * MyTextWatcher.
	 */
	private double money = 0.0;
	/**
	 * Goods returned by the server. Each row's watcher writes its quantity back into this list,
	 * and the buy button reads it.
	 */
	private List<FoodPackage> list_fp = new ArrayList<FoodPackage>();
	private List<FoodPackage> list_buy = new ArrayList<FoodPackage>();
	RemindDialog rm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taketicket);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		// The first poll is handled by h on the main thread, which cannot run until onCreate
		// returns, so loadDialog is already set when getData may dismiss it.
		mythread.start();
		loadDialog = CustomProgressDialog.createDialog(this);
		loadDialog.show();
	}

	/**
	 * Fetches type-2 banners for the stored cinema and shows the first in a dialog when at least
	 * one comes back; failure and status callbacks do nothing.
	 */
	public void getWindowData() {
		XUtilsPost nx = new XUtilsPost();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "2");
		map.put("cinemaCode", AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode());
		nx.post(map, "https://api.cinema.example/Api/home/getBanner", new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				if (data != null) {
					JSONTool jsonTool = JSONTool.getInstance();
					List<Banner> wbanner = jsonTool.parseResultJsonArray(data,
							new TypeToken<List<Banner>>() {
							}.getType());
					if (wbanner.size() > 0) {
						rm = new RemindDialog(TakeTicketActivity.this);
						rm.setimage(wbanner.get(0));
						rm.show();
					}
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

	// polls the order status every 5 seconds, at most 120 times
	Thread mythread = new Thread() {
		@Override
		public void run() {
			// 休眠5秒
			try {
				// At most 120 posts, 5 seconds apart, so polling lasts about 10 minutes. Sleeping
				// after each post means the first query goes out immediately.
				while (!ishave && count < 120) {
					h.sendMessage(new Message());
					count++;
					sleep(5000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	private int count;

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper, and getData runs where views may be touched.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getData();
		}
	};
	private CustomProgressDialog loadDialog;
	private JSONObject json;

	private void getData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orderid", orderId);
		new XUtilsPost().noDialogAndTimeoutPost(map,
				"https://api.cinema.example/Api/user/getOrderStatus",
				new CallBackListen() {

					@Override
					public void onSuccess(String data) {

						if (data != null) {
							JSONObject json;
							try {
								json = new JSONObject(data);

								// Status "0" changes nothing, so the next poll asks again. Any
								// other value ends polling and closes the progress dialog.
								if (json.getString("status") != null) {
									if (!json.getString("status").equals("0")) {
										ishave = true;
										if (loadDialog != null) {
											loadDialog.dismiss();
										}
										// Status 3 swaps the waiting panel for the pickup panel
										// and starts two more requests: the banner dialog and the
										// goods list, which updateView turns into rows.
										if (json.getString("status").equals("3")) {
											// 取票流程
											tv_code.setText(json
													.getString("printNo") + "");
											tv_phone.setText(json
													.getString("mobile") + "");
											tv_order_no.setText(json
													.getString("orderCode")
													+ "");

											ll_code.setVisibility(View.VISIBLE);
											ll_wait.setVisibility(View.GONE);
											bm.loadBitmap(json
													.getString("qrcode"),
													iv_code);

											getWindowData();

											Map<String, String> map = new HashMap<String, String>();
											map.put("cinemaCode", AppConfig.getAppConfig(
													TakeTicketActivity.this)
													.getBuyCinema()
													.getCinemaCode());
											new XUtilsPost().post(map, "https://api.cinema.example/Api/home/cinemaGoods", new CallBackListen() {
														@Override
														public void onSuccess(String data) {
															if (data != null) {
																JSONTool instance = JSONTool
																		.getInstance();
																list_fp = instance
																		.parseResultJsonArray(
																				data,
																				new TypeToken<List<FoodPackage>>() {
																				}.getType());
																updateView();
															}
														}

														@Override
														public void onStatus(
																int status,
																String msg) {

														}

														@Override
														public void onFailure(
																HttpException error,
																String msg) {

														}
													}, TakeTicketActivity.this);
										} else {
											// For any other non-zero status, the server's statustr
											// text is shown in both state views and the purchase
											// area is hidden.
											tv_state.setText(json
													.getString("statustr"));
											tv_state_text.setText(json
													.getString("statustr"));
											tv_state_no.setVisibility(View.GONE);
											v_buy.setVisibility(View.GONE);
											ll_buy.setVisibility(View.GONE);
											ll_state.setVisibility(View.VISIBLE);
										}
										
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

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

	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("出票");
		ivback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onback();
			}
		});
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_state_no = (TextView) findViewById(R.id.tv_state_no);
		tv_state_text = (TextView) findViewById(R.id.tv_state_text);
		bt_buy = (Button) findViewById(R.id.bt_buy);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		lv_sellshop = (LinearLayout) findViewById(R.id.lv_sellshop);
		tv_code = (TextView) findViewById(R.id.tv_code);
		iv_code = (ImageView) findViewById(R.id.iv_code);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
		ll_buy = (LinearLayout) findViewById(R.id.ll_buy);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		v_buy = findViewById(R.id.v_buy);

	}

	@Override
	public void initViewArr() {
		// Order id from the launching intent's "order" extra, sent as orderid on every poll.
		orderId = getIntent().getStringExtra("order");
	}

	@Override
	public void initViewListener() {
		ivback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onback();
			}
		});
		bt_buy.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				// Rebuilds the selection on each tap from the quantities the watchers stored,
				// keeping only packages with a non-zero number; nothing starts when none are
				// chosen. Example: quantities 0, 2 and 1 give a list of the last two, passed along
				// with the current money total.
				list_buy = new ArrayList<FoodPackage>();
				for (FoodPackage fp : list_fp) {
					if (fp.getNumber() != 0) {
						list_buy.add(fp);
					}
				}
				if (list_buy != null && list_buy.size() > 0) {
					Intent intent = new Intent(TakeTicketActivity.this,
							SaleShowCheckActivity.class);
					intent.putExtra("money", money);
					intent.putExtra("list", (Serializable) list_buy);
					startActivity(intent);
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

	@Override
	protected void onDestroy() {
		// Stops the polling loop at its next check, so no further status requests start after the
		// screen is gone.
		ishave = true;
		super.onDestroy();
	}

	// 拦截返回键
	public void onBackPressed() {
		onback();
	}

	/**
	 * Returns to NewMainActivity with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the task,
	 * the activities above it, this one included, are finished.
	 */
	private void onback() {
		Intent it = new Intent(TakeTicketActivity.this, NewMainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(it);
	}

	/**
	 * Per-row holder set as the tag of the quantity field and both buttons, so listeners can find
	 * the row's package and its index id in list_fp.
	 */
	public static class ViewHolder {
		public Button bt_jia, bt_jian;
		public ImageView iv_icon;
		public EditText et_num;
		public TextView tv_price_new, tv_price_old, tv_name;
		public FoodPackage foodPackage;
		public int id;
	}

	private void updateView() {

		// Appends one inflated row per package to lv_sellshop. Rows are only ever added, so each
		// call adds to what is already there.
		for (int i = 0; i < list_fp.size(); i++) {
			ViewHolder vh = new ViewHolder();
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.shop_sale_item, null);
			vh.bt_jian = (Button) convertView.findViewById(R.id.bt_jian);
			vh.bt_jia = (Button) convertView.findViewById(R.id.bt_jia);
			vh.et_num = (EditText) convertView.findViewById(R.id.et_num);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_price_old = (TextView) convertView
					.findViewById(R.id.tv_price_old);
			vh.tv_price_new = (TextView) convertView
					.findViewById(R.id.tv_price_now);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);

			vh.et_num.setTag(vh);
			MyTextWatcher mtw = new MyTextWatcher();
			mtw.view = vh.et_num;
			// The watcher is attached before the quantity is set, so every later setText updates
			// the total, including those from the plus and minus buttons.
			vh.et_num.addTextChangedListener(mtw);

			FoodPackage foodPackage = list_fp.get(i);
			vh.foodPackage = foodPackage;
			vh.id = i;
			vh.tv_name.setText(foodPackage.getName());
			vh.tv_price_old.setText("￥" + foodPackage.getOldPrice());
			vh.tv_price_old.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			vh.tv_price_new.setText("￥" + foodPackage.getPrice());
			bm.loadBitmap(foodPackage.getImage(), vh.iv_icon);
			vh.bt_jia.setTag(vh);
			vh.bt_jian.setTag(vh);
			vh.bt_jia.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					EditText et = vh.et_num;
					String num = vh.et_num.getText().toString();
					// An empty field becomes 1, otherwise the number goes up by one; text that
					// does not parse as an int is left unchanged.
					if (num == null || num.equals("")) {
						et.setText("1");
					} else {
						try {
							int i = Integer.parseInt(num);
							i++;
							et.setText(i + "");
						} catch (Exception e) {
						}
					}

				}
			});
			vh.bt_jian.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					EditText et = vh.et_num;
					String num = vh.et_num.getText().toString();
					// An empty field becomes 0, and values stop at 0 instead of going negative;
					// for example 1 becomes 0, and 0 stays 0 but is written again.
					if (num == null || num.equals("")) {
						et.setText("0");
					} else {
						try {
							int i = Integer.parseInt(num);
							if (i >= 1) {
								i--;
							}
							et.setText(i + "");
						} catch (Exception e) {
						}
					}
				}
			});
			lv_sellshop.addView(convertView);
		}
	}

	// removes the old quantity from the total before the edit and adds the new one after it
	class MyTextWatcher implements TextWatcher {
		/**
		 * The EditText this watcher belongs to; its tag holds the row's ViewHolder.
		 */
		public View view;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Parses the old text, treating empty as 0, and removes that quantity's cost from
			// money before the edit; afterTextChanged adds the new quantity's cost back. Example:
			// at price 12.5, with text going from 2 to 3, a total of 25.0 drops to 0.0 here and
			// then becomes 37.5.
			int i = s.toString().equals("") ? 0 : Integer.parseInt(s
					.toString());
			FoodPackage fp = ((ViewHolder) view.getTag()).foodPackage;
			fp.setNumber(i);

			list_fp.set(((ViewHolder) view.getTag()).id, fp);
			// Rounding to hundredths after each step keeps floating-point error from building up
			// in the shown total.
			money = Math.round((money - fp.getPrice() * i) * 100) / 100.0;
			tv_allprice.setText("￥" + money);
			// The buy button is enabled, with the blue background, only while the total is
			// non-zero.
			if (money != 0.0) {
				bt_buy.setEnabled(true);
				bt_buy.setBackgroundResource(R.drawable.bk_round_blue_all3);
			} else {
				bt_buy.setEnabled(false);
				bt_buy.setBackgroundResource(R.drawable.bk_round_gray_all);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int i = s.toString().equals("") ? 0 : Integer.parseInt(s
					.toString());
			FoodPackage fp = ((ViewHolder) view.getTag()).foodPackage;
			// Stores the new quantity on the shared package object, which the buy button later
			// filters on.
			fp.setNumber(i);
			list_fp.set(((ViewHolder) view.getTag()).id, fp);
			money = Math.round((money + fp.getPrice() * i) * 100) / 100.0;
			tv_allprice.setText("￥" + money);
			if (money != 0.0) {
				bt_buy.setEnabled(true);
				bt_buy.setBackgroundResource(R.drawable.bk_round_blue_all3);
			} else {
				bt_buy.setEnabled(false);
				bt_buy.setBackgroundResource(R.drawable.bk_round_gray_all);
			}
		}
	}
}
