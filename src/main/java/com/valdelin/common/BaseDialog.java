/*
 * Builds a reusable modal dialog from base_dialog_layout, sized to 80% of the screen width, with
 * an optional title, message, custom content and two buttons. Callers construct it with an
 * Activity context, chain the setters (each returns the dialog) and then show it. Each button
 * first dismisses the dialog and then calls the listener registered for it, if one is set, passing
 * the dialog itself.
 */
package com.valdelin.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;

/**
 * 自定义Dialog控件
 * 
 */
public class BaseDialog extends Dialog {
	private Context mContext;
	private View mDialogView;
	private LinearLayout dialogContent;
	private Button btnNegative;
	private Button btnPositive;
	private EditText mEditText;
	private OnBaseDialogClickListener mPositiveListener;
	private OnBaseDialogClickListener mNegativeListener;
	private TextView tvTitle;
	private TextView tvDialogMessage;

	/**
	 * Back press and outside taps both close the dialog without calling either button listener.
	 */
	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		mContext = context;
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		createView(context);
	}

	private void createView(Context context) {
		Window dialogWindow = getWindow();
		// The cast requires context to be an Activity; any other Context throws ClassCastException
		// here, during construction.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度随内容自适应
		// For example, a 1080 px wide display gives an 864 px dialog; the int cast truncates any
		// fraction.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		dialogWindow.setAttributes(p);
		// Window attributes are applied before the content view is set, and the lookups below come
		// after it so that findViewById can find the layout's views.
		setContentView(R.layout.base_dialog_layout);
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		btnNegative = (Button) findViewById(R.id.btnNegative); // 左边按钮，默认是取消，点击就是调用dismiss
		btnPositive = (Button) findViewById(R.id.btnPositive); // 右边按钮，默认是确定
		dialogContent = (LinearLayout) findViewById(R.id.dialogContent); // 弹出框的内容，可以随意调整
		tvTitle = (TextView) findViewById(R.id.tvDialogTitile); // 表头标题
		tvDialogMessage = (TextView) findViewById(R.id.tvDialogMessage); // 提示信息
		btnPositive.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				// Dismissal happens before the callback, so a listener that wants the dialog to
				// stay visible has to show it again.
				BaseDialog.this.dismiss();  //点击关闭按钮，默认是消失
				if (mPositiveListener != null) {
					mPositiveListener.onClick(BaseDialog.this);
				}
			}
		});
		btnNegative.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View view) {
				BaseDialog.this.dismiss();
				if (mNegativeListener != null) {
					mNegativeListener.onClick(BaseDialog.this);
				}
			}
		});
	}

	public void dismiss() {
		super.dismiss();
	}

	/**
	 * The null check makes the view update a no-op when the layout lacks the view, while the call
	 * chain still returns the dialog.
	 */
	public BaseDialog setTitleText(CharSequence title) {
		if (tvTitle != null) {
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setText(title);
		}
		return this;
	}
	
	public BaseDialog setMessage(CharSequence text) {
		if (tvDialogMessage != null) {
			tvDialogMessage.setVisibility(View.VISIBLE);
			tvDialogMessage.setText(text);
		}
		return this;
	}

	/**
	 * Appends to dialogContent; each call adds another view and nothing is replaced.
	 */
	public BaseDialog addView(View view) {
		if (dialogContent != null) {
			dialogContent.setVisibility(View.VISIBLE);			
			dialogContent.addView(view);
		}
		return this;
	}

	/**
	 * Shows the button with the layout's own label; passing null leaves a button that only
	 * dismisses.
	 */
	public BaseDialog setPositiveButton(OnBaseDialogClickListener listener) {
		if (btnPositive != null) {
			btnPositive.setVisibility(View.VISIBLE);
		}
		mPositiveListener = listener;
		return this;
	}

	public BaseDialog setPositiveButton(CharSequence text, OnBaseDialogClickListener listener) {
		if (btnPositive != null) {
			btnPositive.setVisibility(View.VISIBLE);
			btnPositive.setText(text);
		}
		mPositiveListener = listener;
		return this;
	}

	/**
	 * Same as the positive variant: the layout's label is kept, and a null listener means a click
	 * only dismisses.
	 */
	public BaseDialog setNegativeButton(OnBaseDialogClickListener listener) {
		if (btnNegative != null) {
			btnNegative.setVisibility(View.VISIBLE);
		}
		mNegativeListener = listener;
		return this;
	}

	public BaseDialog setNegativeButton(CharSequence text, OnBaseDialogClickListener listener) {
		if (btnNegative != null) {
			btnNegative.setVisibility(View.VISIBLE);
			btnNegative.setText(text);
		}
		mNegativeListener = listener;
		return this;
	}

	/**
	 * Callback for either button; it receives the dialog, so one listener can serve several
	 * dialogs.
	 */
	public interface OnBaseDialogClickListener {
		public void onClick(BaseDialog dialog);
	}

	public EditText getDefaultEditText() {
		return mEditText;
	}
}
