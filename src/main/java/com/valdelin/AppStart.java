/*
 * Splash screen that pins the font scale to 1, warms the AppConfig caches, shows the version text
 * and then leaves for the next screen. Two paths lead to redirectTo: a chain of animations (a
 * fade-in, then a text animation, then a scale-and-fade) and a background thread that posts to
 * mHandler after 1500 ms. The isreto flag makes only the first arrival navigate. The destination
 * is NewMainActivity when the stored first-run flag is "true", and CinemaListActivity otherwise.
 * onScrollChanged shows and hides two feature views as the scroll position passes fixed
 * thresholds.
 */
package com.valdelin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelin.contrl.FeatureAnimationListener;
import com.valdelin.contrl.OnScrollChangedListener;
import com.valdelin.ui.CinemaListActivity;
import com.valdelin.ui.NewMainActivity;
import com.valdelin.widget.ObservableScrollView;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;

/**
 * 启动页
 * 
 *
 */

public class AppStart extends Activity implements OnScrollChangedListener {
	private ObservableScrollView mScrollView;
	private View mAnimView1, mAnimView2, mAnimView3;
	/**
	 * Timer thread started in onCreate that triggers redirectTo through mHandler.
	 */
	private Thread t;
	/**
	 * Thresholds in onScrollChanged are these values plus halfScreen; this class never assigns
	 * them, so they keep their default of 0.
	 */
	private int mStartAnimateTop1;
	private int mStartAnimateTop2;
	private View view;
	private TextView tvinfo;
	private int halfScreen;
	/** 是否已经执行动画 **/
	boolean hasStart1 = false;
	boolean hasStart2 = false;
	/**
	 * Set by the first redirectTo call so that the timer and the animation chain cannot both start
	 * an activity.
	 */
	private boolean isreto = false;
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Only forwards to the base class; messages sent here do nothing else.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.start, null);
		setContentView(view);
		Resources res = super.getResources();
		// A fresh Configuration with fontScale 1 is applied so that the system font-size setting
		// does not enlarge this screen's text.
		Configuration configs = new Configuration();
		configs.fontScale = 1;
		res.updateConfiguration(configs, res.getDisplayMetrics());

		AppConfig config = AppConfig.getAppConfig(this);
		// Reads the token and the login type now so they are held in AppConfig fields before later
		// screens need them.
		config.getTokenId();
		config.getLoginType();
		// 发送用户设备信息
		sendDeviceInfo();
		
		tvinfo = (TextView) view.findViewById(R.id.tvinfo);
		String version = ((AppContext) getApplication()).getVersion();
		Log.e("s", version);
		tvinfo.setText("版权所有 © 示例影城\n版本号：" + version
				+ "\n示例网络科技有限公司技术支持");
		// Fades the whole layout from 0.2 to 1.0 alpha over 500 ms; when it ends, the text
		// animation begins.
		AlphaAnimation aa = new AlphaAnimation(0.2f, 1.0f);
		aa.setDuration(500);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				startAnimiText();
			}
		});
		// Sleeps 1500 ms off the main thread, then posts to mHandler so that redirectTo runs on
		// the UI thread.
		t = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1500);
					mHandler.sendMessage(new Message());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		t.start();
	}

	private void startAnimiText() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.alpha_totop);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ViewSca();
			}
		});
		tvinfo.startAnimation(anim);

	}

	private void ViewSca() {
		// 设置动画
		ScaleAnimation s = new ScaleAnimation((float) 1.0, (float) 1.3,
				(float) 1.0, (float) 1.3, Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);

		// 设置动画播放器
		AnimationSet aSet = new AnimationSet(true);

		// 将动画增加到集合中
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		aSet.addAnimation(alphaAnimation);
		aSet.addAnimation(s);
		aSet.setFillAfter(true);
		// 设置播放时间
		aSet.setDuration(1500);
		aSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				redirectTo();
			}
		});
		// 开始播放
		view.clearAnimation();
		view.setAnimation(aSet);
		aSet.start();
	}

	/** 延时结束后跳转 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			redirectTo();
			super.handleMessage(msg);
		}
	};

	private void redirectTo() {
		if (isreto == false) {

			isreto = true;
			AppConfig ac = AppConfig.getAppConfig(this);
			String isFirst = ac.getIsFirst();
			Log.e("isFirst", String.valueOf(isFirst));
			// Only warns the user; navigation continues even without a network.
			if (!((AppContext) getApplicationContext()).isNetworkConnected()){

				Toast.makeText(this, "连接失败，请检查网络", Toast.LENGTH_LONG).show();
		
			}
			// Only the exact string "true", as saved by setIsFirst, counts as a returning user; an
			// empty or any other value goes to the cinema list.
			if (isFirst != null && isFirst.equals("true")) { // 已进入过
				Intent intent = new Intent(this, NewMainActivity.class);
				startActivity(intent);
				finish();
			} else {// 首次进入
				Intent intent = new Intent(this, CinemaListActivity.class);
				startActivity(intent);
				finish();
			}

		}
	}

	@Override
	public void onScrollChanged(int top, int oldTop) {
		// Scrolling up past a threshold shows a view once, and scrolling back below it hides that
		// view once. The hasStart flags stop a repeat while the position stays on the same side.
		if (top > oldTop) {
			/** 往上滑动，显示内容 */
			if (top > (mStartAnimateTop1 + halfScreen) && !hasStart1) {
				/** 滑动了指定距离，且动画未播放过 **/
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.feature_anim2scale_in);
				anim.setAnimationListener(new FeatureAnimationListener(
						mAnimView2, true));
				Log.e("top", String.valueOf(top));
				mAnimView2.setVisibility(View.VISIBLE);
				mAnimView2.startAnimation(anim);
				hasStart1 = true;
			}
			if (top > (mStartAnimateTop2 + halfScreen) && !hasStart2) {
				/** 滑动了指定距离，且动画未播放过 **/
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.feature_anim2scale_in);
				anim.setAnimationListener(new FeatureAnimationListener(
						mAnimView3, true));
				Log.e("top", String.valueOf(top));
				mAnimView3.setVisibility(View.VISIBLE);
				mAnimView3.startAnimation(anim);
				hasStart2 = true;
			}
		} else {
			/** 向下滑动，隐藏内容 */
			if (top < (mStartAnimateTop1 + halfScreen) && hasStart1) {
				/** 回滚到指定距离，且动画已播放过，则隐藏 **/
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.feature_alpha_out);
				anim.setAnimationListener(new FeatureAnimationListener(
						mAnimView2, false));
				Log.e("bottom", String.valueOf(top));
				mAnimView2.startAnimation(anim);
				hasStart1 = false;
			}
			if (top < (mStartAnimateTop2 + halfScreen) && hasStart2) {
				/** 回滚到指定距离，且动画已播放过，则隐藏 **/
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.feature_alpha_out);
				anim.setAnimationListener(new FeatureAnimationListener(
						mAnimView3, false));
				Log.e("bottom", String.valueOf(top));
				mAnimView3.startAnimation(anim);
				hasStart2 = false;
			}
		}
	}

	/**
	 * Rounds half away from zero. For example, with density 1.5, dip 10 gives 15 + 0.5 = 15.5,
	 * which becomes 15, and dip -3 gives -4.5 - 0.5 = -5.0, which becomes -5.
	 */
	public int convertDipOrPx(int dip) {
		float scale = getResources().getDisplayMetrics().density;
		int convert;
		convert = dip >= 0 ? 1 : -1;

		return (int) (dip * scale + 0.5f * convert);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 发送用户设备信息
	 */
	private void sendDeviceInfo() {
		AppConfig c = AppConfig.getAppConfig(this);
		String version = ((AppContext) getApplication()).getVersion();
		// Collects the device type, device token, stored push user id and app version as
		// query-string parameters.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("deviceType", "android");
		params.addQueryStringParameter("deviceToken",
				((AppContext) getApplication()).getUserDeviceId());
		params.addQueryStringParameter("userId", c.getPushUserId());
		
		params.addQueryStringParameter("version", version);
		
	}
}
