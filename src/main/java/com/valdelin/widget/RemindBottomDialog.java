/*
 * A bottom-style notice whose text views are filled in by the caller and whose bt2 button
 * dismisses it. Every constructor sets the remind_bottom_dialog layout and runs init, so the
 * public tv_info, tv_title and tv_moviename fields are ready right after construction. show
 * catches any exception from the base call, so a failed show only prints a message.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdelin.R;

public class RemindBottomDialog extends Dialog
{

    public TextView tv_info;
    
    private Button bt2;

    public TextView tv_title;
    
    public TextView tv_moviename;


    public RemindBottomDialog(Context context)
    {
        super(context, R.style.setting_dialog_style);
        this.setContentView(R.layout.remind_bottom_dialog);
        init();
    }
    
    public RemindBottomDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.setContentView(R.layout.remind_bottom_dialog);
        init();
    }

    public RemindBottomDialog(Context context, int theme)
    {
        super(context, theme);
        this.setContentView(R.layout.remind_bottom_dialog);
        init();
    }

    private void init()
    {
        tv_info = (TextView)findViewById(R.id.tv_info);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_moviename = (TextView)findViewById(R.id.tv_moviename);
        bt2 = (Button)findViewById(R.id.bt2);
        bt2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RemindBottomDialog.this.dismiss();
            }
        });
    }


    /**
     * Makes tv_info visible before setting its text, so the info line appears only once a caller
     * supplies content.
     */
    public void setInfo(String content)
    {
        tv_info.setVisibility(View.VISIBLE);
        tv_info.setText(content);
    }

    /**
     * This takes a String, so a call with a String picks this overload and sets tv_title. A call
     * with another CharSequence or a resource id still goes to Dialog's own window title.
     */
    public void setTitle(String title)
    {
        tv_title.setText(title);
    }

    @Override
    public void show()
    {
        // The catch means a show that throws, for example when the context's window is no longer
        // valid, leaves the dialog hidden and does not reach the caller.
        try
        {
            super.show();
        }
        catch (Exception e)
        {
            System.out.println("show错误");
        }
    }
}
