/*
 * Shows a share sheet with four platform icons and shares one prepared FrontiaSocialShareContent
 * through the Baidu Frontia social share API. The two-argument constructor stores the content,
 * takes the FrontiaSocialShare object, sets the share_dialog layout and calls init. init routes
 * each icon and the cancel text to onClick, and makes the ll_outside area dismiss the dialog.
 * onClick maps the tapped icon to a Frontia media type, starts the share and then cancels the
 * dialog. login separately runs a Sina Weibo authorization and records the returned user as
 * Frontia's current account.
 */
package com.valdelin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.valdelin.R;

public class MyShareDialog extends Dialog implements View.OnClickListener
{
    
    /**
     * The same content goes to every share call. Only the two-argument constructor sets it.
     */
    private FrontiaSocialShareContent mImageContent;
    
    /**
     * Obtained from Frontia.getSocialShare. Unlike RedbaoDialog, this class calls neither
     * setContext nor setClientId on it.
     */
    private FrontiaSocialShare mFrontShare;
    
    /**
     * login casts this to Activity, so it must be an Activity whenever login is called.
     */
    public Context context;

    private ImageView iv_wx,iv_qq,iv_qqkj,iv_sina;
    
    private LinearLayout ll;
    
    public String type;
    
    public TextView tvcancle; //取消
    
    public MyShareDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    /**
     * The three-argument constructor leaves the content, the share object and the views unset, so
     * only this constructor yields a working share sheet.
     */
    public MyShareDialog(Context context,FrontiaSocialShareContent content)
    {
        super(context, R.style.setting_dialog_style);
        this.context = context;
        this.mImageContent = content;
        mFrontShare = Frontia.getSocialShare();
        setContentView(R.layout.share_dialog);
        init();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    }
    
    private void init()
    {
        tvcancle = (TextView) findViewById(R.id.tvcancle);
        // tvcancle has no case of its own in onClick. A tap on it falls through the switch and
        // reaches the cancel call after it.
        tvcancle.setOnClickListener(this);
        
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_qq = (ImageView) findViewById(R.id.iv_qq);
        iv_qqkj = (ImageView) findViewById(R.id.iv_qqkj);
        iv_sina = (ImageView) findViewById(R.id.iv_sina);
        
        iv_wx.setOnClickListener(this);
        iv_qq.setOnClickListener(this);
        iv_qqkj.setOnClickListener(this);
        iv_sina.setOnClickListener(this);
        
        // Taps on the surrounding ll_outside area close the dialog with dismiss, which does not
        // fire a cancel listener.
        findViewById(R.id.ll_outside).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Each case shares the same content under a different MediaType string. Of all the
        // callbacks, only the Sina Weibo onFailure does anything, so results are not reported back
        // to the dialog.
        switch (v.getId())
        {
            case R.id.iv_wx:
                mFrontShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(),
                        new FrontiaSocialShareListener(){

                            @Override
                            public void onSuccess()
                            {
                                
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg)
                            {
                                
                            }

                            @Override
                            public void onCancel()
                            {
                                
                            }
                },true);
                break;
                
            case R.id.iv_qq:
                mFrontShare.share(mImageContent, FrontiaAuthorization.MediaType.QQFRIEND.toString(),
                        new FrontiaSocialShareListener(){

                            @Override
                            public void onSuccess()
                            {
                                
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg)
                            {
                                
                            }

                            @Override
                            public void onCancel()
                            {
                                
                            }
                },true);
                break;
                
            case R.id.iv_sina:
                mFrontShare.share(mImageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                        new FrontiaSocialShareListener(){

                            @Override
                            public void onSuccess()
                            {
                                
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg)
                            {
                                // Prints to standard output only. For example, errCode 5 with
                                // errMsg "denied" prints 5-----denied.
                                System.out.println(errCode+"-----"+errMsg);
                            }

                            @Override
                            public void onCancel()
                            {
                                
                            }
                },true);
                break;
                
            // The iv_qqkj icon maps to QZONE, while iv_qq maps to QQFRIEND.
            case R.id.iv_qqkj:
                
                mFrontShare.share(mImageContent, FrontiaAuthorization.MediaType.QZONE.toString(),
                        new FrontiaSocialShareListener(){

                            @Override
                            public void onSuccess()
                            {
                                
                            }

                            @Override
                            public void onFailure(int errCode, String errMsg)
                            {
                                
                            }

                            @Override
                            public void onCancel()
                            {
                                
                            }
                },true);
                break;
                

        }
        // Runs after the switch for any clicked view, so the dialog closes as soon as a share
        // starts, without waiting for its listener. cancel also fires any registered cancel
        // listener.
        cancel();
    }
    
    /**
     * Turns on Sina Weibo single sign-on with the given app key, then authorizes against the
     * Activity held in context. On success the returned FrontiaUser becomes Frontia's current
     * account, and failure or cancel does nothing.
     */
    public void login()
    {
        final FrontiaAuthorization mAuthorization = Frontia.getAuthorization();
        mAuthorization.enableSSO(
                FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                "YOUR_SINAWEIBO_APP_KEY");
        // The cast throws ClassCastException if the dialog was built with a non-Activity context.
        mAuthorization.authorize((Activity) context,
                FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                new FrontiaAuthorizationListener.AuthorizationListener()
                {

                    @Override
                    public void onSuccess(FrontiaUser result)
                    {
                        Frontia.setCurrentAccount(result);
                        String sb = "social id: " + result.getId() + "\n"
                                + "token: " + result.getAccessToken() + "\n"
                                + "expired: " + result.getExpiresIn();
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg)
                    {

                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
    }
    
    /**
     * Being a static nested class, it can be created without a MyShareDialog instance.
     */
    public static class ViewHolder{
        public Button bt_use;
        public LinearLayout ll_item;
        public TextView tv_time,tv_name,tv_price;
    }

}
