/*
 * Process-wide settings store for the app, created once by getAppConfig and then shared by every
 * caller. It keeps data in three places: the "config" SharedPreferences for flags, tokens and
 * login credentials, ACache for serializable objects (the chosen cinema, the cinema list and the
 * user), and a Properties file in a private app directory. Most getters copy the stored value into
 * a field the first time it is needed, and the matching setters update both the field and storage.
 * getAppConfig must run before any other call because it sets mContext, sp and sp_bug, which every
 * method depends on.
 */
package com.valdelin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.valdelin.bean.Cinema;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.ACache;
import com.valdelin.common.MiGBase64;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AppConfig {

	public static final String DEF_CINEMA_FILE = "def_cinema";

	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	public static final String CONF_COOKIE = "cookie";

	public static final String CONF_ACCESSTOKEN = "accessToken";

	public static final String CONF_EXPIRESIN = "expiresIn";

	public static final String CONF_ACCESSSECRET = "accessSecret";

	public static final String CONF_CHECKUP = "perf_checkup";

	public static final String CONF_LOAD_IMAGE = "perf_loadimage";

	public static final String CONF_HTTPS_LOGIN = "perf_httpslogin";

	public static final String CONF_VOICE = "perf_voice";

	public static final String CONF_SCROLL = "perf_scroll";

	public static final String CONF_CHANNLE = "pushChannelId";

	public static final String CONF_USERID = "txpushUserId";

	public static final String CONF_ISREMBER = "isrember";
	
	public static final String SWITCH_MSG = "switch_msg";
	
	public static final String SWITCH_MOVIE = "switch_movie";
	
	public static final String CONF_INFOID = "infoid";
	
	public static final String GROUPON_STATE = "groupon_key";
	
	public static final String LOGIN_TYPE = "loginType";
	
	public static final String TIMEOUT = "timeout";
	
	public static final String TOKENIDTIME = "tokenidtime";
	
	public static final String TOKENID = "tokenId";

	/**
	 * Singleton built by getAppConfig; it keeps the Context passed on the first call and ignores
	 * the argument on later calls.
	 */
	private static AppConfig appConfig;

	private static final String APP_CONFIG = "config";

	/**
	 * Used only by setBug; the time is formatted to the second, so two setBug calls in the same
	 * second write to the same keys.
	 */
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public double latitude;
	public double longitude;
	/** 登录方式*/
	private int LoginType = -1;
	/** 用户登录方式*/
	private int UserLoginType = -1;
	
	/** 影院列表*/
	private List<Cinema> buyCinemas;

	private UserInfo userinfo;
	/**
	 * The empty string means "not loaded yet", so getTokenId reads SharedPreferences again until a
	 * non-empty token is found.
	 */
	private String tokenId = "";
	private String defaultLevel = "";
	public String newtokenId = "";
	private SharedPreferences sp_bug;
	/** 当前选择的影院*/
	public Cinema buyCinema;

	/**
	 * When the "Cinema" cache entry exists, it is loaded into the field only once. When the entry
	 * is absent, the field is replaced with new Cinema(1) on every call, even if it was assigned
	 * earlier. setBuyCinema writes the cache entry so that later calls take the first branch.
	 */
	public Cinema getBuyCinema() {
		if (ACache.get(mContext).getAsObject("Cinema") != null){
			if (buyCinema == null)
				buyCinema = (Cinema) ACache.get(mContext).getAsObject("Cinema");
		}else{
			buyCinema = new Cinema(1);
		}
			
		return buyCinema;
	}

	/**
	 * Returns null when nothing is cached and setBuyCinemas has never been called.
	 */
	public List<Cinema> getBuyCinemas() {
		if (ACache.get(mContext).getAsObject("Cinemas") != null){
			if (buyCinemas == null)
				buyCinemas = (List<Cinema>) ACache.get(mContext).getAsObject(
						"Cinemas");
		}
		return buyCinemas;
	}

	public void setBuyCinemas(List<Cinema> buyCinemas) {
		this.buyCinemas = buyCinemas;
		// The cast requires the list implementation to be Serializable, otherwise it throws
		// ClassCastException.
		ACache.get(mContext).put("Cinemas", (Serializable) buyCinemas);
	}

	public void setBuyCinema(Cinema buyCinema) {
		this.buyCinema = buyCinema;
		ACache.get(mContext).put("Cinema", buyCinema);
		// The cinema is stored before the URLs.NEWMAINRECEIVER broadcast is sent, so receivers
		// that call getBuyCinema see the new value.
		Intent intent = new Intent();
		intent.setAction(URLs.NEWMAINRECEIVER);
		mContext.sendBroadcast(intent);
	}

	private Context mContext;

	public static AppConfig getAppConfig(Context context) {
		if (appConfig == null) {
			System.out.println("空");
			appConfig = new AppConfig();
			appConfig.mContext = context;
			// sp has to be assigned before getUserLoginType and getLoginType below, because both
			// read from it. These three calls preload the cinema and the login types into fields.
			appConfig.sp = appConfig.mContext.getSharedPreferences(APP_CONFIG,
					Context.MODE_PRIVATE);
			appConfig.sp_bug = appConfig.mContext.getSharedPreferences("bug",
					Context.MODE_PRIVATE);
			appConfig.getBuyCinema();
			appConfig.getUserLoginType();
			appConfig.getLoginType();
		}

		return appConfig;
	}

	/**
	 * Writes one entry per argument under keys made of the formatted time followed by "status",
	 * "params" or "url", for example the time string plus "url". Each put is committed on its own.
	 */
	public void setBug(int status,String params,String url){
		String time = sdf.format(new Date());
		sp_bug.edit().putInt(time+"status", status).commit();
		sp_bug.edit().putString(time+"params", params).commit();
		sp_bug.edit().putString(time+"url", url).commit();
	}

	/**
	 * Never returns null: a missing cache entry yields an empty UserInfo, which is kept in the
	 * field but not written to ACache.
	 */
	public UserInfo getUserinfo() {
		if (userinfo == null)
			userinfo = (UserInfo) ACache.get(mContext).getAsObject("userinfo");
		if (userinfo == null) 
			userinfo = new UserInfo();
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
		ACache.get(mContext).put("userinfo", userinfo);
 
	}

	private SharedPreferences sp;

	public String Phone = "";
	/** 是否推送*/
	private String ispush = "";

	/**
	 * Reads the "push" key again for as long as the field is null or empty.
	 */
	public String getIspush() {
		if (ispush == null || ispush.equals(""))
			ispush = sp.getString("push", "");
		return ispush;
	}

	public void setIspush(String ispush) {
		sp.edit().putString("push", ispush).commit();
		this.ispush = ispush;
	}

	/**
	 * 存储推送的用户id
	 * 
	 * @param userId
	 */
	public void savePushInfo(String userId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("xgTokenId", userId);
		// Registers the push token with the server. Only a successful response marks push as
		// enabled ("true"); status and failure callbacks do nothing.
		new XUtilsPost().noDialogAndTimeoutPost(map, "https://api.cinema.example/Api/service/setXgTonkenId",
				new CallBackListen() {

					@Override
					public void onSuccess(String data) {
						AppConfig.this.setIspush("true");
					}

					@Override
					public void onStatus(int status, String msg) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				}, mContext);
		// The id is saved locally right after the request is issued, whatever the request's
		// outcome, and getPushUserId reads it back.
		sp.edit().putString(CONF_USERID, userId).commit();
		Log.e("", userId);
	}

	/**
	 * 获取推送的用户id
	 */
	public String getPushUserId() {
		return sp.getString(CONF_USERID, "");
	}

	/**
	 * 获取选择default的电影院 ID
	 */
	public String getInfoid() {
		return sp.getString(CONF_INFOID, "");
	}

	/**
	 * 存入选择default的电影院 ID
	 * 
	 * @param id
	 */
	public void setInfoid(String id) {
		sp.edit().putString(CONF_INFOID, id).commit();
	}

	/**
	 * 是否开启团购 
	 */
	public int getGroupState() {
		// Returns 2 when the key has never been stored.
		return sp.getInt(GROUPON_STATE, 2);
	}

	public void saveSwitchMovie(boolean ischeck) {
		sp.edit().putBoolean(SWITCH_MOVIE, ischeck).commit();
	}

	public boolean getSwitchMovie() {
		return sp.getBoolean(SWITCH_MOVIE, true);
	}

	public void saveSwitchMsg(boolean ischeck) {
		sp.edit().putBoolean(SWITCH_MSG, ischeck).commit();
	}

	public boolean getSwitchMsg() {
		return sp.getBoolean(SWITCH_MSG, true);
	}

	/**
	 * 获取是否第一次进入
	 * 
	 * */
	public String getIsFirst() {
		String x = sp.getString("isfirst", "");
		System.out.println("isfirst" + x);
		return x;
	}

	/**
	 * 保存是否第一次进入
	 * 
	 * */
	public void setIsFirst(String isfirst) {

		sp.edit().putString("isfirst", isfirst).commit();
	}

	/**
	 * 获取是否第一次进入影院页
	 * 
	 * */
	public String getIsFirstCinema() {
		String x = sp.getString("isfirstCinema", "");
		System.out.println("isfirstCinema" + x);
		return x;
	}

	/**
	 * 保存是否第一次进入影院页
	 * 
	 * */
	public void setIsFirstCinema(String isfirst) {

		sp.edit().putString("isfirstCinema", isfirst).commit();
	}

	/**
	 * 是否提示首页，读取后置为不再提示
	 * 
	 * */
	public boolean isRemindMain() {
		// One-shot flag: the first call returns true and stores false, and every later call
		// returns false. The three methods below follow the same pattern with their own keys.
		boolean x = sp.getBoolean("isRemindMain", true);
		sp.edit().putBoolean("isRemindMain", false).commit();
		return x;
	}

	/**
	 * 是否提示影院页，读取后置为不再提示
	 * 
	 * */
	public boolean isRemindCinema() {
		boolean x = sp.getBoolean("isRemindCinema", true);
		sp.edit().putBoolean("isRemindCinema", false).commit();
		return x;
	}

	/**
	 * 是否第一次选择默认影院
	 * 
	 * */
	public boolean isFirstSelDefCinema() {
		boolean x = sp.getBoolean("isSelDefCinema", true);
		sp.edit().putBoolean("isSelDefCinema", false).commit();
		return x;
	}

	/**
	 * 是否显示默认影院提示
	 * 
	 * */
	public boolean isShowDefCinemaTip() {
		boolean x = sp.getBoolean("isShowDefCinema", true);
		sp.edit().putBoolean("isShowDefCinema", false).commit();
		return x;
	}

	/** 存入用户密码 */
	public void setpassword(String pwd) {
		// Stored as MiGBase64.encode(pwd) under "userpwd"; getLogin decodes it back.
		sp.edit().putString("userpwd", MiGBase64.encode(pwd)).commit();
	}

	/** 存入是否记住密码 */
	public void setIsRemenber(boolean is) {
		sp.edit().putBoolean("isrember", is).commit();
	}

	/** 获取是否记住密码 */
	public boolean getIsRemenber() {
		return sp.getBoolean("isrember", false);
	}

	/** 存入登陆信息 */
	public void setLoginUser(UserInfo info) {

		// Nickname and avatar go to SharedPreferences for getLogin, while the full object goes to
		// ACache for getUserinfo.
		sp.edit().putString("useralias", info.getUserNickname()).commit();
		sp.edit().putString("useravatar", info.getUserIcon()).commit();
		this.userinfo = info;
		ACache.get(mContext).put("userinfo", info);
	}

	/** 修改昵称 */
	public void setUseralias(String useralias) {

		sp.edit().putString("useralias", useralias).commit();
		// Requires the userinfo field to be non-null already, either through getUserinfo,
		// setUserinfo or setLoginUser.
		userinfo.setUserNickname(useralias);
	}

	/** 获得登陆信息 */
	public Map<String, String> getLogin() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", sp.getString("username", ""));
		try {
			// If decoding throws UnsupportedEncodingException, the map has no "userpwd" entry at
			// all.
			map.put("userpwd", MiGBase64.decode(sp.getString("userpwd", "")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("vipshopId", sp.getString("vipshopId", ""));
		map.put("useralias", sp.getString("useralias", ""));
		map.put("useravatar", sp.getString("useravatar", ""));
		return map;
	}

	/** 获取tokenId */
	public String getTokenId() {
		if (tokenId == null || tokenId.equals("") )
			tokenId = sp.getString(TOKENID, "");
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
		sp.edit().putString(TOKENID, tokenId).commit();
	}

	public String getDefaultLevel() {
		if (defaultLevel == null || defaultLevel.equals(""))
			defaultLevel = sp.getString("defaultLevel", "");
		return defaultLevel;
	}

	public void setDefaultLevel(String defaultLevel) {
		this.defaultLevel = defaultLevel;
		sp.edit().putString("defaultLevel", defaultLevel).commit();
	}

	/** 用户登陆获取方式 */
	public int getLoginType() {
		// -1 is the "not loaded" marker; if the key is also missing from SharedPreferences, the
		// field stays -1 and the next call reads again.
		if (LoginType == -1)
			LoginType = sp.getInt(LOGIN_TYPE, -1);
		return LoginType;
	}

	/** 用户登陆获取方式 */
	public int getUserLoginType() {
		if (UserLoginType == -1)
			UserLoginType = sp.getInt("loginUserType", -1);
		return UserLoginType;
	}

	/** 设置用户登陆类型 */
	public void setLoginType(int i,String username,String pwd,String id,int loginType) {
		// Both in-memory types take i, but the stored "loginUserType" takes loginType. After the
		// process restarts, getUserLoginType therefore returns loginType rather than i.
		UserLoginType = i;
		LoginType = i;
		sp.edit().putInt(LOGIN_TYPE, i).commit();
		sp.edit().putString("username", username).commit();
		sp.edit().putString("userpwd", MiGBase64.encode(pwd)).commit();
		sp.edit().putString("vipshopId", id).commit();
		sp.edit().putInt("loginUserType", loginType).commit();
	}

	/** 设置用户登陆类型 */
	public void setLoginType(int i) {
		// Clears the stored username, password and vipshopId, and stores i as both login types.
		// Only the LoginType field is updated in memory; UserLoginType keeps its previous value.
		LoginType = i;
		sp.edit().putInt(LOGIN_TYPE, i).commit();
		sp.edit().putString("username", "").commit();
		sp.edit().putString("userpwd", "").commit();
		sp.edit().putInt("loginUserType", i).commit();
		sp.edit().putString("vipshopId", "").commit();
	}

	/** 获取手机号 */
	public String getPhone() {
		// The stored value is returned without being copied into Phone, so SharedPreferences is
		// read on every call until setPhone runs.
		if (Phone == null || Phone.equals(""))
		return sp.getString("phone", "");
		else return Phone;
	}

	/** 设置手机号码 */
	public void setPhone(String phone) {
		Phone = phone;
		sp.edit().putString("phone", phone).commit();
	}


	/**
	 * 根据key读取Properties
	 * 
	 */
	public String get(String key) {
		Properties props = get();
		// get() never returns null, so this returns null only when the key is absent or the file
		// could not be read.
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * Loads the file named "config" inside the private "config" directory. Any exception,
	 * including a missing file, is swallowed and an empty Properties is returned. When the stream
	 * was never opened, the exception from close is also caught.
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// 读取app_config目录下的config
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator
					+ APP_CONFIG);

			props.load(fis);
		} catch (Exception e) {
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return props;
	}

	/**
	 * Rewrites the whole file from p; errors are printed and not rethrown.
	 */
	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try {
			// 把config建在(自定义)app_config的目录下
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			fos = new FileOutputStream(conf);

			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Read, merge, write: entries in ps replace existing keys, and all other keys are kept.
	 */
	public void set(Properties ps) {
		Properties props = get();
		props.putAll(ps);
		setProps(props);
	}

	public void set(String key, String value) {
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}

	/**
	 * Each call reads the file and writes it back in full, even when no keys are passed.
	 */
	public void remove(String... key) {
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}
}
