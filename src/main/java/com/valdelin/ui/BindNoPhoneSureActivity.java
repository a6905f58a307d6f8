/*
 * Unbinds the account's phone number with an SMS validation code. The code button posts the cached
 * mobile number with codeType "unbind", and when the request succeeds it starts a RemainTask on a
 * new Timer with the code button and a count of 60. The bind button checks only that a code was
 * typed, then posts it with type "1" to the unbind endpoint. On success it broadcasts the
 * account-change action and returns to NewMainActivity with CLEAR_TOP.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.common.StringUtils;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.contrl.RemainTask;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.RemindDialog;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 解绑手机界面
 */
public class BindNoPhoneSureActivity extends BaseTitleActivity implements ActivityInit
{
    private Button bt_bind,btcode;
    private RemindDialog rd;
    private EditText etcode;
    /**
     * Holds the most recent countdown task; each successful code request replaces it with a new
     * task on a new Timer.
     */
    private RemainTask remainTask;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_no_phone_sure);
        initBar();
        initView();
        initViewArr();
        initViewListener();
    }

    @Override
    public void initView()
    {
        etcode = (EditText) findViewById(R.id.etcode);
        btcode = (Button) findViewById(R.id.btcode);
        bt_bind = (Button) findViewById(R.id.bt_bind);
    }

    @Override
    public void initViewArr()
    {
        tvbarright.setVisibility(View.GONE);
        tvtitle.setText("解除绑定");
    }

    @Override
    public void initViewListener()
    {
        btcode.setOnClickListener(new OnClickListener() //获取验证码
        {
            @Override
            public void onClick(View v)
            {
                Map<String, String> map = new HashMap<String, String>();
                // The number comes from the cached user info. A null or empty number shows an
                // error toast and sends no request.
                String phone = AppConfig.getAppConfig(BindNoPhoneSureActivity.this).getUserinfo().getMobile();
                if(phone != null && !phone.equals(""))
                {
                    map.put("userMobile", phone);
                    map.put("codeType", "unbind");
                    new XUtilsPost().post(map, "https://cinema.example/Api/service/getValidateCode", new CallBackListen()
                    {
                        @Override
                        public void onSuccess(String response)
                        {
                            // With a delay of 0 and a period of 1000 ms, the task runs at once and
                            // then once every second.
                            Timer timer = new Timer();
                            remainTask = new RemainTask(btcode, 60, timer);
                            timer.schedule(remainTask, 0, 1000);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg)
                        {

                        }

                        @Override
                        public void onStatus(int state, String mess)
                        {

                        }
                    }, BindNoPhoneSureActivity.this);
                }
                else
                {
                    Toast.makeText(BindNoPhoneSureActivity.this, "绑定手机错误，请联系客服", Toast.LENGTH_SHORT).show();
                }
            }
        });
        bt_bind.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = etcode.getText().toString();
                // An empty code shows a prompt and sends nothing. The code is not checked on the
                // device beyond being non-empty.
                if(StringUtils.isEmpty(code))
                {
                    Toast.makeText(BindNoPhoneSureActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("validateCode", code);
                    // Type "1" marks a phone unbind, while the card unbind screen sends type "0".
                    map.put("type", "1");
                    new XUtilsPost().post(map, "https://cinema.example/Api/user/setUserUnBind", new CallBackListen()
                    {
                        @Override
                        public void onSuccess(String response)
                        {
                            Intent i = new Intent();
                            i.setAction(URLs.MAINMYRECEIVER);
                            // Any receiver registered for URLs.MAINMYRECEIVER is told that the
                            // binding changed before the main screen is shown.
                            sendBroadcast(i);
                            Intent it = new Intent(BindNoPhoneSureActivity.this, NewMainActivity.class);
                            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 解除绑定成功跳转到主界面
                            startActivity(it);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg)
                        {
                        }

                        @Override
                        public void onStatus(int state, String mess)
                        {
                        }
                    }, BindNoPhoneSureActivity.this);
                }

            }
        });

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        StatService.onResume(this);
    }

}
