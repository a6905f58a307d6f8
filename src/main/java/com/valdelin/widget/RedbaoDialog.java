/*
 * Shows a prompt whose send button shares one prepared FrontiaSocialShareContent to WeChat friends
 * through Baidu Frontia, and whose iv_x image closes it. Only the constructor that takes the
 * content does the full setup. It initializes Frontia with the api_key meta value, configures the
 * FrontiaSocialShare with this context and a WeChat client id, and calls init to route both views
 * to onClick. The (Context, int) constructor sets the layout but leaves the share object unset and
 * never calls init.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.valdelin.R;
import com.valdelin.baidu.push.Utils;

import org.json.JSONObject;

public class RedbaoDialog extends Dialog implements View.OnClickListener
{

    private Context context;
    
    private Button bt_send;
    
    private ImageView iv_x;
    
    private JSONObject json;

    private FrontiaSocialShare mSocialShare;

    private FrontiaSocialShareContent mImageContent;

    public RedbaoDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public RedbaoDialog(Context context, int theme)
    {
        super(context, theme);
        this.setContentView(R.layout.redbao_dialog);
        this.context = context;
    }
    
    public RedbaoDialog(Context context, FrontiaSocialShareContent content)
    {
        super(context, R.style.setting_dialog_style);
        setContentView(R.layout.redbao_dialog);
        this.mImageContent = content;

        // Frontia.init runs before getSocialShare, using the value that Utils.getMetaValue returns
        // for the name api_key.
        Frontia.init(context, Utils.getMetaValue(context, "api_key"));
        mSocialShare = Frontia.getSocialShare();
        mSocialShare.setContext(context);
        // The WeChat client id is registered under MediaType.WEIXIN, while the share in onClick
        // targets WEIXIN_FRIEND.
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
        this.context = context;
        init();
    }



    public RedbaoDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public void init()
    {
        bt_send = (Button) findViewById(R.id.bt_send);
        iv_x = (ImageView) findViewById(R.id.iv_x);
        iv_x.setOnClickListener(this);
        bt_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        int resId = v.getId();
        // Any other view id reaches default and is ignored.
        switch (resId)
        {
            case R.id.iv_x:
                cancel();
                break;
            case R.id.bt_send:
                // The listener ignores every outcome, and the dialog is cancelled right after this
                // call, so nothing here waits for the share to finish.
                mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(), new FrontiaSocialShareListener() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int errCode, String errMsg) {
                    }

                    @Override
                    public void onCancel() {

                    }
                }, true);
                cancel();
                break;
            default:
                break;
        }
        
    }
}
