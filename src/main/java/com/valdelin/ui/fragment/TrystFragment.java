/*
 * Builds a date-listing screen in a cached root view that holds a top list of three invitation
 * cards and a bottom list of four user rows, each inflated from its own item layout. onCreateView
 * inflates and fills the view only on the first call. On every call it detaches the view from any
 * earlier parent before returning it. Each card's child views are looked up by id inside its own
 * inflated item. Resume and pause are reported to the StatService analytics library.
 */
package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;

public class TrystFragment extends BaseTitleFragment implements View.OnClickListener{
	/**
	 * Root view kept across onCreateView calls, so the cards are inflated only once.
	 */
	public View thisView;
	private LinearLayout ll_tryst_top,ll_tryst_bottom;
	private TextView tv_cinema_name,tv_cinema_address,tv_test;
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // initView runs only here, so a returning fragment keeps the cards it already built
	        // instead of adding a second set.
	        if (thisView == null) {
	            thisView = inflater.inflate(R.layout.main_tryst, null);
	            initView();
	            initListener();
	        }
	        // The cached view may still be attached to a container from an earlier call. Returning
	        // it while it has a parent would make adding it fail, so it is detached first.
	        ViewGroup parent = (ViewGroup) thisView.getParent();
            if (parent != null) {
                parent.removeView(thisView);
            }
	        return thisView;
	    }
	    
	    private void initView(){
	    	ll_tryst_top=(LinearLayout) thisView.findViewById(R.id.ll_tryst_top);
	    	ll_tryst_bottom=(LinearLayout) thisView.findViewById(R.id.ll_tryst_bottom);
	    	
	    	// Clearing both containers drops any children the layout file defines, so the top list
	    	// ends with exactly 3 cards and the bottom with exactly 4.
	    	ll_tryst_top.removeAllViews();
	    	ll_tryst_bottom.removeAllViews();
	    	
	    	for (int i = 0; i < 3; i++) {
	    		// Inflating with a null parent ignores the item root's own layout params. addView
	    		// then gives each card the LinearLayout's default params.
	    		View view_top=LayoutInflater.from(getActivity()).inflate(R.layout.tryst_top_item, null);
	    		/**
	    		 * 个人信息
	    		 */
	    		TextView tv_name=(TextView) view_top.findViewById(R.id.tv_name);  //用户昵称
	    		ImageView  iv_icon=(ImageView) view_top.findViewById(R.id.iv_icon); //用户头像
	    		TextView tv_distance=(TextView)view_top.findViewById(R.id.tv_distance); //用户距离
	    		LinearLayout ll_age=(LinearLayout)view_top.findViewById(R.id.ll_age);   //性别、年龄背景布局
	    		ImageView iv_sex=(ImageView) view_top.findViewById(R.id.iv_sex); //用户性别
	    		TextView tv_age=(TextView) view_top.findViewById(R.id.tv_age);   //用户年龄
	    		TextView tv_constellation = (TextView)view_top.findViewById(R.id.tv_constellation);  //用户星座
	    		TextView tv_card = (TextView)view_top.findViewById(R.id.tv_card);  //用户卡信息
	    		TextView tv_level = (TextView)view_top.findViewById(R.id.tv_level);  //用户级别
	    		TextView tv_ok = (TextView)view_top.findViewById(R.id.tv_ok);  //用户是否已经确认参加电影的状态
	    		/**
	    		 * 约会信息
	    		 */
	    		TextView tv_movie_name = (TextView)view_top.findViewById(R.id.tv_movie_name);  //约会的影片名称
	    		TextView tv_time = (TextView)view_top.findViewById(R.id.tv_time);  //约会的时间
	    		TextView tv_topeople = (TextView)view_top.findViewById(R.id.tv_topeople);  //约会的对象
	    		TextView tv_paytype = (TextView)view_top.findViewById(R.id.tv_paytype);  //约会的支付方式
	    		TextView tv_text = (TextView)view_top.findViewById(R.id.tv_text);  //约会的话语
	    		ImageView iv_ticket=(ImageView) view_top.findViewById(R.id.iv_ticket);  //电影票的图标
	    		TextView tv_ticket = (TextView)view_top.findViewById(R.id.tv_ticket);  //电影票的个数
	    		ImageView iv_gift=(ImageView) view_top.findViewById(R.id.iv_gift);   //礼物图标
	    		TextView tv_gift = (TextView)view_top.findViewById(R.id.tv_gift);  //礼物数量
	    		ImageView  iv_movie_icon=(ImageView) view_top.findViewById(R.id.iv_movie_icon);  //约会影片的海报
	    		ImageView  iv_state=(ImageView) view_top.findViewById(R.id.iv_state);   //约会的状态
	    		TextView tv_look = (TextView)view_top.findViewById(R.id.tv_look);  //查看约会按钮
	    		TextView tv_attention = (TextView)view_top.findViewById(R.id.tv_attention);  //加关注按钮
	    		TextView tv_message = (TextView)view_top.findViewById(R.id.tv_message);  //加约会留言
	    		
	    		ll_tryst_top.addView(view_top);
	    	}
	    	
	    	for (int i = 0; i < 4; i++) {
	    		// Bottom rows use a separate item layout that shares the personal-info ids with
	    		// the top card but has none of its date-detail ids apart from tv_message.
	    		View view_bottom=LayoutInflater.from(getActivity()).inflate(R.layout.tryst_bottom_item, null);
	    		
	    		/**
	    		 * 个人信息
	    		 */
	    		TextView tv_name1=(TextView) view_bottom.findViewById(R.id.tv_name);   //用户昵称
	    		ImageView  iv_icon1=(ImageView) view_bottom.findViewById(R.id.iv_icon);   //用户头像
	    		TextView tv_distance1=(TextView)view_bottom.findViewById(R.id.tv_distance);   //用户距离
	    		LinearLayout ll_age1=(LinearLayout)view_bottom.findViewById(R.id.ll_age);   //性别、年龄背景布局
	    		ImageView iv_sex1=(ImageView) view_bottom.findViewById(R.id.iv_sex);   //用户性别
	    		TextView tv_age1=(TextView) view_bottom.findViewById(R.id.tv_age);   //用户年龄
	    		TextView tv_constellation1 = (TextView)view_bottom.findViewById(R.id.tv_constellation);  //用户星座
	    		TextView tv_card1 = (TextView)view_bottom.findViewById(R.id.tv_card);  //用户卡信息
	    		TextView tv_level1 = (TextView)view_bottom.findViewById(R.id.tv_level);  //用户级别
	    		/**
	    		 * 约会信息
	    		 */
	    		TextView tv_message1 = (TextView)view_bottom.findViewById(R.id.tv_message);  //加约会留言
	    		ll_tryst_bottom.addView(view_bottom);
	    	}
	    	
	    	
	    }

	    private void initListener(){
	    	
	    }

		/**
		 * With no cases, every view id falls to the default branch and a click has no effect.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Paired with the call in onPause, so the analytics library can measure how long this
			// page stays visible.
			StatService.onResume(this);
		}
		@Override
		public void onPause() {
			super.onPause();
			StatService.onPause(this);
		}
}
