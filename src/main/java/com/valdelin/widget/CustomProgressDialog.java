package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valdelin.R;

/**
 * Centred spinner with a short message, shown while a request or a payment runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Custom_progress);
		dialog.setContentView(R.layout.custom_dialog_layout);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	/**
	 * Replaces the default "加载中..." under the spinner.
	 */
	public void setMessage(String message) {
		TextView tips_text = (TextView) findViewById(R.id.tips_text);
		if (tips_text != null) {
			tips_text.setText(message);
		}
	}
}
