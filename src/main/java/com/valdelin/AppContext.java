/*
 * Application subclass that hands itself to AppConfig first thing in onCreate, then offers
 * app-wide helpers for the version name, a device id, a connectivity check, push token saving and
 * a location client. The device id and the LocationClient are cached in fields on first use. Every
 * later call returns the cached value.
 */
package com.valdelin;

import java.util.UUID;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.baidu.location.LocationClient;
import com.valdelin.common.StringUtils;

/**
 * 全局应用程序类
 */
public class AppContext extends Application {

	private LocationClient mLocationClient;
	private String deviceId;

	@Override
	public void onCreate() {
		super.onCreate();
		// AppConfig 保存第一个调用者的 Context，所以先由 Application 调用
		AppConfig.getAppConfig(this);
	}

	/**
	 * 当前版本名，取不到时为 ""
	 */
	public String getVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (info.versionName != null)
				return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设备标识：ANDROID_ID，没有时用保存在本地的 UUID
	 */
	public String getUserDeviceId() {
		// Computed once and cached. ANDROID_ID wins when non-empty; otherwise the UUID in the
		// private "device" preferences is used, and it is created and committed on first need, so
		// it survives restarts.
		if (deviceId == null) {
			String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			if (StringUtils.isEmpty(id)) {
				SharedPreferences sp = getSharedPreferences("device", MODE_PRIVATE);
				id = sp.getString("deviceId", "");
				if (id.length() == 0) {
					id = UUID.randomUUID().toString();
					sp.edit().putString("deviceId", id).commit();
				}
			}
			deviceId = id;
		}
		return deviceId;
	}

	/**
	 * 网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as not connected.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * 保存推送 token 并提交给服务器
	 */
	public void setPushId(String token) {
		// AppConfig is fetched with this Application, the same context it was first given in
		// onCreate.
		AppConfig.getAppConfig(this).savePushInfo(token);
	}

	/**
	 * 百度定位客户端（单例）
	 */
	public LocationClient getLocationClient() {
		// Built with the application context rather than an Activity; later calls return the same
		// instance.
		if (mLocationClient == null)
			mLocationClient = new LocationClient(getApplicationContext());
		return mLocationClient;
	}
}
