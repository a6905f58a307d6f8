/*
 * Lets the user pick a cinema and bind a member card to the account with its card number and
 * password. onCreate looks up the views and sets the texts, then calls Upspinner, which fills the
 * cinema list from the cached config and fetches the list from the server when the cache is empty.
 * Tapping the shop row shows or hides the list, and picking an item sets the shown name and
 * cinemaId. The bind button checks the inputs and opens a confirmation dialog. Only its confirm
 * button posts the bind request; on success the screen broadcasts a refresh, opens
 * BindNoCardActivity and closes itself.
 */
package com.valdelin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.JSONTool;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindCardActivity extends BaseTitleActivity implements ActivityInit {
	private EditText et_code, et_card;
	private Button btbind, btcode;
	private RemindDialog rd;
	private LinearLayout ll_shop, ll_shop1;
	private RelativeLayout rl_shop;
	private TextView tv_shop, tv_info;
	/**
	 * Starts as the empty string, which the bind button treats as "no cinema chosen"; only a tap
	 * on an item in the cinema list sets it.
	 */
	private String cinemaId = "";
	private UserInfo info;
	private String id, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_card);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		// Must run after initView, because the list branch sets the adapter and click listener on
		// lv_shop.
		Upspinner();
	}

	/**
	 * Shared between Upspinner, the server callback and the item click listener, so a click
	 * position always indexes the list that the adapter is showing.
	 */
	private List<Cinema> cinemalist;
	private ListView lv_shop;

	@Override
	public void initView() {
		et_code = (EditText) findViewById(R.id.et_code);
		et_card = (EditText) findViewById(R.id.et_card);
		btbind = (Button) findViewById(R.id.btbind);
		btcode = (Button) findViewById(R.id.btcode);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_info = (TextView) findViewById(R.id.tv_info);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		ll_shop1 = (LinearLayout) findViewById(R.id.ll_shop1);
		lv_shop = (ListView) findViewById(R.id.lv_shop);
	}

	/**
	 * Stored as the row's tag so that a recycled row reuses its name TextView instead of calling
	 * findViewById again.
	 */
	public static class ViewHolder {
		public TextView tv_name;
	}

	private ArrayAdapter<String> adapter;

	/**
	 * Fills the cinema drop-down from the cached list. After a load with cinemas, it calls itself
	 * again, so the list is always built in the else branch.
	 */
	private void Upspinner() {
		cinemalist = AppConfig.getAppConfig(this).getBuyCinemas();
		if (cinemalist == null || cinemalist.size() == 0) {
			// No cached cinemas: load them from the server, cache them and build the list again
			UIHelper.GetShopList(this, new CallBackListen() {

				@Override
				public void onSuccess(String response) {
					cinemalist = JSONTool.getInstance().parseResultJsonArray(response,
							new TypeToken<List<Cinema>>() {
							}.getType());
					// Only a non-empty result is cached and shown. A null or empty result leaves the
					// cache unchanged and asks no more.
					if (cinemalist != null && cinemalist.size() != 0) {
						AppConfig.getAppConfig(BindCardActivity.this).setBuyCinemas(
								cinemalist);
						Upspinner();
					}
				}

				@Override
				public void onStatus(int state, String mess) {
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
		} else {
			// The adapter gets the same list reference as cinemalist, so adapter row n and
			// cinemalist.get(n) are the same cinema.
			lv_shop.setAdapter(new LoginAdapter(cinemalist, BindCardActivity.this));
			lv_shop.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// For example, tapping the third row shows the name of cinemalist.get(2),
					// stores its cinema code for the bind request, and collapses the list.
					tv_shop.setText(cinemalist.get(position).getCinemaName());
					cinemaId = cinemalist.get(position).getCinemaCode();
					ll_shop1.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * One row per cinema, showing only its name; the item id is simply the row position.
	 */
	class LoginAdapter extends BaseAdapter {
		Context context;
		List<Cinema> list;

		public LoginAdapter(List<Cinema> list, Context context) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;

			// A row is inflated only when the ListView has no view to recycle; otherwise the
			// holder comes from the recycled view's tag.
			if (convertView == null) {

				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.login_item, null);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			Cinema c = list.get(position);
			vh.tv_name.setText(c.getCinemaName());
			return convertView;

		}
	}

	@Override
	public void initViewArr() {
		tvbarright.setVisibility(View.GONE);
		tvtitle.setText("绑定会员卡");
		tv_info.setText("绑定会员卡后，您账户中的余额与积分将会被覆盖，" + "继续绑定请输入卡号和密码。" + "解除绑定后，手机账户中的余额与积分可以使用。");
	}

	@Override
	public void initViewListener() {
		ll_shop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap on the shop row flips the list between shown and hidden.
				if (ll_shop1.getVisibility() == View.GONE) {
					ll_shop1.setVisibility(View.VISIBLE);
				} else {
					ll_shop1.setVisibility(View.GONE);
				}
			}
		});
		btbind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String password = et_code.getText().toString();
				final String card = et_card.getText().toString();
				// The checks run in the order cinema, card, password, so only the first missing
				// field is reported, and nothing is sent until all three are filled.
				if (cinemaId.equals("")) {
					UIHelper.ToastMessage(BindCardActivity.this, "请选择影城");
				} else if (card.equals("")) {
					UIHelper.ToastMessage(BindCardActivity.this, "请输入卡号");
				} else if (password.equals("")) {
					UIHelper.ToastMessage(BindCardActivity.this, "请输入密码");
				} else {
					rd = new RemindDialog(BindCardActivity.this);
					// A new dialog is built on each valid tap and stored in rd, so the button
					// listeners below cancel the dialog that is currently open.
					rd.bt1.setTextColor(getResources().getColor(R.color.text_4));
					rd.setTitle("温馨提示");
					// Balance and points are read from the cached user info at the time of the
					// tap, to warn the user that the card will replace them.
					rd.setContent("您当前的账户余额为￥"
							+ AppConfig.getAppConfig(BindCardActivity.this).getUserinfo()
									.getUserMoney()
							+ "，积分"
							+ AppConfig.getAppConfig(BindCardActivity.this).getUserinfo()
									.getIntegral() + "，绑定会员卡后余额和积分会被覆盖，是否继续绑定？");
					rd.setButton1("取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							rd.cancel();
						}
					});
					rd.setButton2("确定", new OnClickListener() {

						@Override
						public void onClick(View v) {
							rd.cancel();
							// The fields are read again when confirm is pressed, and these values,
							// not the ones checked above, are sent.
							final String password = et_code.getText().toString();
							final String card = et_card.getText().toString();
							Map<String, String> map = new HashMap<String, String>();
							// The card number and password are posted as userAccount and
							// userPasswd, together with the selected cinema code.
							map.put("userAccount", card);
							map.put("userPasswd", password);
							map.put("cinemaCode", cinemaId);
							new XUtilsPost().post(
									map,
									"https://cinema.example/Api/user/setUserBind",
									new CallBackListen() {
										@Override
										public void onSuccess(String response) {
											Intent i = new Intent();
											// Any receiver registered for URLs.MAINMYRECEIVER is
											// told that the account changed.
											i.setAction(URLs.MAINMYRECEIVER);
											sendBroadcast(i);
											Intent it = new Intent(
													BindCardActivity.this,
													com.valdelin.ui.BindNoCardActivity.class);
											startActivity(it);
											// Closing this screen takes the bind form off the back
											// stack, so going back from the card details does not
											// return to it.
											finish();
										}

										@Override
										public void onFailure(HttpException error, String msg) {
										}

										@Override
										public void onStatus(int state,
												String mess) {
										}

									}, BindCardActivity.this);

						}
					});
					rd.show();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause and resume is reported to the statistics service as a pair.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
