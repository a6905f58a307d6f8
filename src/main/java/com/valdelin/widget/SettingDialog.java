package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valdelin.R;

/**
 * Bottom sheet with two choices, bt1 and bt2, and a cancel button. The caller listens to bt1
 * and bt2 itself.
 */
public class SettingDialog extends Dialog {
	public Button bt1, bt2;
	private Button btcancle;

	public SettingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.settingdialog);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		btcancle = (Button) findViewById(R.id.btcancle);
		btcancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setButtonContent(String bt1text, String bt2text) {
		bt1.setText(bt1text);
		bt2.setText(bt2text);
	}

	/**
	 * Shows both choices.
	 */
	public void setTwoButton() {
		bt1.setVisibility(View.VISIBLE);
		bt2.setVisibility(View.VISIBLE);
	}
}
