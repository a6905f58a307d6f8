/*
 * Lets the user sign in either with a phone number or with a member card tied to a chosen cinema,
 * then loads the user profile and closes. onCreate binds the views, wires the listeners and fills
 * the cinema list, fetching it from the server and caching it in AppConfig when no cached list
 * exists. The radio group switches loginType and reshapes the account field. The login button runs
 * newlogin, which validates input and chains a login post with a profile post. When the profile
 * loads, the credentials, cinema code and user are stored in AppConfig, two broadcasts go out and
 * the activity returns result 1; back navigation returns result 2.
 */
package com.valdelin.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.JSONTool;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, ActivityInit {

	private RadioGroup rg;
	private ListView lv_shop;
	private TextView tv_shop;
	private LinearLayout ll_shop;
	private LinearLayout ll_shop1;
	private RelativeLayout rl_shop;
	private ImageView ivback, iv_more, iv_user;
	private EditText etvipuser, etvippwd;
	private Button btlogin, btregist;
	private TextView tvforgetpwd;
	private TextView tvregist;
	private ScrollView svmain;
	/**
	 * comLogin and vipLogin are the two values loginType takes; the same value is passed to
	 * AppConfig.setLoginType after a successful login.
	 */
	private final int comLogin = 0, vipLogin = 1;
	/**
	 * Starts as phone login, so newlogin does not require a cinema until the member-card button is
	 * checked.
	 */
	private int loginType = comLogin;
	private List<Cinema> cinemalist;
	/**
	 * newlogin reads id and pwd from the inputs, and the profile callback reads them again when
	 * saving the login, so they hold the last submitted values.
	 */
	private String id, pwd;
	private UserInfo info;

	/**
	 * Code of the selected store; it stays null until a row in lv_shop is tapped, and newlogin
	 * requires it for member-card login.
	 */
	private String cinemaId;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initViewArr();
		initViewListener();
		// Runs after the listeners are wired; it may start a network request whose callback fills
		// the list later.
		Upspinner();
	}

	@Override
	public void initView() {
		rg = (RadioGroup) findViewById(R.id.rg_login);
		etvipuser = (EditText) findViewById(R.id.etvipuser);
		etvippwd = (EditText) findViewById(R.id.etvippwd);
		svmain = (ScrollView) findViewById(R.id.svmain);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		ll_shop = (LinearLayout) findViewById(R.id.ll_shop);
		ll_shop1 = (LinearLayout) findViewById(R.id.ll_shop1);
		lv_shop = (ListView) findViewById(R.id.lv_shop);
		iv_more = (ImageView) findViewById(R.id.iv_more);
		ivback = (ImageView) findViewById(R.id.ivback);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		tvforgetpwd = (TextView) findViewById(R.id.tvforgetpwd);
		btregist = (Button) findViewById(R.id.btregist);
		btlogin = (Button) findViewById(R.id.btlogin);
	}

	@Override
	public void initViewArr() {

	}

	@Override
	public void initViewListener() {
		rg.setOnCheckedChangeListener(this);
		btregist.setOnClickListener(this);
		tvforgetpwd.setOnClickListener(this);
		btlogin.setOnClickListener(this);
		ll_shop.setOnClickListener(this);
		iv_more.setOnClickListener(this);
		ivback.setOnClickListener(this);

		etvipuser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 延迟滚动到底部，避免输入框被软键盘遮挡
					new Handler().postDelayed(new Runnable() {
						public void run() {
							svmain.fullScroll(ScrollView.FOCUS_DOWN);
							System.out.println("OnFocusChangeListener");
						}
					}, 500);
				}
			}
		});

		// Repeats the delayed scroll on tap, because a focus change fires only when focus moves,
		// not when an already focused field is tapped again.
		etvipuser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						svmain.fullScroll(ScrollView.FOCUS_DOWN);
						System.out.println("OnClickListener");
					}
				}, 500);

			}
		});
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.ivback:// back
			// Result code 2 tells the caller that the user left without logging in; onBackPressed
			// sends the same code.
			setResult(2);
			finish();
			break;
		case R.id.ll_shop:// 选择门店
			// Tapping the store row expands or collapses the list of cinemas.
			if (ll_shop1.getVisibility() == View.GONE) {
				ll_shop1.setVisibility(View.VISIBLE);
			} else {
				ll_shop1.setVisibility(View.GONE);
			}
			break;
		case R.id.tvforgetpwd:// 忘记密码
			Intent it = new Intent(this, PwdForgetActivity.class);
			startActivity(it);
			break;
		case R.id.btregist:// 注册
			Intent i = new Intent(this, RegistActivity.class);
			startActivity(i);
			break;

		case R.id.btlogin:// 登录
			newlogin();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both inputs are cleared on every switch, so a phone number is never submitted as a card
		// number or the reverse.
		etvipuser.setText("");
		etvippwd.setText("");
		switch (checkedId) {
		case R.id.rb1_login:
			loginType = comLogin;
			tvforgetpwd.setVisibility(View.VISIBLE);
			ll_shop.setVisibility(View.GONE);
			// Leaving member-card mode also collapses the cinema list, but cinemaId keeps its last
			// value.
			ll_shop1.setVisibility(View.GONE);
			etvipuser.setHint("输入手机号");
			// Phone mode caps input at 11 digits, and newlogin rejects anything shorter in this
			// mode, so only exactly 11 digits pass.
			etvipuser.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
			etvipuser.setInputType(InputType.TYPE_CLASS_NUMBER);
			etvippwd.setHint("请输入密码");
			iv_user.setImageResource(R.drawable.icon_phone);
			break;
		case R.id.rb2_login:
			loginType = vipLogin;
			tvforgetpwd.setVisibility(View.GONE);
			ll_shop.setVisibility(View.VISIBLE);
			etvipuser.setHint("输入会员卡号/手机号");
			// Card mode accepts up to 20 characters of any text and skips the phone length check.
			etvipuser.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
			etvipuser.setInputType(InputType.TYPE_CLASS_TEXT);
			etvippwd.setHint("请输入密码");
			iv_user.setImageResource(R.drawable.icon_vip);
			break;
		default:
			break;
		}
	}

	private void Upspinner() {
		// Reads the cached list from AppConfig; a null or empty result leads to the server branch
		// below.
		cinemalist = AppConfig.getAppConfig(this).getBuyCinemas();

		if (cinemalist != null && cinemalist.size() != 0) {
			lv_shop.setAdapter(new LoginAdapter(cinemalist, this));

			lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes cinemalist directly because the list has no header rows.
					tv_shop.setText(cinemalist.get(position).getCinemaName());
					cinemaId = cinemalist.get(position).getCinemaCode();
					ll_shop1.setVisibility(View.GONE);
				}
			});
		} else {
			// 本地没有门店列表时从服务器获取，缓存后再次填充
			UIHelper.GetShopList(this, new CallBackListen() {

				@Override
				public void onSuccess(String data) {
					// The parsed list replaces cinemalist. If it is non-empty it is cached and
					// Upspinner runs again so the stored list is bound; if parsing yields null or
					// empty, nothing is cached and the list stays unbound.
					cinemalist = JSONTool.getInstance().parseResultJsonArray(
							data, new TypeToken<List<Cinema>>() {
							}.getType());

					if (cinemalist != null && cinemalist.size() != 0) {
						AppConfig.getAppConfig(LoginActivity.this)
								.setBuyCinemas(cinemalist);
						Upspinner();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onStatus(int status, String msg) {
				}
			});
		}
	}

	/**
	 * Adapter that shows one cinema name per row, backed by the list given at construction.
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
			// The row position serves as the id; the click listener also works by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates login_item only when no recycled row is available and keeps its TextView in
			// a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.login_item, null);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);

				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();

			}
			Cinema c = list.get(position);

			vh.tv_name.setText(c.getCinemaName());

			return convertView;
		}

	}

	// spinner的item选中事件监听类
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long rowId) {
			Log.d("spinner", "position:" + position);
			// Maps the selected position to a cinema code in the same way as the list click
			// listener.
			cinemaId = cinemalist.get(position).getCinemaCode();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}

	private void newlogin() {

		Map<String, String> map = new HashMap<String, String>();
		if (loginType == comLogin) {
			id = etvipuser.getText().toString();
			pwd = etvippwd.getText().toString();
		} else {
			// Member-card login stops here with a toast when no cinema was chosen, before the
			// inputs are read.
			if (cinemaId == null) {
				UIHelper.ToastMessage(this, "请选择会员卡门店");
				return;
			}

			map.put("cinemaCode",
					cinemaId);
			id = etvipuser.getText().toString();
			pwd = etvippwd.getText().toString();
		}
		// Checks run in order: empty account, short phone number (phone mode only), then empty
		// password. The first failure shows a toast and nothing is posted.
		if (StringUtils.isEmpty(id)) {
			if (loginType == comLogin)
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "请输入会员卡号", Toast.LENGTH_SHORT).show();
		} else if (id.length() < 11 && loginType == comLogin) {
			// For example, a 10-digit number in phone mode stops at this message, while a
			// 10-character card number goes on to the password check.
			Toast.makeText(this, "您输入的手机格式有误", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(pwd)) {
			UIHelper.ToastMessage(this, R.string.pwdnull);
		} else {
			// In card mode the map already holds cinemaCode, so a card request carries three
			// fields and a phone request two.
			map.put("userAccount", id);
			map.put("userPasswd", pwd);

			XUtilsPost xp = new XUtilsPost();
			// issave is set on the login post only; the profile post below uses a fresh XUtilsPost
			// without it.
			xp.issave = true;
			xp.post(map, "https://cinema-api.example/Api/user/login", new CallBackListen() {

				@Override
				public void onSuccess(String data) {
					Toast.makeText(LoginActivity.this, "登录成功",
							Toast.LENGTH_SHORT).show();
					// 登录成功后获取用户信息
					XUtilsPost pp = new XUtilsPost();
					Map<String, String> map = new HashMap<String, String>();
					// Profile request with an empty parameter map, sent only after the login post
					// succeeds.
					pp.post(map, "https://cinema-api.example/Api/user/getUserInfo", new CallBackListen() {

						@Override
						public void onSuccess(String data) {
							try {
								if (data != null) {
									JSONObject jsonObject = new JSONObject(data);
									if (jsonObject != null) {
										JSONTool jsonTool = JSONTool
												.getInstance();
										UserInfo info = jsonTool.parseResultJson(data,
												UserInfo.class);

										AppConfig c = AppConfig
												.getAppConfig(LoginActivity.this);
										// loginType, id, pwd and cinemaId are read when this
										// callback runs, so they reflect the fields at that
										// moment. Phone login stores an empty cinema code.
										if (loginType == comLogin) {
											c.setLoginType(loginType, id, pwd,
													"", loginType);
										} else {
											c.setLoginType(loginType, id, pwd,
													cinemaId, loginType);
										}
										c.setLoginUser(info);
										// 发出登录成功的广播
										Intent i = new Intent();
										// The two broadcasts let screens listening for these
										// actions react to the new login.
										i.setAction(URLs.MAINMYRECEIVER);
										sendBroadcast(i);
										Intent ii = new Intent();
										ii.setAction(URLs.MAINMYCARDRECEIVER);
										sendBroadcast(ii);
										// Result 1 signals a successful login to the caller before
										// the activity closes.
										setResult(1);
										finish();

									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							AppConfig c = AppConfig
									.getAppConfig(LoginActivity.this);
							// A failed profile fetch clears the stored login with type -1 and
							// empty strings, even though the login post itself succeeded.
							c.setLoginType(-1, "", "", "", -1);
						}

						@Override
						public void onStatus(int status, String msg) {

						}
					}, LoginActivity.this);

				}

				// A failed login post shows nothing and leaves the screen as it is.
				@Override
				public void onFailure(HttpException error, String msg) {

				}

				@Override
				public void onStatus(int status, String msg) {

				}
			}, this);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(2);
		super.onBackPressed();
	}
	
	/**
	 * Holds a row's name view so getView can reuse it from the view tag.
	 */
	public static class ViewHolder {
		public TextView tv_name;
		
	}
	   @Override
	    protected void onPause() {
	        super.onPause();
	        // Paired with onResume so the statistics service can measure time spent on this
	        // screen.
	        StatService.onPause(this);
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        StatService.onResume(this);
	    }
}
