/*
 * Builds the date picker screen. WheelMain gets the inflated layout and the screen height, is
 * seeded from a Calendar, and on confirm its yyyy-MM-dd text goes to UIHelper.EditUser. Only
 * onSuccess finishes the activity, so a failure or a non-success status leaves the picker open.
 */
package com.valdelin.ui;

import android.os.Bundle;
import android.view.View;

import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.UIHelper;
import com.valdelin.contrl.JudgeDate;
import com.valdelin.contrl.ScreenInfo;
import com.valdelin.contrl.WheelMain;
import com.valdelin.httpconnect.CallBackListen;
import com.lidroid.xutils.exception.HttpException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Birth date picker opened from the age and constellation rows. "确定" saves the date as the
 * user's birthday and closes the screen.
 */
public class SeleteDateActivity extends BaseTitleActivity {
	private WheelMain wheelMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand because WheelMain needs this same root view to find the
		// wheels.
		View view = getLayoutInflater().inflate(R.layout.seletedate, null);
		setContentView(view);
		initBar();
		tvtitle.setText("选择日期");
		tvbarright.setVisibility(View.VISIBLE);
		tvbarright.setText("确定");

		// Starts on the stored birthday, or today when there is none in yyyy-MM-dd form.
		Calendar calendar = Calendar.getInstance();
		UserInfo user = AppConfig.getAppConfig(this).getUserinfo();
		if (user != null && JudgeDate.isDate(user.getUserBirthday(), "yyyy-MM-dd")) {
			try {
				calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(user.getUserBirthday()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		wheelMain = new WheelMain(view);
		// Set before initDateTimePicker, which reads screenheight to size the text.
		wheelMain.screenheight = new ScreenInfo(this).getHeight();
		// Calendar.MONTH is 0-based, which is what initDateTimePicker expects.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		tvbarright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTime yields zero-padded yyyy-MM-dd text, the same form JudgeDate accepts when
				// this screen opens again.
				UIHelper.EditUser("userBirthday", wheelMain.getTime(), new CallBackListen() {
					@Override
					public void onSuccess(String data) {
						finish();
					}

					@Override
					public void onStatus(int status, String msg) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				}, SeleteDateActivity.this);
			}
		});
	}
}
