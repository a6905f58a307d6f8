package com.valdelin.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.common.LogUtil;
import com.valdelin.common.WebViewUtil;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.widget.CustomProgressDialog;

public class ActivityDetailsActivity extends BaseTitleActivity implements
		ActivityInit, View.OnClickListener {
	private WebView web;
	private String type;
	private String url;
	private CustomProgressDialog loadDialog;
	private String ac_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		getData();
	}

	@Override
	public void initView() {
		// ivback and tvtitle are looked up from this layout; initViewListener later attaches the
		// back click to ivback.
		ivback = (ImageView) findViewById(R.id.ivback);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright.setVisibility(View.GONE);
		web = (WebView) findViewById(R.id.web);
		web.getSettings().setSupportZoom(true);
		web.getSettings().setNeedInitialFocus(false);
		web.getSettings().setJavaScriptEnabled(true);// 允许执行JS脚本
		web.getSettings().setDefaultTextEncodingName("utf-8");
		web.getSettings().setSupportMultipleWindows(true);
		// Page scripts can call the WebViewUtil methods through the global object named android.
		web.addJavascriptInterface(new WebViewUtil(this), "android");
		web.setWebViewClient(new HelloWebViewClient());
		web.getSettings().setPluginState(WebSettings.PluginState.ON);
		web.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		web.loadUrl(url);
	}

	@Override
	public void initViewArr() {
		// A null or empty type hides the view with id top instead of setting a title.
		if (type != null&&!type.equals("")) {
			tvtitle.setText(type);

		}
		else
		{
			findViewById(R.id.top).setVisibility(View.GONE);
		}

	}

	private void getData() {
	}

	@Override
	public void initViewListener() {
		ivback.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivback:
			finish();
			break;

		}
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

	/**
	 * 处理页面内的 app 跳转链接，并在加载期间显示进度框。
	 */
	private class HelloWebViewClient extends WebViewClient {


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.v("Loading:" + url);
			if (url.contains("http://app/seat")) {

				Intent it = new Intent(ActivityDetailsActivity.this, SeatChooseActivity.class);
				 it.putExtra("id", url.replace("http://app/seat&", ""));
				startActivity(it);

			} else if (url.contains("http://app/filmDetail")) {
				Intent it = new Intent(ActivityDetailsActivity.this,
						MovieDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("filmId", url.replace("http://app/filmDetail&", ""));
				mBundle.putString("type", "all");
				it.putExtras(mBundle);
				it.putExtra("intype", 1);
				startActivity(it);

			} else {
				// Returning true below means the WebView does not load the URL by itself, so
				// ordinary links are loaded explicitly here.
				view.loadUrl(url);
			}
			return true ;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.v("Started:" + url);
			super.onPageStarted(view, url, favicon);
			// The dialog is created on the first page start and reused for every later page.
			if (loadDialog == null) {
				loadDialog = CustomProgressDialog
						.createDialog(ActivityDetailsActivity.this);
			}
			loadDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.v("Finished:" + url);
			if (loadDialog != null) {
				loadDialog.cancel();
			}
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			LogUtil.v("Error:" + failingUrl);
			if (loadDialog != null) {
				loadDialog.dismiss();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Cancels the loading dialog whenever it receives any message.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadDialog != null) {
				loadDialog.cancel();
			}
			super.handleMessage(msg);
		}

	};

}
