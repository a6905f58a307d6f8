/*
 * Shows a cinema picker whose list comes from the cinema list cached in AppConfig. When that list
 * is null or empty, the list is loaded with a POST to the cinema-list service, and the parsed
 * result is cached in AppConfig and shown. The title bar mirrors the current buy cinema, and
 * tapping it or the outside area dismisses the dialog. The caller attaches the row-click handler
 * with setItemClickListener and then calls show, which fades the content in.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.adapter.DefCinemaListAdapter;
import com.valdelin.bean.Cinema;
import com.valdelin.common.JSONTool;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CinemaDialog extends Dialog implements
			android.view.View.OnClickListener {

	public CinemaDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}

	/**
	 * setItemClickListener needs this constructor, since only this one sets the content view and
	 * finds the list.
	 */
	public CinemaDialog(Context context) {
		super(context, R.style.setting_dialog_style);
		setContentView(R.layout.cinema_dialog);
		// context must be set before init, which uses it to read AppConfig and to build the
		// adapter.
		this.context=context;
		init();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private Context context;
	private ListView lv;
	private void init() {
		setCanceledOnTouchOutside(true);
		findViewById(R.id.ivback).setVisibility(View.GONE);
		((TextView)findViewById(R.id.tvtitle)).setText("选择影院");
		if(AppConfig.getAppConfig(context).getBuyCinema()!=null){
			((TextView)findViewById(R.id.tvright)).setText(AppConfig.getAppConfig(context).getBuyCinema().getShortName());
		}
		findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
		
		((ImageView)findViewById(R.id.iv_more)).setImageResource(R.drawable.icon_more_up);
 		findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CinemaDialog.this.dismiss();
			}
		});
		
		findViewById(R.id.ll_outside).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CinemaDialog.this.dismiss();
			}
		});
		
		lv=(ListView)findViewById(R.id.listview);
		// A non-empty cached list is shown at once and no request is made. A null or empty one
		// triggers the network load.
		if(AppConfig.getAppConfig(context).getBuyCinemas()!=null&&AppConfig.getAppConfig(context).getBuyCinemas().size()!=0){			
			  System.out.println( AppConfig.getAppConfig(context).getBuyCinemas().get(0));
			  DefCinemaListAdapter adapter=new DefCinemaListAdapter(context, AppConfig.getAppConfig(context).getBuyCinemas());
			   lv.setAdapter(adapter);
		 }else{
			 getCinema();
		 }
	}
	
	private void getCinema() { 
		  XUtilsPost xp = new XUtilsPost();
		  Map<String, String> params = new HashMap<String, String>();
		  String url = "https://cinema-api.example/Api/service/getCinemaList";
		  // The list stays empty until onSuccess sets the adapter. A failure, a null body or an
		  // empty parsed list leaves it empty and caches nothing.
		  xp.post(params, url, new CallBackListen() { 
		
		 @Override 
		 public void onSuccess(String m) {
		  
			 if(m!=null){
		  JSONTool jtool=JSONTool.getInstance();
		  List<Cinema> lscinema=jtool.parseResultJsonArray(m,new TypeToken<List<Cinema>>() {}.getType()); 
		   
		  if(lscinema!=null&&lscinema.size()!=0){
			  // Caching the list before setting the adapter keeps AppConfig's list and the shown
			  // rows in the same order, which row-click handlers that index AppConfig's list
			  // depend on.
			  AppConfig.getAppConfig(context).setBuyCinemas(lscinema);
			 DefCinemaListAdapter adapter=new DefCinemaListAdapter(context, lscinema);
			 lv.setAdapter(adapter);
		  }		 
		 }
	 }

		 @Override 
		 public void onFailure(HttpException error, String msg) {

	 }

		 @Override 
		 public void onStatus(int status, String msg) {
		 }
		 }, context); }
	
	public void setItemClickListener(AdapterView.OnItemClickListener listen){
		lv.setOnItemClickListener(listen);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		Animation animation=AnimationUtils.loadAnimation(context, R.anim.alpha_ciname);
	    // setFillAfter keeps the animation's final frame applied after the animation ends.
	    animation.setFillAfter(true);
	    findViewById(R.id.ll).setAnimation(animation);
	    animation.start();
		super.show();
	}

	

	@Override
	public void onClick(View v) {
				this.cancel();
	}

}
