/*
 * A popup holding a list of tappable rows, each inflated from the myinfodialog_item layout and
 * appended to the ll_info container. The single-argument constructor sets the layout, keeps the
 * context and runs init, which makes a tap on the ll_outside area dismiss the dialog. Callers then
 * call either addButton overload once per row: one takes its label and remotely loaded icon from
 * an OrderStatu, the other takes a plain label and a drawable resource id.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.OrderStatu;
import com.valdelin.common.BitmapManager;

public class MyInfoDialog extends Dialog
{
    

    /**
     * Used by both addButton overloads to inflate rows. Only the single-argument constructor sets
     * it.
     */
    private Context context;
    
    /**
     * Each addButton call appends one row here as the last child, so rows appear in the order they
     * were added.
     */
    public LinearLayout ll_info;
    
    /**
     * Loads each OrderStatu icon into its row's image view. It is created only by the
     * single-argument constructor.
     */
    private BitmapManager bm;
    
    public MyInfoDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }
    
    public MyInfoDialog(Context context)
    {
        // setContentView has to run before init, because init looks up ll_info and ll_outside
        // inside this layout.
        super(context, R.style.setting_dialog_style);
        setContentView(R.layout.myinfodialog);
        this.context = context;
        bm = new BitmapManager();
        init();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    }
    
    private void init()
    {
        this.setCanceledOnTouchOutside(true);
        ll_info = (LinearLayout)findViewById(R.id.ll_info);
        findViewById(R.id.ll_outside).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
    
    /**
     * Relies on context and ll_info, which only the single-argument constructor sets up.
     */
    public void addButton(OrderStatu os, View.OnClickListener listen)
    {
        // The item is inflated with a null parent, so it starts detached and joins the list only
        // through addView at the end.
        LinearLayout ll = (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.myinfodialog_item, null);
        TextView tv_name = (TextView)ll.findViewById(R.id.tv_name);
        ImageView iv_icon = (ImageView)ll.findViewById(R.id.iv_icon);
        ll.setOnClickListener(listen);
        tv_name.setText(os.getStatusName());
        // Stores os as the row's tag, so a listener shared by several rows can read getTag from
        // the clicked view to tell them apart.
        ll.setTag(os);
        bm.loadBitmap(os.getIcon(), iv_icon);
        ll_info.addView(ll);
    }
    
    /**
     * Unlike the OrderStatu overload, this sets no tag and loads the icon straight from a resource
     * id, not through BitmapManager.
     */
    public void addButton(String name, View.OnClickListener listen, int image)
    {
        LinearLayout ll = (LinearLayout)LayoutInflater.from(context)
                .inflate(R.layout.myinfodialog_item, null);
        TextView tv_name = (TextView)ll.findViewById(R.id.tv_name);
        ImageView iv_icon = (ImageView)ll.findViewById(R.id.iv_icon);
        ll.setOnClickListener(listen);
        tv_name.setText(name);
        iv_icon.setImageResource(image);
        ll_info.addView(ll);
    }
    
}
