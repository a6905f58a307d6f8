/*
 * Shows a fixed renewal notice in tv_info, in which the recharge amount is highlighted in bold
 * blue by turning a small HTML string into styled text. initView also sets the title and hides the
 * right-hand bar item. The other two init hooks are empty, and tv_start and tv_stop are looked up
 * but not written here.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.contrl.ActivityInit;

/*
 * 全影通
 */
public class QYTActivity extends BaseTitleActivity implements ActivityInit{
	private TextView tv_info;
	private TextView tv_start;
	private TextView tv_stop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qyt);
		
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		// INVISIBLE hides the bar item but keeps its space, unlike GONE.
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("全影通");
		tv_info = (TextView) findViewById(R.id.tv_info);
	    tv_start = (TextView)findViewById(R.id.tv_start);
	    tv_stop = (TextView) findViewById(R.id.tv_stop);
		String str = "您的全影通即将过期，<font color=#209ee6><b>立即充值56元</b></font>将延长半年使用期";
		// Html.fromHtml turns the font colour and b tags into spans, which the TextView then draws
		// as coloured bold text.
		Spanned text = Html.fromHtml(str);
		tv_info.setText(text);
		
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
