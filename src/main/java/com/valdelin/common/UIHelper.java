/*
 * Shows short toasts and sends two requests through XUtilsPost with the caller's callback. It also
 * opens screens: seat choice for a session, or a banner link mapped to seat choice, film detail or
 * a web page. start adds the new-task flag when the context is not an Activity.
 */
package com.valdelin.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.valdelin.bean.Banner;
import com.valdelin.bean.HomePlan;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.ActivityDetailsActivity;
import com.valdelin.ui.MovieDetailActivity;
import com.valdelin.ui.SeatChooseActivity;

/**
 * 界面跳转与提示
 */
public class UIHelper {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取影院列表
	 */
	public static void GetShopList(Context context, CallBackListen cb) {
		new XUtilsPost().post(new HashMap<String, String>(),
				"https://cinema-api.example/Api/service/getCinemaList", cb, context);
	}

	/**
	 * 修改用户资料的一项
	 */
	public static void EditUser(String key, String value, CallBackListen cb, Context context) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		new XUtilsPost().post(map, "https://cinema-app.example/Api/user/setUserInfo", cb, context);
	}

	/**
	 * 选座：pos 为该日期未开始场次中的位置
	 */
	public static void ShowSeat(Context context, HomePlan plan, String date, int pos) {
		List<LatelyFilm> plans = StringUtils.getPlanList(plan.getPlanInfo(), date);
		// pos counts only the sessions getPlanList keeps for this date, so it must come from a
		// list filtered the same way. An out-of-range pos opens nothing.
		if (pos < 0 || pos >= plans.size())
			return;
		Intent it = new Intent(context, SeatChooseActivity.class);
		it.putExtra("id", plans.get(pos).getFeatureAppNo());
		start(context, it);
	}

	/**
	 * 打开广告链接：app 内的选座、影片详情链接，或网页
	 */
	public static void HtmlTo(Context context, Banner banner) {
		if (banner == null || StringUtils.isEmpty(banner.getUrl()))
			return;
		String url = banner.getUrl();
		Intent it;
		if (url.contains("http://app/seat")) {
			it = new Intent(context, SeatChooseActivity.class);
			it.putExtra("id", url.replace("http://app/seat&", ""));
		} else if (url.contains("http://app/filmDetail")) {
			it = new Intent(context, MovieDetailActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("filmId", url.replace("http://app/filmDetail&", ""));
			mBundle.putString("type", "all");
			it.putExtras(mBundle);
			it.putExtra("intype", 1);
		} else {
			it = new Intent(context, ActivityDetailsActivity.class);
			it.putExtra("url", url);
			it.putExtra("type", banner.getTitle());
		}
		start(context, it);
	}

	private static void start(Context context, Intent it) {
		if (!(context instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
