/*
 * A prompt whose iv_x image cancels it and whose bt_regist button opens RechargeActivity and
 * finishes the hosting Activity. The (Context, int) constructor sets regist_dialog as the content
 * and keeps the context. The owner then has to call init, which looks up both views and routes
 * their clicks to onClick.
 */
package com.valdelin.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.valdelin.R;
import com.valdelin.ui.RechargeActivity;

public class RegistDialog extends Dialog implements View.OnClickListener
{
    
    private Context context;
    
    private Button bt_regist;
    
    private ImageView iv_x;    

    public RegistDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    /**
     * The only constructor that sets both the layout and context, which init and onClick need.
     */
    public RegistDialog(Context context, int theme)
    {
        super(context, theme);
        this.setContentView(R.layout.regist_dialog);
        this.context = context;
    }
    
    public RegistDialog(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * No constructor calls this. It needs a content view containing bt_regist and iv_x to be set
     * first.
     */
    public void init()
    {
        bt_regist = (Button)findViewById(R.id.bt_regist);
        iv_x = (ImageView)findViewById(R.id.iv_x);
        iv_x.setOnClickListener(this);
        bt_regist.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        int resId = v.getId();
        switch (resId) {
        case R.id.iv_x:
            cancel();
            break;
        case R.id.bt_regist:
            // The cast requires context to be an Activity, and the dialog itself is not dismissed
            // on this path.
            context.startActivity(new Intent(context, RechargeActivity.class));
            ((Activity) context).finish();
            break;
        default:
            break;
        }
    }
}
