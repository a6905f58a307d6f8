/*
 * Lets the user pick up to four seats for one cinema showing, then passes the selection to the
 * order check screen. onCreate finds the views and then calls startGetDate, which posts the
 * showing id and parses the reply into the seat grid (seatlist), the hall section prices
 * (mapmoney), the current plan and the other showings (planlist). It then calls UpdateTop for the
 * header and updachoose for the total. SeatView callbacks add seats to and remove seats from
 * chooselist, which updachoose mirrors on four seat buttons; tapping one of those buttons frees
 * that seat and its group partner. checkOrder runs alongside and offers to cancel or pay an unpaid
 * order.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.bean.Seat;
import com.valdelin.common.JSONTool;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.contrl.OnSeatClickListener;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.MoviePlanDialog;
import com.valdelin.widget.MyOnClickListener;
import com.valdelin.widget.RemindBottomDialog;
import com.valdelin.widget.RemindDialog;
import com.valdelin.widget.SeatThumView;
import com.valdelin.widget.SeatView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选座购票界面
 */
public class SeatChooseActivity extends BaseTitleActivity implements
		ActivityInit, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Grid drawing view; startGetDate hands it the parsed rows, the thumbnail view and the row
	 * array once data arrives.
	 */
	private SeatView mSSView;
	private SeatThumView mSSThumView;

	/**
	 * ROW and EACH_ROW_COUNT start at 15 but are replaced by the grid size after each successful
	 * load.
	 */
	private int ROW = 15;

	private int EACH_ROW_COUNT = 15;
	/**
	 * Seat grid as rows of seats; onClick indexes it by graph row minus one, then graph column
	 * minus one.
	 */
	private List<List<Seat>> seatlist = new ArrayList<List<Seat>>();

	/**
	 * 选中的座位
	 */
	public List<Seat> chooselist = new ArrayList<Seat>();

	private Button btsubmit;
	private TextView tvinfo, tvroom, tv_name, tvchange, tv_type;
	/**
	 * Shows the section name of the first chosen seat.
	 */
	public TextView tv_qu;// 座位区域

	private String date, time, week;
	/**
	 * Written only by updachoose and sent as the "total" extra by checkTotal.
	 */
	private double total;// 总价
	private String orderId;
	/**
	 * 各区域价格
	 */
	private Map<String, String> mapmoney = new HashMap<String, String>();

	// 座位按钮
	private List<Button> btlist = new ArrayList<Button>();

	/**
	 * Row array from the seat reply, passed unchanged into mSSView.init.
	 */
	private JSONArray arrrow;

	private LatelyFilm plan;

	private RemindBottomDialog rDialog;
	private RemindDialog remindDialog;// 提示框
	/**
	 * Section name sent as the "qu" extra; empty whenever no seat is chosen.
	 */
	private String qu = "";

	private MoviePlanDialog planDialog;
	private List<LatelyFilm> planlist = new ArrayList<LatelyFilm>();
	/**
	 * Index in planlist of the showing on screen.
	 */
	public int position;

	/**
	 * init must run before startGetDate, because startGetDate resets the selection count through
	 * mSSView.gs. The "id" extra is the showing's featureAppNo.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		setContentView(R.layout.seatchoosetest);
		initBar();
		init();
		initView();
		initViewArr();
		initViewListener();
		startGetDate(getIntent().getStringExtra("id"));
		checkOrder();

	}

	/**
	 * Runs on every start, so returning from LoginActivity re-enables the submit button; a login
	 * type of -1 means not logged in.
	 */
	@Override
	protected void onStart() {
		if (AppConfig.getAppConfig(this).getLoginType() != -1) {
			btsubmit.setEnabled(true);
			btsubmit.setBackgroundResource(R.drawable.bk_round_blue_all3);
		} else {
			btsubmit.setEnabled(false);
			btsubmit.setBackgroundResource(R.drawable.bk_round_gray_all);
		}
		super.onStart();
	}

	private void init() {
		mSSView = (SeatView) findViewById(R.id.seatview);
		mSSThumView = (SeatThumView) findViewById(R.id.smallview);

		mSSView.setXOffset(20);
		mSSView.sca = this;

		mSSView.setOnSeatClickListener(new OnSeatClickListener() {

			// Appends the seat. The section shown comes from the first chosen seat, so adding
			// seats from another section leaves it unchanged.
			@Override
			public boolean choose(Seat s) {
				chooselist.add(s);
				qu = chooselist.get(0).getSectionName();
				tv_qu.setText(chooselist.get(0).getSectionName());
				updachoose();
				return false;
			}

			@Override
			public boolean cancle(Seat s) {
				chooselist.remove(s);
				if (chooselist.size() == 0) {
					qu = "";
					tv_qu.setText("");
				}
				updachoose();
				return false;
			}

			@Override
			public void max() {
				StringBuilder desc = new StringBuilder();
				desc.append("最多只能选择四个座位");
				Toast.makeText(SeatChooseActivity.this, desc.toString(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void Login() {
				StringBuilder desc = new StringBuilder();
				desc.append("请先登录");
				UIHelper.ToastMessage(SeatChooseActivity.this, desc.toString());
				Intent it = new Intent(SeatChooseActivity.this,
						LoginActivity.class);
				startActivityForResult(it, 1);
			}

			@Override
			public void toast(String desc) {
				if (remindDialog == null) {
					remindDialog = new RemindDialog(SeatChooseActivity.this,
							R.style.setting_dialog_style);
				}
				remindDialog.setTitle(desc);
				remindDialog.setSingelButton("知道了");
				remindDialog.show();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 999 is the login started from the submit button; prices are recomputed because logging
		// in can change the member group used in updachoose.
		if (requestCode == 999 && resultCode == 1) {
			updachoose();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initView() {
		rDialog = new RemindBottomDialog(this);
		tvtitle.setText("选座购票");
		tvbarright.setVisibility(View.GONE);
		btsubmit = (Button) findViewById(R.id.btsubmit);
		btlist.add((Button) findViewById(R.id.bt1));
		btlist.add((Button) findViewById(R.id.bt2));
		btlist.add((Button) findViewById(R.id.bt3));
		btlist.add((Button) findViewById(R.id.bt4));
		tvinfo = (TextView) findViewById(R.id.tvinfo);
		tvroom = (TextView) findViewById(R.id.tvroom);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tvchange = (TextView) findViewById(R.id.tvchange);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_qu = (TextView) findViewById(R.id.tv_qu);
	}

	@SuppressWarnings("deprecation")
	private void updachoose() {
		AppConfig ac = AppConfig.getAppConfig(this);
		double buymoney = 0;
		double seatmoney = 0;
		try {
			if (ac.getUserinfo() != null
					&& ac.getUserinfo().getMemberGroupId() != null) {
				seatmoney = Double.parseDouble(plan.getPriceConfig().get(
						ac.getUserinfo().getMemberGroupId()));
			} else {
				seatmoney = Double.parseDouble(plan.getPriceConfig().get(
						ac.getDefaultLevel()));
			}
		} catch (Exception e) {
		}
		// Four fixed slots. Filled slots carry the Seat as tag and this activity as click
		// listener, so onClick can free them. Empty slots lose the listener.
		for (int i = 0; i < 4; i++) {
			if (i < chooselist.size()) {
				Seat s = chooselist.get(i);
				btlist.get(i).setText(
						new StringBuilder().append(s.getSeatRow()).append("排")
								.append(s.getSeatCol()).append("座").toString());
				btlist.get(i).setTextColor(
						getResources().getColor(R.color.zblue));
				btlist.get(i).setBackgroundResource(R.drawable.bt_seat_choose);
				btlist.get(i).setTag(s);
				btlist.get(i).setOnClickListener(this);
				double money = 0;
				try {
					if(mapmoney!=null){
						money = Double.parseDouble(mapmoney.get(chooselist
								.get(i).getSectionId()));
					}else{
						money=0;
					}
				} catch (Exception e) {
				}

				buymoney = buymoney + plan.getServicePrice() + seatmoney
						+ money;
				System.out.println(new StringBuilder()
						.append(plan.getServicePrice()).append("=====")
						.append(money).append("=====").append(seatmoney)
						.toString());
			} else {
				btlist.get(i).setText("待选座位");
				btlist.get(i).setBackgroundResource(
						R.drawable.bt_seat_unchoose);
				btlist.get(i).setTextColor(
						getResources().getColor(R.color.text_9));
				btlist.get(i).setOnClickListener(null);

			}
		}
		// One decimal place, e.g. 74 becomes "74.0".
		DecimalFormat df2 = new DecimalFormat("##0.0");
		this.total = buymoney;
		btsubmit.setText("确定 ￥" + df2.format(total));

	}

	@Override
	public void initViewArr() {
		tvbarright.setText("更换场次");
		if (AppConfig.getAppConfig(this).getLoginType() != -1) {
			btsubmit.setBackgroundResource(R.drawable.bk_round_blue_all3);
		} else {
			btsubmit.setBackgroundResource(R.drawable.bk_round_gray_all);
		}
	}

	@SuppressWarnings("deprecation")
	private void UpdateTop() {
		String shortname = "";
		// The cinema short name comes from the last buy cinema whose code matches the plan; it
		// stays empty if none matches.
		for (Cinema c : AppConfig.getAppConfig(this).getBuyCinemas()) {
			if (c.getCinemaCode().equals(plan.getCinemaCode())) {
				shortname = c.getShortName();
			}
		}
		// An isClose of "1" sets the view flag to false; any other value or null sets it to true.
		if (plan.getIsClose() != null && plan.getIsClose().equals("1")) {
			mSSView.gs.isClose = false;
		} else {
			mSSView.gs.isClose = true;
		}
		tvroom.setText(new StringBuilder().append(shortname).append(" ")
				.append(plan.getHallName()).toString());

		tv_name.setText(plan.getFilmName());
		tv_type.setText(plan.getCopyType());

		// Date and week keep their previous values when the plan lacks them. Time prefers getD and
		// falls back to getStart.
		if (plan.getM() != null) {
			date = plan.getM();
		}
		if (plan.getWeek() != null) {
			week = plan.getWeek();
		}
		if (plan.getD() != null) {
			time = plan.getD();
		} else if (plan.getStart() != null) {
			time = plan.getStart();
		}
		
		tvinfo.setText(new StringBuilder().append(date).append("   ")
				.append(time).toString());

		
		
		rDialog.tv_moviename.setText(plan.getFilmName());
		rDialog.setInfo(new StringBuilder().append(shortname).append(" : ")
				.append(week).append(date).append("   ").append(time).toString());
		rDialog.show();
	}

	@Override
	public void initViewListener() {
		// Submit: with nothing chosen it only toasts. When logged in it opens the order check.
		// Otherwise it starts login with request code 999, which onActivityResult handles.
		btsubmit.setOnClickListener(new MyOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				System.out.println("点击");
				if (chooselist.size() == 0) {
					UIHelper.ToastMessage(SeatChooseActivity.this, "请选择座位");
				} else {
					if (AppConfig.getAppConfig(SeatChooseActivity.this)
							.getLoginType() != -1) {
						checkTotal();
					} else {
						UIHelper.ToastMessage(SeatChooseActivity.this, "请先登录");
						Intent it = new Intent(SeatChooseActivity.this,
								LoginActivity.class);
						startActivityForResult(it, 999);
					}

				}
			}
		});
		tvchange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.tvchange:
			if (plan == null)
				break;
			if (planDialog == null) {
				planDialog = new MoviePlanDialog(SeatChooseActivity.this,
						R.style.setting_dialog_style);
			}
			// the list is taken again on each opening: a change of showing loads a new one
			planDialog.init(planlist, plan.getM());
			planDialog.lvplan.setOnItemClickListener(this);
			planDialog.show();

			break;
		default:
			Seat s = (Seat) v.getTag();
			chooselist.remove(s);

			// Graph row and column are 1-based strings: "3" and "5" address
			// seatlist.get(2).get(4). The seat goes back to state "0", and the view's chosen count
			// drops by one.
			int grow = Integer.parseInt(s.getGraphRow()) - 1;
			int gcol = Integer.parseInt(s.getGraphCol()) - 1;
			seatlist.get(grow).get(gcol).setSeatState("0");
			int x = mSSView.gs.getNumchose();
			x--;
			mSSView.gs.setNumchose(x);

			// A chosen seat sharing the same non-empty group code is removed as well. Breaking
			// right after remove stops iteration over the list being changed and drops only the
			// first match.
			boolean ql = false;
			for (Seat seat : chooselist) {
				if (seat.getGroupCode() != null
						&& !seat.getGroupCode().equals("")
						&& seat.getGroupCode().equals(s.getGroupCode())) {
					chooselist.remove(seat);
					ql = true;
					break;
				}
			}
			// Every grid seat of that group is reset, chosen or not.
			for (List<Seat> seats : seatlist) {
				for (Seat seat : seats) {
					if (s.getGroupCode() != null
							&& !s.getGroupCode().equals("")
							&& s.getGroupCode().equals(seat.getGroupCode())) {
						seat.setSeatState("0");
					}
				}
			}

			// The count drops a second time only when a partner seat was actually removed.
			if (ql) {
				int y = mSSView.gs.getNumchose();
				y--;
				mSSView.gs.setNumchose(y);
			}

			mSSView.invalidate();
			updachoose();

			break;
		}

	}

	/**
	 * 
	 * 刷新座位
	 */
	public void startGetDate(final String featureAppNo) {
		// The old selection and grid are cleared before the request, so the rebuilt grid never
		// mixes showings.
		tvbarright.setText("更换场次");
		Map<String, String> map = new HashMap<String, String>();
		chooselist.clear();
		mSSView.gs.setNumchose(0);
		 seatlist.clear();
		map.put("featureAppNo", featureAppNo);
		new XUtilsPost().post(map, "https://api.cinema.example/Api/home/seat", new CallBackListen() {

			@Override
			public void onStatus(int status, String msg) {
			}

			@Override
			public void onSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					// Reply fields used: seatinfos.seat (array of row arrays), seatinfos.row,
					// hallprice (section id to price), plan and otherplans.
					JSONObject jsonseat = json.getJSONObject("seatinfos");
					mapmoney = JSONTool.getInstance().parseResultJson(
							json.getString("hallprice"), Map.class);
					JSONArray arr = jsonseat.getJSONArray("seat");
					arrrow = jsonseat.getJSONArray("row");
					for (int i = 0; i < arr.length(); i++) {
						JSONArray jsonRow = arr.getJSONArray(i);
						List<Seat> seatl = new ArrayList<Seat>();
						for (int j = 0; j < jsonRow.length(); j++) {
							Seat s = JSONTool.getInstance().parseResultJson(
									jsonRow.getString(j), Seat.class);
							seatl.add(s);
						}
						seatlist.add(seatl);
					}

					plan = JSONTool.getInstance().parseResultJson(
							json.getString("plan"), LatelyFilm.class);
					AppConfig ac = AppConfig.getAppConfig(SeatChooseActivity.this);
					// If the showing belongs to another cinema than the current buy cinema, the
					// matching cinema from the buy list becomes current.
					if(!plan.getCinemaCode().equals(ac.getBuyCinema().getCinemaCode())){
						for(Cinema c :ac.getBuyCinemas()){
							if(plan.getCinemaCode().equals(c.getCinemaCode())){
								AppConfig.getAppConfig(SeatChooseActivity.this).setBuyCinema(c);
								System.out.println("修改默认影院");
							}
						}
						
					}
					planlist = JSONTool.getInstance().parseResultJsonArray(
							json.getString("otherplans"),
							new TypeToken<List<LatelyFilm>>() {
							}.getType());
					// position ends at the last index whose featureAppNo matches, and keeps its
					// old value when none matches.
					if (planlist != null) {
						for (int x = 0; x < planlist.size(); x++) {
							if (planlist.get(x).getFeatureAppNo()
									.equals(featureAppNo)) {
								position = x;
							}
						}
					}

					UpdateTop();
					updachoose();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sizes come from the data: 10 rows of 12 seats set EACH_ROW_COUNT 12 and ROW 10,
				// with column count taken from the first row.
				if (seatlist != null && seatlist.size() > 0) {
					EACH_ROW_COUNT = seatlist.get(0).size();
					ROW = seatlist.size();
					mSSView.init(EACH_ROW_COUNT, ROW, seatlist, mSSThumView, 4,arrrow);

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		}, this);
	}

	/**
	 * 
	 * 是否有订单 如果有订单弹窗告诉用户
	 */
	private void checkOrder() {
		// Runs only when logged in. A reply of "0" means no open order; any other reply is kept as
		// the order id.
		if (AppConfig.getAppConfig(this).getLoginType() != -1) {
			new XUtilsPost().post(new HashMap<String, String>(),
					"https://api.cinema.example/Api/user/hasOrder",
					new CallBackListen() {

						@Override
						public void onSuccess(String data) {
							if (!data.equals("0")) {
								orderId = data;
								setCheckOrder();
							}
						}

						@Override
						public void onStatus(int status, String msg) {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
						}
					}, this);
		}

	}

	/**
	 * Not cancelable, so the user must pick one of the two buttons.
	 */
	private void setCheckOrder() {
		if (remindDialog == null) {
			remindDialog = new RemindDialog(this);
		}
		remindDialog.setCancelable(false);
		remindDialog.setTitle("您有一笔订单尚未支付");
		remindDialog.setButton1("取消订单", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel request is sent and the dialog closes at once, without waiting for
				// the reply.
				Map<String, String> map = new HashMap<String, String>();
				map.put("orderid", orderId);
				new XUtilsPost().post(map,
						"https://api.cinema.example/Api/user/cancelOrder",
						new CallBackListen() {

							@Override
							public void onSuccess(String data) {
							}

							@Override
							public void onStatus(int status, String msg) {

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}
						}, SeatChooseActivity.this);
				remindDialog.dismiss();
			}
		});
		remindDialog.setButton2("继续支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens payment for the unpaid order, passing it under the "orderNo" key.
				Intent it = new Intent(SeatChooseActivity.this,
						OrderPayActivity.class);
				Bundle b = new Bundle();
				b.putString("orderNo", orderId);
				it.putExtras(b);
				startActivity(it);
				remindDialog.dismiss();
			}
		});
		remindDialog.show();
	}

	// 更换场次
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
		plan = planlist.get(p);
		position = p;
		UpdateTop();
		startGetDate(plan.getFeatureAppNo());
		planDialog.cancel();
	}

	@Override
	protected void onDestroy() {
		mSSView.isContinu = false;
		mSSView.freeRecycle();
		super.onDestroy();
	}

	private void checkTotal() {
		// Sends the chosen seats, the plan, the total, the date and time, the section name and the
		// section price map to OrderCheckActivity.
		Intent it = new Intent(this, OrderCheckActivity.class);
		it.putExtra("seatlist", (Serializable) chooselist);
		it.putExtra("plan", plan);
		it.putExtra("movie", plan.getFilmName());
		it.putExtra("total", total);
		it.putExtra("date", date);
		it.putExtra("time", time);
		it.putExtra("qu", qu);
		it.putExtra("mapmoney", (Serializable) mapmoney);
		startActivity(it);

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
