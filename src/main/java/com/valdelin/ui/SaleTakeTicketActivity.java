/*
 * Shows a concession order's redemption code and cinema name once the server reports them.
 * onCreate reads the order number from the intent, then starts a background thread that sends a
 * message to the main-thread handler every 5 seconds. The handler calls getData, which posts the
 * order id. A successful answer, or an unexpected status, sets the volatile flag ishave, and that
 * ends the polling loop. The loading dialog stays up until a code arrives, the poll limit is
 * reached, or the screen is destroyed.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleTakeTicketActivity extends BaseTitleActivity implements
		ActivityInit {
	private TextView tv_back;
	private TextView tv_buy;
	private ListView lv_order;
	private TextView tv_code;
	private TextView tv_shop;
	private LinearLayout ll_code;
	private LinearLayout ll_wait;
	private Button bt_send;
	private ScrollView sv;
	private CustomProgressDialog loadDialog;
	private String orderNo;
	/**
	 * Volatile because the main thread writes it and the polling thread reads it.
	 */
	private volatile boolean ishave;
	/**
	 * Touched only by the polling thread, so it needs no synchronization.
	 */
	private int count;
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	// Polls the goods status every 5 seconds, at most 10 times, until a code arrives
	Thread mythread = new Thread() {
		@Override
		public void run() {
			try {
				while (!ishave) {
					// Each pass sends, increments, then sleeps, so after the tenth request the
					// loop waits 5 more seconds and exits, about 50 seconds in all.
					if (count >= 10) {
						break;
					}
					h.sendMessage(new Message());
					count++;
					sleep(5000);
				}
				// Posted to the main thread because the dialog is a view. It dismisses only when
				// no code arrived, since success already dismissed it.
				h.post(new Runnable() {
					@Override
					public void run() {
						if (!ishave) {
							loadDialog.dismiss();
						}
					}
				});
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Built on the main thread with the activity, so getData runs there. The background thread
	 * never touches the network itself.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getData();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takesellticket);
		initBar();
		initView();
		initViewArr();
		initViewListener();

		mythread.start();
		loadDialog = CustomProgressDialog.createDialog(this);
		loadDialog.show();
	}

	private void getData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", orderNo);
		new XUtilsPost().noDialogAndTimeoutPost(params, "https://api.example/Api/sale/getGoodsStatus", new CallBackListen() {

			@Override
			public void onSuccess(String msg) {

				try {
					JSONObject json = new JSONObject(msg);
					// A "0" status shows the failure text but leaves ishave false, so the next
					// poll asks again.
					if (json.getString("status") == null
							|| json.getString("status").equals("0")) {
						tv_code.setText("支付失败");
					} else {
						if (loadDialog != null) {
							loadDialog.dismiss();
						}

						// Setting the flag ends the polling loop at its next check.
						ishave = true;
						tv_code.setText(json.getString("convcode") + "");
						tv_shop.setText(json.getString("cinemaName") + "");
						ll_code.setVisibility(View.VISIBLE);
						ll_wait.setVisibility(View.GONE);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onStatus(int statusCode, String statusMsg) {
				
				// Any status other than these two stops the polling
				if (statusCode != 201001 && statusCode != 201002) {
					// Any status outside the two listed codes ends polling, and the dialog is
					// closed because no code will come.
					ishave = true;
					if (loadDialog != null) {
						loadDialog.dismiss();
					}
				}
			}
		}, this);

	}

	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("卖品券码");
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onback();

			}
		});
		bt_send = (Button) findViewById(R.id.bt_send);
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		lv_order = (ListView) findViewById(R.id.lv_order);
		tv_code = (TextView) findViewById(R.id.tv_code);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
		sv = (ScrollView) findViewById(R.id.sv);

	}

	@Override
	public void initViewArr() {
		orderNo = this.getIntent().getStringExtra("order");

	}

	@Override
	public void initViewListener() {

		// Replaces the identical listener already set in initView.
		ivback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onback();

			}
		});

		tv_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onback();
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast goes out before NewMainActivity is brought forward.
				Intent intent = new Intent();
				intent.setAction(URLs.NEWMAINRECEIVEROPEN);
				SaleTakeTicketActivity.this.sendBroadcast(intent);
				Intent it = new Intent(SaleTakeTicketActivity.this,
						NewMainActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.baidu.mobstat.StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Setting ishave here lets the polling thread stop after its current sleep instead of
		// calling into a destroyed screen.
		ishave = true;
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		onback();
	}

	private void onback() {

		// FLAG_ACTIVITY_CLEAR_TOP finishes this screen and any others above an existing
		// NewMainActivity in the task.
		Intent it = new Intent(this, NewMainActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(it);

	}
}
