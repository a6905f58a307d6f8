/*
 * A dialog that lets the user pick a date on wheels and saves it as the user's birthday. initView
 * seeds the wheels from a yyyy-MM-dd string, or from today if the string is not a valid date.
 * Commit reads the wheel value, passes it to UIHelper.EditUser with the activity's callback, and
 * closes the dialog. The hosting context must be a MyInfoActivity.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valdelin.R;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.JudgeDate;
import com.valdelin.contrl.ScreenInfo;
import com.valdelin.contrl.WheelMain;
import com.valdelin.ui.MyInfoActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WheelTimeDialog extends Dialog implements android.view.View.OnClickListener {

	public WheelTimeDialog(Context context) {
		super(context);
		this.context=context;
	}

	/**
	 * Only this constructor inflates and installs the picker layout, which initView and the button
	 * lookups depend on.
	 */
	public WheelTimeDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		timepickerview=LayoutInflater.from(context).inflate(R.layout.timepicker, null);
		setContentView(timepickerview);
		
	}

	/**
	 * Stores no context and inflates no layout.
	 */
	public WheelTimeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public WheelMain wheelMain;
	public String date;
	private Button btcancle,btcommit;
	private View timepickerview;
	private MyInfoActivity activity;
	private Context context;
	private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Call after construction and before showing, because it wires the buttons found in the
	 * inflated layout.
	 */
	public void initView(String date){
		ScreenInfo screenInfo=new ScreenInfo((MyInfoActivity)context);
		wheelMain=new WheelMain(timepickerview);
		wheelMain.screenheight=screenInfo.getHeight();
		  Calendar calendar = Calendar.getInstance();
		  // falls back to today when the given date is not in yyyy-MM-dd form
		  if(JudgeDate.isDate(date, "yyyy-MM-dd")){
		   try {
		    calendar.setTime(dateFormat.parse(date));
		   } catch (ParseException e) {
		    e.printStackTrace();
		   }
		  }
		  // Calendar months are zero-based, so 2020-03-15 yields month 2, passed to the picker
		  // unchanged.
		  int year=calendar.get(Calendar.YEAR);
		  int month=calendar.get(Calendar.MONTH);
		  int day=calendar.get(Calendar.DAY_OF_MONTH);
		  wheelMain.initDateTimePicker(year, month, day);
		  btcancle=(Button) findViewById(R.id.btcancle);
		  btcommit=(Button) findViewById(R.id.btcommit);
		  btcancle.setOnClickListener(this);
		  btcommit.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Keeps the picked value in the public date field before sending it under the key
		// userBirthday.
		case R.id.btcommit:
			date=wheelMain.getTime();
			activity=(MyInfoActivity) context;
			UIHelper.EditUser("userBirthday", date, activity.cb,context);
			cancel();
			break;
		case R.id.btcancle:
			cancel();
			break;
		}
	}

}
