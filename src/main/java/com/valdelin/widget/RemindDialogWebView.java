/*
 * Shows HTML content in a WebView inside a dialog built from the remind_dialog_webview layout,
 * with the same button setters as the plain reminder dialog. Each constructor sets the layout
 * before init() looks up the views. setButton1, setButton2 and setSingelButton switch between one
 * and two buttons by hiding or showing bt2 or bt1 together with the divider, and show and dismiss
 * swallow exceptions.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valdelin.R;

public class RemindDialogWebView  extends Dialog{
	 public Button bt1;
	 public Button bt2;
	 private WebView web;
	 private View line;
	 public RemindDialogWebView(Context context) {
		 super(context,R.style.setting_dialog_style);
		 setContentView(R.layout.remind_dialog_webview);
		 init();
	 }
	 public RemindDialogWebView(Context context, boolean flag,DialogInterface.OnCancelListener listener) {
			super(context, flag, listener);
			setContentView(R.layout.remind_dialog_webview);
			init();
		}
	 public RemindDialogWebView(Context context, int defStyle) {
			super(context, defStyle);
			setContentView(R.layout.remind_dialog_webview);
			init();
		}
	 private void init(){
		 web = (WebView)findViewById(R.id.web);
		 bt1 = (Button)findViewById(R.id.bt1);
		 bt2 = (Button)findViewById(R.id.bt2);
		 line = findViewById(R.id.tline);
	 }
	 public void setWeb(String url){
		 // A null argument loads nothing, and the WebView keeps whatever it showed before.
		 if(url!=null){
			 // fromHtml flattens the input to text first, so escaped markup such as &lt;b&gt;
			 // reaches the WebView as a real tag.
			 web.loadDataWithBaseURL("",Html.fromHtml(url).toString(),"text/html", "utf-8","");
		 }
	 }
	 /**
	  * Only stores id as bt2's tag and sets its text and listener; visibility stays as it was.
	  */
	 public void setButtonInfo2(String bt2text,View.OnClickListener onClickListener,Object id ){
		 bt2.setTag(id);
		 bt2.setText(bt2text);
		 bt2.setOnClickListener(onClickListener);
	 }
	 public void setButtonInfo1(String bt1text,View.OnClickListener onClickListener ){
		 bt1.setText(bt1text);
		 bt1.setOnClickListener(onClickListener);
	 }
	 /**
	  * Hides bt2 and the divider so bt1 stands alone until setButton2 shows them again.
	  */
	 public void setButton1(String bt1text,View.OnClickListener onClickListener ){
			bt1.setText(bt1text);
			bt1.setOnClickListener(onClickListener);
			line.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
	 }
	 public void setButton2(String bt2text,View.OnClickListener click){
			bt2.setText(bt2text);
			 bt2.setOnClickListener(click);
			 line.setVisibility(View.VISIBLE);
			 bt2.setVisibility(View.VISIBLE);
	 }
	 /**
	  * Binds bt2 to dismiss() and hides bt1 along with the divider.
	  */
	 public void setSingelButton(String text){
		 bt2.setText(text);
		 bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemindDialogWebView.this.dismiss();
			}
		});
		 line.setVisibility(View.GONE);
		 bt1.setVisibility(View.GONE);
	 }
	 @Override
	 public void show() {
		 // Exceptions are caught and only printed, so a failed show gives no signal to the caller.
		 try{
			 super.show();
		 }catch(Exception e){
			 System.out.println("show错误");
		 }

	 }
	 @Override
	public void dismiss() {
		 try{
			 super.dismiss();
		 }catch(Exception e){
			 System.out.println("dismiss错误");
		 }
	}
}
