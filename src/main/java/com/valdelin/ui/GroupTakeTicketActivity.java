/*
 * Shows the voucher codes of a group-buy order and polls the server until they are ready. onCreate
 * reads the order number from the intent, shows a progress dialog and starts a background thread.
 * Every 5 seconds, for up to 10 tries, that thread sends a message to refreshHandler, which calls
 * getData on the main thread. When a response has a non-"0" status, getData shows the goods name
 * and count, adds one row per code and sets ishave, which ends the polling. The dialog is closed
 * on success, when polling gives up, or in onDestroy. All three navigation controls and the back
 * key return to NewMainActivity.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.FoodPackage;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CustomProgressDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：团购购买后得到的团购券
 */
public class GroupTakeTicketActivity extends BaseTitleActivity implements
        ActivityInit {

    private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

    private ListView lv_order;
    private TextView tv_back, tv_buy, tv_shop, tv_num;
    private ScrollView sv;

    private List<FoodPackage> list_fp;
    private String orderNo;
    private JSONObject json;
    /**
     * Volatile because the polling thread reads this flag while the main thread sets it from the
     * network callback and from onDestroy.
     */
    private volatile boolean ishave;//有数据就不做处理
    private CustomProgressDialog loadDialog;//自定义弹框

    private LinearLayout ll_code, ll_wait, ll_codenum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takegroupticket);
        //初始化标题栏
        initBar();
        initView();// 初始化控件
        initViewArr();// 初始化控件数据
        initViewListener();// 初始化监听
        mythread.start();

        loadDialog = CustomProgressDialog.createDialog(GroupTakeTicketActivity.this);
        loadDialog.show();
    }


    /**
     * Number of requests sent so far. With a 5-second sleep after each one, the limit of 10 gives
     * up after about 50 seconds.
     */
    private int count;
    /**
     * Only the waiting happens on this thread, so sleep never blocks the UI. The request itself
     * starts from refreshHandler on the main thread.
     */
    Thread mythread = new Thread() {
        public void run() {//开启一个子线程
            try {
                while (!ishave && count < 10) {
                    Message message = new Message();
                    refreshHandler.sendMessage(message);//获取数据
                    ++count;
                    sleep(5000);//5秒查找一次
                }
                // Runs on the main thread once polling stops. If codes arrived, the success path
                // or onDestroy has already closed the dialog, so it is closed here only when
                // nothing came.
                refreshHandler.post(new Runnable() {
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
     * Created on the main thread when the activity is built, so handleMessage runs there. The
     * message carries nothing; each one starts exactly one getData request.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getData();
        }
    };

    /**
     * 查询团购券码数据
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("orderid", orderNo);
        new XUtilsPost().noDialogAndTimeoutPost(map, "https://api.ticketing.example/Api/sale/getRoundStatus", new CallBackListen() {

                    @Override
                    public void onSuccess(String result) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            // A status of "0" leaves the waiting layout in place so the next poll
                            // tries again. A missing key makes getString throw, which the catch
                            // below logs.
                            if (json.getString("status") != null
                                    && !json.getString("status").equals("0")) {

                                if (loadDialog != null) {
                                    loadDialog.dismiss();
                                }

                                // Once set, the polling loop exits after its current sleep.
                                ishave = true;

                                tv_num.setText(json.getString("number"));//电子券购买数量

                                ll_code.setVisibility(View.VISIBLE);
                                ll_wait.setVisibility(View.GONE);

                                tv_shop.setText(json.getString("goodsName"));//商品名称

                                // Each element adds one row labelled with its 1-based position,
                                // e.g. index 2 gives "电子券码3", in array order.
                                JSONArray ja = json.getJSONArray("codes");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject js = ja.getJSONObject(i);
                                    //生成动态布局
                                    View convertView = LayoutInflater.from(GroupTakeTicketActivity.this).inflate(R.layout.code_item_17, null);
                                    TextView tv_code = (TextView) convertView.findViewById(R.id.tv_code);
                                    tv_code.setText("电子券码" + (i + 1));
                                    TextView tv_code_num = (TextView) convertView.findViewById(R.id.tv_code_num);
                                    tv_code_num.setText(js.getString("code"));
                                    ll_codenum.addView(convertView);
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onStatus(int errorNo, String strMsg) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                }, GroupTakeTicketActivity.this


        );
    }

    @Override
    public void initView() {
        tvbarright.setVisibility(View.INVISIBLE);
        tvtitle.setText("团购券码");
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_shop = (TextView) findViewById(R.id.tv_shop);
        tv_num = (TextView) findViewById(R.id.tv_num);
        lv_order = (ListView) findViewById(R.id.lv_order);
        ll_code = (LinearLayout) findViewById(R.id.ll_code);
        ll_wait = (LinearLayout) findViewById(R.id.ll_wait);
        ll_codenum = (LinearLayout) findViewById(R.id.ll_codenum);
        sv = (ScrollView) findViewById(R.id.sv);

    }

    @Override
    public void initViewArr() {
        // Unchecked cast of the serialized "list" extra. The "order" extra is the id that getData
        // sends.
        list_fp = (List<FoodPackage>) getIntent().getSerializableExtra("list");
        orderNo = getIntent().getStringExtra("order");
    }

    @Override
    public void initViewListener() {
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

        // Sends the broadcast before returning to the main screen; the other two back paths skip
        // it.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(URLs.NEWMAINRECEIVEROPEN);
                sendBroadcast(intent);

                Intent it = new Intent(GroupTakeTicketActivity.this,
                        NewMainActivity.class);
                // If NewMainActivity is already in the task, the activities above it, this one
                // included, are finished.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            }
        });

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

    @Override
    protected void onDestroy() {
        // Ends polling after the current sleep and keeps the final posted runnable from closing
        // the dialog again.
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
        Intent it = new Intent(GroupTakeTicketActivity.this,
                NewMainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
    }
}
