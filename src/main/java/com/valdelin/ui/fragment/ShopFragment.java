/*
 * Shows a two-tab shop screen whose tabs swap a SaleFragment and a GroupBuyFragment inside the
 * fl_movie_list container, and whose title bar shows and changes the default purchase cinema.
 * onCreateView inflates the layout once, then initView wires the tab buttons, initBar wires the
 * cinema picker, and setTabSelection(0) opens the sale tab. Later calls reuse the cached view. The
 * chosen cinema is read from and written to the shared AppConfig, and the picker's row positions
 * index the cinema list that AppConfig holds. Page resume and pause are reported to the
 * StatService analytics library.
 */
package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.Cinema;
import com.valdelin.common.UIHelper;
import com.valdelin.widget.CinemaDialog;
import com.valdelin.widget.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ShopFragment extends BaseTitleFragment {
	private FrameLayout fl_movie_list;
	 private LinearLayout ll_tg,ll_mp;
	 private TextView tv_tg,tv_mp;
	 private ImageView iv_tg,iv_mp;
	 
	 /**
	  * tabbar
	  */
	 public TextView tvtitle,tvright;
	 public ImageView ivset,iv_more;
	 public RelativeLayout llbar;
	 
	 /**
	  * fragment管理器
	  */
	 private FragmentManager fragmentManager;
	 
	 /**
	  * Both children are created lazily by setTabSelection the first time their tab is chosen and
	  * stay null until then, which hideFragments relies on to skip them.
	  */
	 public GroupBuyFragment gFragment;
	 public SaleFragment sFragment;
	 /**
	  * Root view kept across onCreateView calls, so the layout, the selected tab and both child
	  * fragments survive when the fragment's view is requested again.
	  */
	 public View thisView;
	 
	 public TextView tv_more;
    
	 /**
	  * 参数
	  */
	 
	 public List<NameValuePair> pamarsList=new ArrayList<NameValuePair>();
    public int type = 1;
    private CinemaDialog cdialog;
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Setup runs only for the first view. fragmentManager must be assigned before
	        // setTabSelection, because that method begins a transaction on it.
	        if (thisView == null) {
	            thisView = inflater.inflate(R.layout.main_shop, null);
	            initView();
	            initBar();
	        	fragmentManager = getFragmentManager();  
	        	setTabSelection(0);   
	        }
	        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) thisView.getParent();
            if (parent != null) {
                parent.removeView(thisView);
            }
	        return thisView;
	    }
	    
	    private void initBar(){
	    	tvtitle=(TextView) thisView.findViewById(R.id.tvtitle);
	    	tvtitle.setText("乐购");
	    	iv_more=(ImageView)thisView.findViewById(R.id.iv_more);
	    	tvright=(TextView) thisView.findViewById(R.id.tvright);
	    	// Each tap builds a new CinemaDialog. Picking a row stores that cinema as the buy
	    	// cinema in AppConfig, updates the right-hand title label, shows a toast and closes
	    	// the dialog.
	    	thisView.findViewById(R.id.ll_more).setOnClickListener(new MyOnClickListener() {
				
				@Override
				public void onClick(View v) {
					cdialog=new CinemaDialog(getActivity());					
					cdialog.setItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// The position indexes AppConfig's stored cinema list. It matches the
							// dialog rows because the dialog either builds its adapter from that
							// same list or stores a newly loaded list there before showing it.
							Cinema itemCinema = AppConfig.getAppConfig(getActivity()).getBuyCinemas().get(position);
							AppConfig ac = AppConfig.getAppConfig(getActivity());
							ac.setBuyCinema(itemCinema);
							tvright.setText(ac.getBuyCinema().getShortName());
							
							UIHelper.ToastMessage(getActivity(), "默认影院已更换成" + ac.getBuyCinema().getShortName());
							cdialog.dismiss();
						}
					});
					cdialog.show();
				}
			}); 
	    	
	    	// With no saved buy cinema, the right-hand label keeps whatever text the layout gives
	    	// it.
	    	if(AppConfig.getAppConfig(getActivity()).getBuyCinema()!=null){
	    		tvright.setText( AppConfig.getAppConfig(getActivity()).getBuyCinema().getShortName());
	    	}
	    	
	    		    	
	    }
	    
	    private void initView() {
	    	ll_tg = (LinearLayout) thisView.findViewById(R.id.ll_tg);
	    	ll_mp = (LinearLayout) thisView.findViewById(R.id.ll_mp);
			tv_tg = (TextView) thisView.findViewById(R.id.tv_tg);
			tv_mp = (TextView) thisView.findViewById(R.id.tv_mp);
			iv_tg = (ImageView) thisView.findViewById(R.id.iv_tg);
			iv_mp = (ImageView) thisView.findViewById(R.id.iv_mp);
	        fl_movie_list=(FrameLayout) thisView.findViewById(R.id.fl_movie_list);
	        
	        // Each tab handler recolors both labels and icons before switching, so the highlighted
	        // tab matches the shown child. setTabSelection itself changes no colors.
	        ll_mp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					tv_mp.setTextColor(getResources().getColor(R.color.zblue));
					tv_tg.setTextColor(getResources().getColor(R.color.text_3));
					iv_mp.setImageResource(R.drawable.icon_mp_blue);
					iv_tg.setImageResource(R.drawable.icon_tg_gray);
					setTabSelection(0);
				}
			});
			ll_tg.setOnClickListener(new View.OnClickListener()
			{
				@Override
			public void onClick(View v)
			{
				tv_mp.setTextColor(getResources().getColor(R.color.text_3));
				tv_tg.setTextColor(getResources().getColor(R.color.zblue));
				iv_mp.setImageResource(R.drawable.icon_mp_gray);
				iv_tg.setImageResource(R.drawable.icon_tg_blue);
				setTabSelection(1);
			}
		});   
	    }
		
		/**
		 * index 0 selects the sale list and 1 the group-buy list. Any other value only hides both.
		 * Each child is added once and afterwards only shown or hidden, so its state is kept while
		 * switching tabs.
		 */
		public void setTabSelection(int index) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();  
		       
			// Hiding every existing child first leaves only the selected one visible once the
			// transaction commits.
			hideFragments(transaction);  
		        
			switch (index) {  
			case 0:  
		        
				if(sFragment == null){                
					sFragment = new SaleFragment();  
					transaction.add(R.id.fl_movie_list, sFragment);                  
		         }else{  
		           transaction.show(sFragment);  
		         }        
				break;  
		        
			case 1:  
		           
				if(gFragment == null){  
					gFragment = new GroupBuyFragment();  
					transaction.add(R.id.fl_movie_list, gFragment);                  
		         }else{  
		           transaction.show(gFragment);  
		         }       
				break;   
		    } 
			// commitAllowingStateLoss lets a tab switch go through even after the activity has
			// saved its state, instead of throwing. The change may then be lost if the activity is
			// restored.
			transaction.commitAllowingStateLoss();
		}
		
		private void hideFragments(FragmentTransaction transaction) {  
			if(sFragment != null){  
				transaction.hide(sFragment);  
		    }  
			if(gFragment != null){  
				transaction.hide(gFragment);  
		    }
		}
				

	    private boolean isRunFlag = false;

	    private Handler isAnimRunHandler = new Handler() {

		};
		
		private Handler isAnimRunHandler2 = new Handler() {

		};

	    private void startNearbyCloseAnim() {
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
