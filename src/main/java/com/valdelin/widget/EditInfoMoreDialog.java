/*
 * Shows a yes/no dialog from the edit_info_dialog layout in which both buttons cancel the dialog.
 * Only the constructor that takes a style sets the content view and wires the buttons. With the
 * other two constructors, iv_yes and iv_no stay null.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;

public class EditInfoMoreDialog extends Dialog implements
			android.view.View.OnClickListener {

	/**
	 * Public so callers can reach the buttons. They are assigned only by init.
	 */
	public ImageView iv_no,iv_yes;
	private TextView tv_title;
	private LinearLayout ll_info;
	public EditInfoMoreDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	public EditInfoMoreDialog(Context context, int defStyle) {
		super(context, defStyle);
		setContentView(R.layout.edit_info_dialog);
		init();
	}

	public EditInfoMoreDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private void init() {
		iv_yes=(ImageView) findViewById(R.id.iv_yes);
		iv_no=(ImageView) findViewById(R.id.iv_no);
		tv_title=(TextView) findViewById(R.id.tv_title);
		ll_info=(LinearLayout) findViewById(R.id.ll_info);

		iv_yes.setOnClickListener(this);
		iv_no.setOnClickListener(this);
		
		addTypeView();
	}
	
	private void addTypeView(){
		
	}


	/**
	 * Both buttons call cancel, so either one runs any cancel listener set on the dialog and then
	 * closes it.
	 */
	@Override
	public void onClick(View v) {
		  
			switch (v.getId()) {
			case R.id.iv_no:
				this.cancel();
				break;
			case R.id.iv_yes:
				this.cancel();
				break;
			}
	}

}
