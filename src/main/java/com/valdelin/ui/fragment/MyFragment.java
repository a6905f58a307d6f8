/*
 * A fragment that shows the signed-in user's account page: avatar, display name, balance, points,
 * a bind-card or bind-phone row, and a set of menu rows that open other screens. A login type of
 * -1 in AppConfig means nobody is signed in; every data load and most navigation checks it first.
 * User data is reloaded by getUserInfo in three cases: onStart while signed in, a pull-to-refresh,
 * and a broadcast on URLs.MAINMYRECEIVER. getUserInfo stores the parsed UserInfo in AppConfig, and
 * getData then reads it back from there to fill the views. Login and profile screens are started
 * with request code 1, so onActivityResult can reload the data or switch the host activity to its
 * main screen.
 */
package com.valdelin.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.Order;
import com.valdelin.bean.OrderStatu;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.BindActivity;
import com.valdelin.ui.BindNoCardActivity;
import com.valdelin.ui.BindNoPhoneActivity;
import com.valdelin.ui.LoginActivity;
import com.valdelin.ui.MyCardActivity;
import com.valdelin.ui.MyCommentsActivity;
import com.valdelin.ui.MyConsumeActivity;
import com.valdelin.ui.MyInfoActivity;
import com.valdelin.ui.MyMsgActivity;
import com.valdelin.ui.NewMainActivity;
import com.valdelin.ui.OrderListActivity;
import com.valdelin.ui.RechargeActivity;
import com.valdelin.ui.SaleListActivity;
import com.valdelin.ui.SettingActivity;
import com.valdelin.widget.MyInfoDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as its own click listener, and through ActivityInit it splits view setup into
 * initView, initViewArr and initViewListener, which onCreateView calls in that order.
 */
public class MyFragment extends BaseTitleFragment implements
        View.OnClickListener, ActivityInit {

    /**
     * Root view kept across onCreateView calls, so the same view tree and its listeners are reused
     * while it is kept.
     */
    private View v;
    /**
     * Only read in onCreateView; while it is false, every onCreateView call inflates and wires a
     * new layout.
     */
    private boolean isdata;
    /**
     * Set by getData from AppConfig; the ll_phone click reads it, so that click needs getData to
     * have run at least once.
     */
    private UserInfo user;
    private List<OrderStatu> list = new ArrayList<OrderStatu>();
    private LinearLayout ll_wddd, ll_wdxx, ll_zhcz, ll_xfjl, ll_phone,
            ll_wdqb,ll_mplb;
    private TextView tv_wddd, tv_wdxx, tv_xfjl, tv_card, tv_ye, tv_jf,
            tv_phone;
    private ImageView iv_card, iv_set, iv_phone;
    private Button bt_logout;
    private BitmapManager bm;
    private List<NameValuePair> pamarsList = new ArrayList<NameValuePair>();
    private PullToRefreshScrollView scrollview;
    private LinearLayout ll_card,ll_wdpl;
    private List<Order> orderlist = new ArrayList<Order>();
    private List<Order> deletelist = new ArrayList<Order>();
    private MyInfoDialog mid;
    /**
     * Built and registered at most once; onDestroy unregisters it when it is non-null.
     */
    private BroadcastReceiver receiver;

    public MyFragment() {
        this.bm = new BitmapManager(getActivity(), R.drawable.default_avatar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fresh layout means fresh view references, so all three init steps run again and the
        // listeners are attached to the new views.
        if (v == null || isdata == false) {
            v = inflater.inflate(R.layout.my, null);
            initView();
            initViewArr();
            initViewListener();

        }
        // A cached view may still be attached to the container from an earlier onCreateView;
        // returning a view that already has a parent makes the framework throw, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }

    @Override
    public void onStart() {
        // Data is only requested while someone is signed in; a signed-out user keeps the labels
        // set by getData or LoginOut.
        if (AppConfig.getAppConfig(getActivity()).getLoginType() != -1) {
            getUserInfo();
        }

        super.onStart();
    }

    /**
     * Posts to the user-info endpoint without a progress dialog, parses the reply into UserInfo,
     * saves it as the login user in AppConfig, then calls getData to redraw. On success or failure
     * it ends any pull-to-refresh in progress.
     */
    public void getUserInfo() {

        XUtilsPost xp = new XUtilsPost();
        xp.issave = true;
        xp.noDialogPost(new HashMap<String, String>(), "https://app.example/Api/user/getUserInfo",
                new CallBackListen() {

                    @Override
                    public void onSuccess(String data) {
                        // Runs before the data checks, so the refresh spinner stops even when the
                        // reply is null or does not parse.
                        scrollview.onRefreshComplete();
                        if (data != null) {
                            JSONObject jsonObject;
                            try {
                                // Building the JSONObject checks that the reply is JSON; if it is
                                // not, the JSONException skips both the save and the redraw, and
                                // the old user data stays.
                                jsonObject = new JSONObject(data);

                                if (jsonObject != null) {
                                    JSONTool jsonTool = JSONTool.getInstance();
                                    UserInfo info = jsonTool.parseResultJson(
                                            data, UserInfo.class);
                                    AppConfig c = AppConfig
                                            .getAppConfig(getActivity());
                                    // getData reads the user back from AppConfig, so the save has
                                    // to come before the getData call below.
                                    c.setLoginUser(info);
                                    getData();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        scrollview.onRefreshComplete();

                    }

                    @Override
                    public void onStatus(int errorNo, String strMsg) {

                    }
                }, getActivity());

    }

    /**
     * Fills the header and binding row from the UserInfo stored in AppConfig, or shows the
     * signed-out labels when the login type is -1.
     */
    private void getData() {


        if (AppConfig.getAppConfig(getActivity()).getLoginType() != -1) {
            bt_logout.setText("退出登录");
            user = AppConfig.getAppConfig(getActivity()).getUserinfo();
            bm.loadBitmap(user.getUserIcon(), iv_card);
            String alias = user.getUserNickname();
            // Fallback name when the nickname is null or empty: user login type 0 shows the mobile
            // number, and any other value shows the card id. For example, an empty nickname with
            // type 0 and mobile 13800000000 shows that number.
            if (user.getUserNickname() == null
                    || user.getUserNickname().equals("")) {
                if (AppConfig.getAppConfig(getActivity()).getUserLoginType() == 0) {
                    alias = user.getMobile();
                } else {
                    alias = user.getCardId();
                }
            }

            tv_card.setText(alias);

            // A null or empty balance leaves the earlier text in place; "0" is shown bare, and any
            // other value gets a currency sign, so "12.5" becomes "￥12.5".
            if (user.getUserMoney() != null && !user.getUserMoney().equals("")) {
                if (user.getUserMoney().equals("0")) {
                    tv_ye.setText("0");
                } else {
                    tv_ye.setText("￥" + user.getUserMoney());
                }
            }
            // Points follow the same null and empty rule as the balance but never get a prefix, so
            // both branches show the raw string.
            if (user.getIntegral() != null && !user.getIntegral().equals("")) {
                if (user.getIntegral().equals("0")) {
                    tv_jf.setText("0");
                } else {
                    tv_jf.setText(user.getIntegral());
                }
            }
            System.out.println(AppConfig.getAppConfig(getActivity())
                    .getUserLoginType());


            // Calls equals on the mobile and the card id directly, so both must be non-null. If
            // either is empty, the row offers to bind the missing item: type 0 offers the card and
            // type 1 offers the phone. Any other login type leaves the row unchanged.
            if (user.getMobile().equals("") || user.getCardId().equals("")) {

                if (AppConfig.getAppConfig(getActivity()).getUserLoginType() == 0) {
                    tv_phone.setText("绑定会员卡");
                    iv_phone.setImageResource(R.drawable.my_card);
                } else if (AppConfig.getAppConfig(getActivity())
                        .getUserLoginType() == 1) {
                    tv_phone.setText("绑定手机号");
                    iv_phone.setImageResource(R.drawable.my_sj);
                }
            } else {

                if (AppConfig.getAppConfig(getActivity()).getUserLoginType() == 0) {
                    tv_phone.setText("我的会员卡");
                    iv_phone.setImageResource(R.drawable.my_card);
                } else if (AppConfig.getAppConfig(getActivity())
                        .getUserLoginType() == 1) {
                    tv_phone.setText("我的手机号");
                    iv_phone.setImageResource(R.drawable.my_sj);
                }
            }

        } else {
            tv_card.setText("未登录");
            bt_logout.setText("点击登录");
        }

    }

    /**
     * Returns true when signed in. Otherwise it starts LoginActivity with request code 1 and
     * returns false, so each caller skips its own navigation.
     */
    private boolean isCanStart() {
        boolean bool = true;
        if (AppConfig.getAppConfig(getActivity()).getLoginType() == -1) {
            Intent it = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(it, 1);
            bool = false;
        }
        return bool;
    }

    /**
     * Signs out on the server first, and only changes local state once the call succeeds. On
     * failure the login type and the views stay as they were.
     */
    private void LoginOut() {

        XUtilsPost xp = new XUtilsPost();

        xp.post(new HashMap<String, String>(), "https://app.example/Api/user/logout",
                new CallBackListen() {

                    @Override
                    public void onSuccess(String data) {
                        // Setting the login type to -1 is what makes onStart, isCanStart and the
                        // logout button treat the user as signed out from here on.
                        AppConfig.getAppConfig(getActivity()).setLoginType(-1);
                        bt_logout.setText("点击登录");
                        tv_card.setText("未登录");
                        // Resets the header to signed-out values; this balance text includes a
                        // space, unlike the bare "0" that getData uses.
                        tv_ye.setText("￥ 0");
                        tv_jf.setText("0");
                        iv_card.setImageResource(R.drawable.default_avatar);
                        Intent it = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(it, 1);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onStatus(int errorNo, String strMsg) {

                    }
                }, getActivity());
    }

    /**
     * Looks up every view used by the fragment in v, so it has to run after v has been inflated
     * and before initViewListener.
     */
    @Override
    public void initView() {

        bt_logout = (Button) v.findViewById(R.id.bt_logout);
        iv_card = (ImageView) v.findViewById(R.id.iv_card);
        ll_card = (LinearLayout) v.findViewById(R.id.ll_card);
        iv_set = (ImageView) v.findViewById(R.id.iv_set);
        iv_phone = (ImageView) v.findViewById(R.id.iv_phone);


        tv_card = (TextView) v.findViewById(R.id.tv_card);
        tv_ye = (TextView) v.findViewById(R.id.tv_ye);
        tv_jf = (TextView) v.findViewById(R.id.tv_jf);
        tv_phone = (TextView) v.findViewById(R.id.tv_phone);

        ll_wddd = (LinearLayout) v.findViewById(R.id.ll_wddd);
        ll_wdxx = (LinearLayout) v.findViewById(R.id.ll_wdxx);
        ll_zhcz = (LinearLayout) v.findViewById(R.id.ll_zhcz);
        ll_xfjl = (LinearLayout) v.findViewById(R.id.ll_xfjl);
        ll_phone = (LinearLayout) v.findViewById(R.id.ll_phone);
        ll_wdqb = (LinearLayout) v.findViewById(R.id.ll_wdqb);
        ll_mplb = (LinearLayout) v.findViewById(R.id.ll_mplb);
        ll_wdpl = (LinearLayout) v.findViewById(R.id.ll_wdpl);
        tv_wddd = (TextView) v.findViewById(R.id.tv_wddd);
        tv_wdxx = (TextView) v.findViewById(R.id.tv_wdxx);
        tv_xfjl = (TextView) v.findViewById(R.id.tv_xfjl);

        // On pull-down, the refresh label shows the current date and time, then getUserInfo
        // reloads; both of its callbacks call onRefreshComplete to end the pull.
        scrollview = (PullToRefreshScrollView) v.findViewById(R.id.pull_refresh_scrollview);
        scrollview.getLoadingLayoutProxy().setPullLabel("下拉刷新");
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 下拉
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 更新显示的label
                scrollview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 得到数据
                getUserInfo();

            }

        });

    }

    /**
     * Request code 1 comes from LoginActivity and MyInfoActivity. Result 1 reloads the user data,
     * and result 2 asks the host to switch to its main screen, which needs the host activity to be
     * a NewMainActivity or the cast fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1 && resultCode == 1) {

            getUserInfo();

        }
        if (requestCode == 1 && resultCode == 2) {

            ((NewMainActivity) getActivity()).moveMain();
        }
        super.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up the reload broadcast. initMysAdapter currently does nothing.
     */
    @Override
    public void initViewArr() {

        initMysAdapter();

        // Registered once per fragment, not again with each new view, and unregistered in
        // onDestroy.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    getUserInfo();
                }

            };

            // The receiver is registered on the host activity, so onDestroy unregisters it through
            // getActivity as well.
            getActivity().registerReceiver(receiver,
                    new IntentFilter(URLs.MAINMYRECEIVER));
        }


    }

    private void initMysAdapter() {

    }



    /**
     * Every clickable row, the name, the settings icon and the logout button go to onClick, which
     * tells them apart by view id.
     */
    @Override
    public void initViewListener() {
        bt_logout.setOnClickListener(this);
        tv_card.setOnClickListener(this);
        ll_wdqb.setOnClickListener(this);
        ll_wddd.setOnClickListener(this);
        ll_wdxx.setOnClickListener(this);
        ll_zhcz.setOnClickListener(this);
        ll_xfjl.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
        iv_set.setOnClickListener(this);
        ll_card.setOnClickListener(this);
        ll_wdpl.setOnClickListener(this);
        ll_mplb.setOnClickListener(this);



    }

    /**
     * Picks the target screen by view id. Apart from settings, each screen is opened only if
     * isCanStart confirms the user is signed in.
     */
    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {


            case R.id.ll_wdpl:
                if (isCanStart()) {
                    it = new Intent(getActivity(), MyCommentsActivity.class);
                    startActivity(it);
                }
                break;


            case R.id.tvname:
                isCanStart();
                break;
            // Settings is the one entry that opens without a login check.
            case R.id.iv_set:

                it = new Intent(getActivity(), SettingActivity.class);
                startActivity(it);

                break;
            case R.id.ll_card:

                // Started for a result with request code 1, so returning result 1 from the profile
                // screen reloads the header.
                if (isCanStart()) {
                    it = new Intent(getActivity(), MyInfoActivity.class);
                    startActivityForResult(it, 1);

                }
                break;
            case R.id.ll_phone:

                if (isCanStart()) {

                    // Uses the same rule as the binding row in getData: if the mobile or card id
                    // is empty, BindActivity opens. If both are set, the screen depends on the
                    // login type, and values other than 0 or 1 open nothing.
                    if (user.getMobile().equals("")
                            || user.getCardId().equals("")) {
                        it = new Intent(getActivity(), BindActivity.class);
                        startActivity(it);
                    } else {

                        if (AppConfig.getAppConfig(getActivity())
                                .getUserLoginType() == 0) {
                            it = new Intent(getActivity(),
                                    BindNoCardActivity.class);
                            startActivity(it);

                        } else if (AppConfig.getAppConfig(getActivity())
                                .getUserLoginType() == 1) {
                            it = new Intent(getActivity(),
                                    BindNoPhoneActivity.class);
                            startActivity(it);
                        }
                    }
                }

                break;
            case R.id.ll_zhcz:
                if (isCanStart()) {
                    it = new Intent(getActivity(), RechargeActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.ll_wdqb:
                if (isCanStart()) {
                    it = new Intent(getActivity(), MyCardActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.ll_wddd:
                if (isCanStart()) {
                    Intent i = new Intent(getActivity(), OrderListActivity.class);
                    startActivity(i);
                }

                break;

            case R.id.ll_mplb:
                if (isCanStart()) {
                    it = new Intent(getActivity(), SaleListActivity.class);
                    startActivity(it);
                }
                break;

            case R.id.ll_xfjl:
                if (isCanStart()) {
                    it = new Intent(getActivity(), MyConsumeActivity.class);
                    startActivity(it);
                    // Opening the consumption history clears the badge text next to the row and
                    // hides it; the message row below does the same for its badge.
                    tv_xfjl.setText("");
                    tv_xfjl.setVisibility(View.GONE);

                }
                break;
            case R.id.ll_wdxx:
                if (isCanStart()) {
                    tv_wdxx.setText("");
                    tv_wdxx.setVisibility(View.GONE);
                    it = new Intent(getActivity(), MyMsgActivity.class);
                    startActivity(it);
                }
                break;

            case R.id.bt_logout:
                // The same button logs out when signed in and opens the login screen when signed
                // out, which matches the labels set by getData and LoginOut.
                if (AppConfig.getAppConfig(getActivity()).getLoginType() != -1) {
                    LoginOut();
                } else {
                    it = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(it, 1);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this page's resume to StatService; the onPause call below reports when it
        // leaves, so the two calls stay in pairs.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Only unregisters if initViewArr registered the receiver.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


}
