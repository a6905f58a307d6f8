/*
 * Shows one of three fixed web pages in a WebView, chosen by the integer "type" extra of the
 * launching intent, with a matching title in the bar inherited from BaseTitleActivity. onCreate
 * sets the layout and calls initBar, then initView. initView configures the WebView, attaches the
 * inner client, picks the title and address, and starts the load. The inner client shares the
 * activity's loadDialog field: the dialog is shown while each page loads and dismissed when it
 * finishes. onPause and onResume report to StatService.
 */
package com.valdelin.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.widget.CustomProgressDialog;

public class WebViewActivity extends BaseTitleActivity implements ActivityInit {
    /**
     * Holds the intent's "type" extra, which initView's switch matches against the three constants
     * below.
     */
    private int type;
    private final int TypeStep = 0;// 购票流程
    private final int TypeBenefit = 1;// 会员权益
    private final int TypeCoupon = 2;// 优惠码使用
    private WebView wbView;
    private String url;
    private CustomProgressDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weblayout);
        initBar();
        initView();
    }

    @Override
    public void initView() {

        // An intent without the extra gets TypeStep, so the first page is the fallback.
        type = getIntent().getIntExtra("type", TypeStep);
        // tvbarright comes from the base class; made invisible, it still keeps its space in the
        // bar.
        tvbarright.setVisibility(View.INVISIBLE);
        wbView = (WebView) findViewById(R.id.webview);

        wbView.getSettings().setSupportZoom(true);
        wbView.getSettings().setNeedInitialFocus(false);
        wbView.getSettings().setJavaScriptEnabled(true);
        wbView.getSettings().setDefaultTextEncodingName("utf-8");
        wbView.getSettings().setSupportMultipleWindows(true);
        wbView.setWebViewClient(new HelloWebViewClient());
        switch (type) {
            case TypeStep:
                tvtitle.setText("购票流程");
                url = "http://wap.cinema-site.example/index.php?route=vip/step";
                break;
            case TypeBenefit:
                tvtitle.setText("会员权益");
                url = "http://wap.cinema-site.example/index.php?route=vip/benefit";
                break;
            case TypeCoupon:
                tvtitle.setText("优惠码使用");
                url = "http://wap.cinema-site.example/index.php?route=vip/couponUse";
                break;
            default:
                break;
        }
        wbView.loadUrl(url);
    }

    /**
     * The dialog field it uses belongs to the activity, so one dialog serves every page load of
     * this view.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The null check covers a finish with no earlier start; isShowing avoids dismissing a
            // dialog that is already closed.
            if (loadDialog != null && loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Created on the first page start and reused for later loads.
            if (loadDialog == null)
                loadDialog = CustomProgressDialog.createDialog(WebViewActivity.this);
            loadDialog.show();
        }
    }

    @Override
    public void initViewArr() {

    }

    @Override
    public void initViewListener() {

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
