/*
 * Fetches an HTML document chosen by the intent's type and shows it in a WebView, turning in-page
 * links into app navigation. onCreate sets up the WebView and reads the extras, sets the title
 * from the type, then getHtml posts the type. The response is decoded with Html.fromHtml and
 * loaded as HTML. HelloWebViewClient shows a progress dialog while a page loads and hides it when
 * loading finishes or fails. It also intercepts every link: seat links open SeatChooseActivity,
 * film links open MovieDetailActivity, and all others go to an external app.
 */
package com.valdelin.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

/**
 * HTML信息展示界面
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlInfoActivity extends BaseTitleActivity implements
		ActivityInit, View.OnClickListener {


	private WebView web;
	private String url, ac_url, type;
	private CustomProgressDialog loadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		initBar();
		initView();//控件初始化
		initViewArr();//数据初始化
		initViewListener();//监听器加载
		getHtml();
	}


	/**
	 * 获取html代码
	 */
	private void getHtml() {
		Map<String, String> map = new HashMap<String, String>();
		// The type selects which document the server returns.
		map.put("type", type);

		new XUtilsPost().post(map, "https://api.ticketing.example/Api/service/getHtmlInfo",
				new CallBackListen() {

					@Override
					public void onStatus(int errorNo, String strMsg) {
					}

					@Override
					public void onSuccess(String result) {
						// Replaces the url extra read in initView with the response body.
						url = result;
						// Html.fromHtml(...).toString() yields the text form, so entity-encoded
						// markup such as "&lt;p&gt;" becomes "<p>" and is then rendered as HTML.
						web.loadDataWithBaseURL("", Html.fromHtml(url)
								.toString(), "text/html", "utf-8", "");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}, HtmlInfoActivity.this);


	}

	@Override
	public void initView() {
		ivback = (ImageView) findViewById(R.id.ivback);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvbarright.setVisibility(View.GONE);

		web = (WebView) findViewById(R.id.web);
		web.getSettings().setSupportZoom(true);// 支持缩放
		web.getSettings().setNeedInitialFocus(false);// 不用获取页面焦点
		web.getSettings().setJavaScriptEnabled(true);// 解析JS
		// 设置编码格式
		web.getSettings().setDefaultTextEncodingName("utf-8");
		// 支持通过JS打开新的窗口
		web.getSettings().setSupportMultipleWindows(true);
		// Page scripts can call WebViewUtil's exposed methods under the name "android".
		web.addJavascriptInterface(new WebViewUtil(this), "android");

		web.setWebViewClient(new HelloWebViewClient());

		web.getSettings().setPluginState(WebSettings.PluginState.ON);

		web.getSettings().setAllowFileAccess(true);
		url = getIntent().getStringExtra("url");

		type = getIntent().getStringExtra("type");
	}


	@Override
	public void initViewArr() {
		// A missing or empty type hides the top bar. An unknown non-empty type keeps the bar but
		// leaves the title unchanged.
		if(null != type && !type.equals("")) {
			if(type.equals("voucher")) {
				tvtitle.setText("票券规则");
			} else if(type.equals("registration")) {
				tvtitle.setText("影城服务协议");
			}
		} else {
			findViewById(R.id.top).setVisibility(View.GONE);
		}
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
		default:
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

	Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadDialog != null)
				loadDialog.cancel();
			super.handleMessage(msg);
		}
	};

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.v("Loading:" + url);

			// contains() matches the seat prefix anywhere in the link, while replace() strips only
			// the prefix followed by "&". For example, the prefix followed by "&42" passes id
			// "42".
			if (url.contains("http://app/seat")) {
				Intent it = new Intent(HtmlInfoActivity.this,
						SeatChooseActivity.class);
				it.putExtra("id", url.replace("http://app/seat&", ""));
				startActivity(it);
			} else if (url.contains("http://app/filmDetail")) {
				Intent it = new Intent(HtmlInfoActivity.this,
						MovieDetailActivity.class);

				Bundle mBundle = new Bundle();
				mBundle.putString("filmId",
						url.replace("http://app/filmDetail&", ""));
				// MovieDetailActivity receives the film id plus the fixed values type "all" and
				// intype 1.
				mBundle.putString("type", "all");
				it.putExtras(mBundle);
				it.putExtra("intype", 1);

				startActivity(it);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			// Returning true stops the WebView from navigating itself, so every clicked link
			// leaves this page.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.v("Started:" + url);
			super.onPageStarted(view, url, favicon);
			// The dialog is created on the first page start and reused for later loads.
			if (loadDialog == null)
				loadDialog = CustomProgressDialog
						.createDialog(HtmlInfoActivity.this);
			loadDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			LogUtil.v("Finished:" + url);
			if (loadDialog != null)
				loadDialog.cancel();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String des,
				String failingUrl) {
			LogUtil.v("Error:" + failingUrl);
			if (loadDialog != null)
				loadDialog.dismiss();
			super.onReceivedError(view, errorCode, des, failingUrl);
		}
	}

}
