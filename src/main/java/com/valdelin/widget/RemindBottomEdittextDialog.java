/*
 * Every constructor sets the remind_bottom_edittext_dialog layout and runs init, so the views are
 * looked up once before any call to setInfo or show. setInfo takes a Spanned, so styled text keeps
 * its formatting in tv_info, which setInfo also makes visible. show wraps the base call and prints
 * a message instead of throwing if showing fails.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelin.R;
import com.lidroid.xutils.http.RequestParams;

/**
 * Bottom dialog with a text input. tvcancle dismisses it, and bt_use reads the typed value.
 */
public class RemindBottomEdittextDialog extends Dialog
{

    /**
     * Only the single-argument constructor sets this.
     */
    private Context context;
    
    private TextView tv_info,tvcancle;
    
    private EditText et_info;
    
    private Button bt_use;
    
    
    public RemindBottomEdittextDialog(Context context)
    {
        super(context, R.style.setting_dialog_style);
        this.context = context;
        this.setContentView(R.layout.remind_bottom_edittext_dialog);
        init();
    }
    
    public RemindBottomEdittextDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.setContentView(R.layout.remind_bottom_edittext_dialog);
        init();
    }

    public RemindBottomEdittextDialog(Context context, int theme)
    {
        super(context, theme);
        this.setContentView(R.layout.remind_bottom_edittext_dialog);
        init();
    }
    

        private void init()
        {
            et_info = (EditText)findViewById(R.id.et_info);
            tv_info = (TextView)findViewById(R.id.tv_info);
            tvcancle = (TextView)findViewById(R.id.tvcancle);
            tvcancle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    RemindBottomEdittextDialog.this.dismiss();
                }
            });
            bt_use = (Button)findViewById(R.id.bt_use);
            bt_use.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only non-empty input goes on. For example, typing 123 adds the query
                    // parameter volumeNum=123 to a new xUtils RequestParams.
                    if (et_info.getText().toString()!=null&&!"".equals(et_info.getText().toString()))
                    {
                        RequestParams param = new RequestParams();
                        param.addQueryStringParameter("volumeNum", et_info.getText().toString());
                    }
                }
            });
        }

        /**
         * Like RemindBottomDialog.setInfo, this reveals tv_info before setting its text.
         */
        public void setInfo(Spanned content)
        {
            tv_info.setVisibility(View.VISIBLE);
            tv_info.setText(content);
        }
        
        

        @Override
        public void show()
        {
            try
            {
                super.show();
            }
            catch (Exception e)
            {
                // As in RemindBottomDialog, the exception only prints this message and the dialog
                // stays hidden.
                System.out.println("show错误");
            }
        }
}
