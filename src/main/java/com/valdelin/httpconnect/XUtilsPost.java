/*
 * Sends form-encoded POST requests through xUtils HttpUtils and parses the server's JSON envelope,
 * with a disk cache (ACache) placed in front of it. Each public post method flattens the map into
 * RequestParams, builds a cache key of the url plus concatenated keys and values, and sends only
 * when the entry is missing or expired or issave is set. Otherwise it replays the cached data.
 * send() checks connectivity and hands the result to parseJsonData, which maps the status code
 * onto the CallBackListen. For some status codes it first calls login() or gettoken(), and these
 * rebuild the same request and resend it through this instance. An instance holds one request's
 * state (hm, url, cb, context, params), so it should serve only one request at a time.
 */
package com.valdelin.httpconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valdelin.AppConfig;
import com.valdelin.AppContext;
import com.valdelin.URLs;
import com.valdelin.bean.Order;
import com.valdelin.bean.UrlData;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.ACache;
import com.valdelin.common.JSONTool;
import com.valdelin.common.LogUtil;
import com.valdelin.common.StringUtils;
import com.valdelin.ui.LoginActivity;
import com.valdelin.ui.TakeTicketActivity;
import com.valdelin.widget.CustomProgressDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class XUtilsPost {
    /**
     * When non-null, send() casts cb to CallBackListenOb and passes this object along with the
     * data, so the listener given must be of that type.
     */
    public Object ob;
    private Context context;
    private String url;
    private RequestParams params = new RequestParams();
    /**
     * Set true only when a response has status 0; send() then routes to the success callback,
     * otherwise to failure.
     */
    private boolean isok;
    private Map<String, String> hm;
    private CallBackListen cb;
    private HttpUtils http;
    /**
     * Controls whether the server's text message is shown as a Toast after a response; the
     * internal login and token requests turn it off.
     */
    private boolean istoast = true;
    /**
     * When true, the cache is skipped and the request always goes out, and addTokenId adds a
     * "refresh" timestamp parameter.
     */
    public boolean issave=false;
    /**
     * Cache key suffix, built from each key and value in map iteration order and appended to the
     * url. It is appended to and never cleared, so reusing an instance makes the key longer.
     */
    private String save = "";
    /**
     * The "text" field of the last response, or "" when it is empty; send() toasts it when istoast
     * is set.
     */
    private String retext = "";
    /**
     * Records that a progress dialog was shown, so that a timeout retry shows it again.
     */
    private boolean isdialog;
    /**
     * Guards the single automatic resend after a socket timeout.
     */
    private boolean resent;
    private CustomProgressDialog loadDialog;
    DateFormat clsdf;
    /**
     * Needed only for the pay url timeout path, which reads its order code; it must be set via
     * setOrder before such a request.
     */
    private Order order;

    public void setOrder(Order order) {
        this.order = order;
    }

    // 自动登陆
    private void login() {
        // Rebuilds the credentials stored in AppConfig for a silent re-login. Its success handler
        // writes this outer instance's params and calls its send, so the original request is
        // retried with the same url and callback.
        Map<String, String> map = new HashMap<String, String>();
        map.put("userAccount", AppConfig.getAppConfig(context)
                .getLogin().get("username"));
        map.put("userPasswd", AppConfig.getAppConfig(context)
                .getLogin().get("userpwd"));
        // cinemaCode is added only for login type 1.
        if (AppConfig.getAppConfig(context).getUserLoginType()==1) {
            map.put("cinemaCode", AppConfig.getAppConfig(context)
                    .getLogin().get("vipshopId"));
        }
        // A separate instance is used so the login request's own hm, url and cb do not overwrite
        // the pending request's state. issave forces a network call, and istoast suppresses its
        // message.
        XUtilsPost nx = new XUtilsPost();
        nx.istoast = false;
        nx.issave = true;
        nx.noDialogAndTimeoutPost(map, "https://api.ticket-service.example/Api/user/login",
         new CallBackListen() {
                @Override
                public void onSuccess(String data) {
                    // Params are rebuilt from the original hm because addTokenId already appended
                    // tokenId and sign to the old object. The resend then carries the refreshed
                    // session.
                    params = new RequestParams();
                    Iterator iter = hm.entrySet().iterator();
                    while (iter.hasNext()) {
                        Entry entry = (Entry) iter.next();
                        params.addBodyParameter((String) entry.getKey(),
                                (String) entry.getValue());
                    }
                    addTokenId(params);
                    send(params);

                    // After re-login, the profile is fetched and parsed into UserInfo for
                    // AppConfig. On failure, the stored login state is reset with setLoginType(-1,
                    // ...).
                    new XUtilsPost().post(new HashMap<String, String>(),
                            "https://api.ticket-service.example/Api/user/getUserInfo",
                            new CallBackListen() {

                                @Override
                                public void onSuccess(String data) {
                                    if (data != null) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(
                                                    data);
                                            if (jsonObject != null) {
                                                JSONTool jsonTool = JSONTool
                                                        .getInstance();
                                                UserInfo info = jsonTool
                                                        .parseResultJson(data,
                                                                UserInfo.class);
                                                AppConfig c = AppConfig
                                                        .getAppConfig(context);
                                                c.setLoginUser(info);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error,
                                                      String msg) {
                                    AppConfig c = AppConfig
                                            .getAppConfig(context);
                                    c.setLoginType(-1, "", "", "", -1);
                                }

                                @Override
                                public void onStatus(int status, String msg) {

                                }
                            }, context);
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // 登陆失败
                    AppConfig.getAppConfig(context).setLoginType(-1);
                }

                @Override
                public void onStatus(int status, String msg) {

                }
            }, context);
    }

    // 获取token
    private void gettoken() {
        // Requests a fresh tokenId with the app version, device id and app credentials. It uses a
        // separate instance with no toast and issave set so the cache never answers.
        Map<String, String> map = new HashMap<String, String>();
        // appVersion 是当前app 版本号
        map.put(
                "appVersion",
                ((AppContext) context.getApplicationContext()).getVersion());

        String deviceId = ((AppContext) context.getApplicationContext())
                .getUserDeviceId();
        map.put("deviceType", "android");
        map.put("appAccount", "YOUR_APP_ACCOUNT");
        map.put("appPasswd", "YOUR_APP_PASSWORD");
        map.put("deviceNumber", deviceId);
        XUtilsPost nx = new XUtilsPost();
        nx.issave = true;
        nx.istoast = false;
        nx.noDialogAndTimeoutPost(map, "https://api.ticket-service.example/Api/service/getToken",
                new CallBackListen() {

                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject ob = new JSONObject(data);
                            if (ob != null) {
                                // The new tokenId is stored before addTokenId runs, so the resent
                                // request signs with and carries the new token rather than the old
                                // one.
                                AppConfig c = AppConfig.getAppConfig(context);
                                c.setTokenId(ob.getString("tokenId"));
                                params = new RequestParams();
                                Iterator iter = hm.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Entry entry = (Entry) iter.next();
                                    params.addBodyParameter(
                                            (String) entry.getKey(),
                                            (String) entry.getValue());
                                }
                                addTokenId(params);
                                send(params);
                                // defaultLevel is stored only after the resend has been started. A
                                // missing field throws JSONException, which is caught and printed.
                                c.setDefaultLevel(ob.getString("defaultLevel"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onStatus(int status, String msg) {

                    }
                }, context);

    }

    // 解析json数据
    private String parseJsonData(String resultJsonStr, String url) {
        // Returns the payload for the callback or null. A missing "text" or "status" field throws
        // JSONException, which ends in null, and send() then reports a failure with an empty
        // message.
        try {
            JSONObject jsonObject = new JSONObject(resultJsonStr);
            if (jsonObject.getString("text") != null
                    && !jsonObject.getString("text").equals("")) {
                retext = jsonObject.getString("text");
            } else {
                retext = "";
            }
            // Status 0 is the only success path. It returns "data", and when "timeOut" is present
            // and non-zero it caches that data under url + save.
            if (jsonObject.getInt("status") == 0) {
                isok = true;
                // 有timeOut时缓存服务器返回的数据
                if (!jsonObject.isNull("timeOut") && jsonObject.getInt("timeOut") != 0) {
                    LogUtil.v("存缓存" + url + save);
                    if (jsonObject.getString("data") != null
                            && !jsonObject.getString("data").equals("")) {
                        // UrlData stores the data, the lifetime string in seconds and the creation
                        // time in milliseconds; isTimeOut later compares these. Empty data is
                        // never cached.
                        ACache.get(context).put(
                                url + save,
                                new UrlData(jsonObject.getString("data"),
                                        jsonObject.getString("timeOut"), System
                                        .currentTimeMillis()));
                    }
                }
                return jsonObject.getString("data");
            } else if (jsonObject.getInt("status") == 1) {
                // Statuses 1 and -1 leave isok false, so send() passes this text to the listener's
                // onFailure.
                return jsonObject.getString("text");
            } else if (jsonObject.getInt("status") == -1) {
                return jsonObject.getString("text");
            } else if (jsonObject.getInt("status") == 201001
                    || jsonObject.getInt("status") == 201002) {
                // For 201001 and 201002, only onStatus is called. Returning null makes send() also
                // call onFailure with "", because isok stays false.
                cb.onStatus(jsonObject.getInt("status"), "");
                return null;
            } else if (jsonObject.getInt("status") == 20001) {
                // 登陆过期
                if (AppConfig.getAppConfig(context).getLogin().get("username") != null
                        && !AppConfig.getAppConfig(context).getLogin()
                        .get("username").equals("")) {
                    // With a stored username, it re-logs in silently and the request is resent.
                    // Without one, it opens LoginActivity for a result with request code 999, and
                    // that needs context to be an Activity.
                    login();
                } else {
                    ((Activity) context).startActivityForResult(new Intent(
                            context, LoginActivity.class), 999);
                }
                // onStatus fires right away, before any retried request finishes, so a listener
                // may see this status and later the retried result.
                cb.onStatus(jsonObject.getInt("status"), "");

                return null;
            } else if (jsonObject.getInt("status") == 200101) {
                // For 200101, "data" is itself a JSON string, and its orderNo goes to onStatus.
                JSONObject js = new JSONObject(jsonObject.getString("data"));
                cb.onStatus(jsonObject.getInt("status"), js.getString("orderNo"));
                return null;

            } else if (jsonObject.getInt("status") == 10001) {
                // 对应的是token过期
                gettoken();
                // gettoken() runs asynchronously, and the resent request later reports through the
                // same cb.
                cb.onStatus(jsonObject.getInt("status"), "");
                return null;
            } else {
                // 除此以外的为未知的错误
                cb.onStatus(jsonObject.getInt("status"), "");
                // Any other status reports through onStatus and also returns text, which send()
                // delivers through onFailure.
                return jsonObject.getString("text");
            }

        } catch (JSONException e) {
            // A malformed response is only printed here; the null result leads to a failure
            // callback with an empty message.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The dialog is created once per instance and reused, so a timeout retry shows the same dialog
     * again.
     */
    private void hasdialog(Context context) {
        if (loadDialog == null) {
            loadDialog = CustomProgressDialog.createDialog(context);
        }
        loadDialog.show();
        isdialog = true;
    }

    // 有超时时间的方法
    private void hastimeout() {
        // Socket, connect and cache-expiry limits are set to 30000 ms, which is 30 seconds.
        http.configSoTimeout(30000);
        http.configCurrentHttpCacheExpiry(30000);
        http.configTimeout(30000);
    }

    // 无超时时间的方法
    private void hasnotimeout() {
        // 10000000 ms is about 2.8 hours, which is the long-running variant's limit.
        http.configSoTimeout(10000000);
        http.configCurrentHttpCacheExpiry(10000000);
        http.configTimeout(10000000);
    }

    // 添加token数据
    private void addTokenId(RequestParams params) {
        // The refresh timestamp makes each forced request's parameters differ.
        if (issave) {
            params.addBodyParameter("refresh",
                    System.currentTimeMillis() + "");
        }
        // tokenId is read from AppConfig at call time, so it must be set before any request;
        // gettoken() sets it.
        params.addBodyParameter("tokenId", AppConfig.getAppConfig(context)
                .getTokenId());
        // Concatenates every hm value in iteration order, then appends the tokenId.
        StringBuffer sign = new StringBuffer();
        Set<Entry<String, String>> set = hm.entrySet();
        Iterator<Entry<String, String>> it = set.iterator();

        while (it.hasNext()) {
            Entry<String, String> entry = it.next();
            sign.append(entry.getValue());
        }
        sign.append(AppConfig.getAppConfig(context).getTokenId());

        // The SHA-1 and then MD5 digest input is the decimal character count of that
        // concatenation. For example, values "a" and "bc" with a 10-character token give length
        // 13, so "13" is hashed.
        String msign = StringUtils.getMD5(StringUtils.getSHA1(sign.length() + ""));
        // The sign is the first 8 and last 8 characters of the digest, 16 in total.
        params.addBodyParameter(
                "sign",
                msign.substring(0, 8)
                        + msign.substring(msign.length() - 8, msign.length()));
        System.out.println("sign="
                + msign.substring(0, 8)
                + msign.substring(msign.length() - 8, msign.length()));

    }

    /**
     * An empty cached string is delivered as null, the same as send() does for an empty live
     * payload.
     */
    private void getSaveData(UrlData udata, CallBackListen cb) {
        LogUtil.v("使用缓存" + udata.getData());
        if (udata.getData().equals("")) {
            cb.onSuccess(null);
        } else {
            cb.onSuccess(udata.getData());
        }
    }

    // 有对话框，无超时的post方法
    public void noTimeoutPost(Map<String, String> hm, String url,
                              CallBackListen cb, Context context) {
        // Shows a dialog and uses the long timeout; params and save are rebuilt from hm before the
        // cache lookup.
        Iterator<Entry<String, String>> iter = hm.entrySet().iterator();
        params = new RequestParams();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();

            params.addBodyParameter(entry.getKey(), entry.getValue());
            save += entry.getKey() + entry.getValue();
        }
        // The key is url + save, so the same url with different parameters is cached separately.
        UrlData udata = (UrlData) ACache.get(context)
                .getAsObject(url + save);
        // Fields are set only on the network path, and send() and the callbacks depend on them. A
        // cache hit calls cb right away and never touches them.
        if (issave || udata == null
                || isTimeOut(udata.getCreatetime(), udata.getTimeout())) {

            this.hm = hm;
            this.url = url;
            this.cb = cb;
            this.context = context;
            http = new HttpUtils();
            hasnotimeout();
            hasdialog(context);
            addTokenId(params);
            send(params);
        } else {
            getSaveData(udata, cb);
        }

    }
    /**
     * Uses the 30-second timeout without a progress dialog; otherwise the flow matches post().
     */
    public void noDialogPost(Map<String, String> hm, String url,
                             CallBackListen cb, Context context) {
        Iterator<Entry<String, String>> iter = hm.entrySet().iterator();
        params = new RequestParams();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();

            params.addBodyParameter(entry.getKey(), entry.getValue());
            save += entry.getKey() + entry.getValue();
        }
        UrlData udata = (UrlData) ACache.get(context)
                .getAsObject(url + save);
        if (issave || udata == null
                || isTimeOut(udata.getCreatetime(), udata.getTimeout())) {

            this.hm = hm;
            this.url = url;
            this.cb = cb;
            this.context = context;
            http = new HttpUtils();
            hastimeout();
            addTokenId(params);
            send(params);
        } else {
            getSaveData(udata, cb);
        }

    }

    // 有对话框，有超时时间的方法
    public void post(Map<String, String> hm, String url, CallBackListen cb,
                     Context context) {
        // Shows a dialog and uses the 30-second timeout, which is the standard path.
        Iterator<Entry<String, String>> iter = hm.entrySet().iterator();
        params = new RequestParams();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();

            params.addBodyParameter(entry.getKey(), entry.getValue());
            save += entry.getKey() + entry.getValue();
        }
        UrlData udata = (UrlData) ACache.get(context)
                .getAsObject(url + save);
        if (issave || udata == null
                || isTimeOut(udata.getCreatetime(), udata.getTimeout())) {

            this.hm = hm;
            this.url = url;
            this.cb = cb;
            this.context = context;
            http = new HttpUtils();
            hastimeout();
            hasdialog(context);
            addTokenId(params);
            send(params);
        } else {
            getSaveData(udata, cb);
        }


    }

    /**
     * Takes caller-built RequestParams and appends the hm entries to them. The cache lookup uses
     * the save value held before this call's entries are added.
     */
    public void postIO(RequestParams params, Map<String, String> hm,
                       String url, CallBackListen cb, Context context) {
        // On a fresh instance save is "", so this lookup uses the bare url.
        UrlData udata = (UrlData) ACache.get(context)
                .getAsObject(url + this.save);
        if (issave || udata == null
                || isTimeOut(udata.getCreatetime(), udata.getTimeout())) {
            this.params = params;
            Iterator<Entry<String, String>> iter = hm.entrySet().iterator();
            while (iter.hasNext()) {
                Entry<String, String> entry = iter.next();

                this.params.addBodyParameter(entry.getKey(), entry.getValue());
                save += entry.getKey() + entry.getValue();
            }
            System.out.println(save);

            this.hm = hm;
            this.url = url;
            this.cb = cb;
            this.context = context;
            http = new HttpUtils();
            hastimeout();
            hasdialog(context);
            addTokenId(this.params);
            send(this.params);
        } else {
            getSaveData(udata, cb);
        }


    }

    /**
     * Uses no dialog and the long timeout; login() and gettoken() use this variant for their inner
     * requests.
     */
    public void noDialogAndTimeoutPost(Map<String, String> hm, String url,
                                       CallBackListen cb, Context context) {
        Iterator<Entry<String, String>> iter = hm.entrySet().iterator();
        params = new RequestParams();
        while (iter.hasNext()) {
            Entry<String, String> entry = iter.next();

            params.addBodyParameter(entry.getKey(), entry.getValue());
            save += entry.getKey() + entry.getValue();
        }
        UrlData udata = (UrlData) ACache.get(context)
                .getAsObject(url + save);
        if (issave || udata == null
                || isTimeOut(udata.getCreatetime(), udata.getTimeout())) {

            this.hm = hm;
            this.url = url;
            this.cb = cb;
            this.context = context;
            http = new HttpUtils();
            hasnotimeout();

            addTokenId(params);
            send(params);
        } else {
            getSaveData(udata, cb);
        }

    }

    /**
     * 判断是否超时
     *
     * @param time    缓存创建的时间（毫秒）
     * @param timeOut 缓存存活的秒数
     */
    private boolean isTimeOut(long time, String timeOut) {
        LogUtil.v("存缓存时间" + time);
        LogUtil.v("当前时间" + System.currentTimeMillis());
        LogUtil.v("缓存差" + (System.currentTimeMillis() - time));
        LogUtil.v("缓存存在时间" + Integer.parseInt(timeOut) * 1000);
        // For example, created at 1000 ms with timeOut "60" and checked at 70000 ms, the age is
        // 69000, which is more than 60000, so the entry is expired. A non-numeric timeOut throws
        // NumberFormatException.
        int i = Integer.parseInt(timeOut);
        return (System.currentTimeMillis() - time) > (i * 1000);
    }

    // 访问网络
    private void send(RequestParams params) {
        // Reads url, context, http and cb from the fields, so one of the public post methods must
        // have set them first.
        LogUtil.v("当前的url的值+++  " + url);
        // 判断网络状况
        boolean isConnct = ((AppContext) context.getApplicationContext())
                .isNetworkConnected();
        // Offline, it dismisses the dialog, shows a long Toast and calls cb.onFailure with a null
        // error without trying the network.
        if (isConnct) {

            http.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The dialog is dismissed before parsing, because parsing may open
                            // LoginActivity or start a relogin.
                            if (loadDialog != null)
                                loadDialog.dismiss();
                            LogUtil.v(url + "--------" + responseInfo.result);
                            // parseJsonData may already have called cb.onStatus before the success
                            // or failure call below.
                            String s = parseJsonData(responseInfo.result, url);
                            // An empty payload is changed to null so listeners see one form for no
                            // data.
                            if (s != null && s.equals("")) {
                                s = null;
                            }
                            if (istoast) {
                                if (retext != null && !retext.equals("")) {
                                    Toast.makeText(context, retext,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Success requires status 0. The ob check picks the two-argument
                            // CallBackListenOb callback.
                            if (isok) {
                                if (ob != null) {
                                    ((CallBackListenOb) cb).onSuccess(s, ob);
                                } else {
                                    cb.onSuccess(s);
                                }
                            } else {
                                // This calls the anonymous RequestCallBack's own onFailure with a
                                // null error, which skips the cause mapping and forwards the
                                // message to cb.
                                if (s != null) {
                                    onFailure(null, s);
                                } else {
                                    onFailure(null, "");
                                }

                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Maps known network causes to fixed user messages before
                            // cb.onFailure; other causes keep the library's message.
                            if (loadDialog != null && loadDialog.isShowing())
                                loadDialog.dismiss();
                            if (error != null) {
                                if (error.getCause() instanceof JSONException) {
                                    msg = "错误:数据解析异常!";
                                    LogUtil.v("错误:数据解析异常!");
                                } else if (error.getCause() instanceof SocketTimeoutException) {
                                    // Re-shows the dialog for the retry only if this request had
                                    // shown one.
                                    if (isdialog && !resent) {
                                        hasdialog(context);
                                    }
                                    // A pay request that times out is not retried. It broadcasts
                                    // two refresh actions and opens TakeTicketActivity with the
                                    // order code.
                                    if (url.endsWith("/Api/user/pay")){
                                        Intent i=new Intent();
                                        i.setAction(URLs.MAINMYRECEIVER);
                                        context.sendBroadcast(i);
                                        Intent ii=new Intent();
                                        ii.setAction(URLs.MAINMYCARDRECEIVER);
                                        context.sendBroadcast(ii);
                                        Intent intent=new Intent();
                                        // order must have been set via setOrder; otherwise this
                                        // dereference fails.
                                        intent.putExtra("order", order.getOrderCode());
                                        intent.setClass(context, TakeTicketActivity.class);
                                        context.startActivity(intent);
                                    }else if (!resent){
                                        // 超时重发一次，结果由重发的请求回调
                                        resent = true;
                                        // The retry reuses the already signed params on this
                                        // instance. Returning here means cb hears only the retry's
                                        // result, and a second timeout falls through to the
                                        // timeout message.
                                        send(XUtilsPost.this.params);
                                        return;
                                    }
                                    LogUtil.v("错误:连接超时!");
                                    msg = "错误:连接超时!";
                                } else if (error.getCause() instanceof java.net.ConnectException) {
                                    LogUtil.v("错误:连接服务器失败!");
                                    msg = "错误:连接服务器失败!";
                                } else if (error.getCause() instanceof java.net.SocketException) {
                                    LogUtil.v("错误:连接服务器失败!");
                                    msg = "错误:连接服务器失败!";
                                } else if (error.getCause() instanceof UnknownHostException) {
                                    LogUtil.v("错误:无法访问");
                                    msg = "错误:无法访问!";
                                }
                            }

                            // Reached for every failure except the single timeout resend, with
                            // error possibly null and msg possibly replaced above.
                            cb.onFailure(error, msg);
                        }
                    });
        } else {
            // The dialog is dismissed only if it is showing, since no-dialog requests never create
            // one.
            if (loadDialog != null && loadDialog.isShowing())
                loadDialog.dismiss();
            Toast.makeText(context, "网络异常，请稍候重试", Toast.LENGTH_LONG).show();
            cb.onFailure(null, "网络异常，请稍候重试");
        }

    }
}
