/*
 * Builds a reminder dialog from the reminddialog layout, with a title, text, an optional input
 * field and two buttons that setter calls show or hide before show(). Each constructor sets the
 * layout first and then calls init() to look up the views, and every setter depends on that order.
 * setimage switches the dialog to a banner mode: it hides the text block and the button row and
 * shows a clickable image with a close icon. show and dismiss catch any exception and only print
 * it.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.Banner;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.UIHelper;

public class RemindDialog  extends Dialog{
	 public Button bt1;
	 public Button bt2;
	 private TextView tvcontent;
	 private TextView tvtile;
	 private View line;
	 private LinearLayout ll_bt;
	 private ImageView iv_url;
	 private ImageView iv_finish;
	 private Banner bbanner;
	 public EditText et;
	 public RemindDialog(Context context) {
			super(context,R.style.setting_dialog_style);
			setContentView(R.layout.reminddialog);
			// setimage's image click passes the stored context to UIHelper.HtmlTo.
			this.context=context;
			init();
		}
	 public RemindDialog(Context context, boolean flag,DialogInterface.OnCancelListener listener) {
			super(context, flag, listener);
			setContentView(R.layout.reminddialog);
			this.context=context;
			init();
		}
	 public RemindDialog(Context context, int defStyle) {
			super(context, defStyle);
			setContentView(R.layout.reminddialog);
			this.context=context;
			init();
		}
	 private void init(){
		 tvcontent = (TextView)findViewById(R.id.tvcontent);
		 ll_bt = (LinearLayout)findViewById(R.id.ll_bt);
		 tvtile = (TextView)findViewById(R.id.tvtitle);
		 bt1 = (Button)findViewById(R.id.bt1);
		 bt2 = (Button)findViewById(R.id.bt2);
		 line = findViewById(R.id.tline);
		 iv_url = (ImageView)findViewById(R.id.iv_url);
		 iv_finish = (ImageView)findViewById(R.id.iv_finish);
		 et=(EditText)findViewById(R.id.et);
	 }
	 /**
	  * Shows the input field and lowers the content text's minimum height to zero, so the text
	  * view can shrink to fit its text.
	  */
	 public void setEt(){
		 et.setVisibility(View.VISIBLE);
		 tvcontent.setMinHeight(0);
	 }
	private Context context;
	 /**
	  * The banner must not be null because getImg() is read at the end; it is also kept in bbanner
	  * so the image click can use it.
	  */
	 public void setimage(Banner banner){
		 this.bbanner=banner;
		 findViewById(R.id.linearLayout1).setVisibility(View.GONE);
		 ll_bt.setVisibility(View.GONE);
		 iv_finish.setVisibility(View.VISIBLE);
		 iv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemindDialog.this.dismiss();
			}
		});
		 iv_url.setVisibility(View.VISIBLE);
		 iv_url.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				UIHelper.HtmlTo(RemindDialog.this.context,RemindDialog.this.bbanner);
				// Calling cancel() instead of dismiss() also notifies any OnCancelListener passed
				// to the constructor.
				RemindDialog.this.cancel();
			}
		});
		 BitmapManager bm =new BitmapManager();
		 bm.loadBitmap(banner.getImg(),iv_url);
		 
	 }
	 
	 public void setContent(String content){
		 	tvcontent.setVisibility(View.VISIBLE);
			tvcontent.setText(content);
	 }
	 public void setContentweb(Spanned spanned){
		 tvcontent.setVisibility(View.VISIBLE);
		 tvcontent.setText(spanned);
	}
	 /**
	  * Overloads Dialog.setTitle(CharSequence), so a String argument lands here and fills the
	  * layout's title view, while a CharSequence call still sets the window title.
	  */
	 public void setTitle(String title){
		 tvtile.setVisibility(View.VISIBLE);
		 tvtile.setText(title);
	 }
	//靠左
	 
	public void setTitleLeft(String title) {
		 tvtile.setVisibility(View.VISIBLE);
		 tvtile.setText(title);
		 // Replaces the gravity the title got from the layout.
		 tvtile.setGravity(Gravity.LEFT);
	}
	 /**
	  * Changes no visibility, and stores id as bt2's tag so it can be read from the View the
	  * listener receives.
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
	  * Hides the divider and bt2 so bt1 stands alone; setButton2 shows them again, so calling both
	  * gives two buttons.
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
	  * Makes bt2, not bt1, the single button, binds it to dismiss() and hides bt1 and the divider.
	  */
	 public void setSingelButton(String text){
		 bt2.setText(text);
		 bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemindDialog.this.dismiss();
			}
		});
		 line.setVisibility(View.GONE);
		 bt1.setVisibility(View.GONE);
	 }
	 @Override
	 public void show() {
		 // Any exception from showing is caught and printed to standard output, so the caller gets
		 // no sign that the dialog did not appear.
		 try{
			 super.show();
		 }catch(Exception e){
			 System.out.println("show错误");
		 }

	 }
	 @Override
	public void dismiss() {
		 // As in show(), a failed dismiss is only printed and never reaches the caller.
		 try{
			 super.dismiss();
		 }catch(Exception e){
			 System.out.println("dismiss错误");
		 }
	}
}
