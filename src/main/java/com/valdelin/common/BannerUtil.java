/*
 * Fills a ViewPager banner carousel and its row of dot indicators from a list of Banner items,
 * then advances it automatically. initViewPager builds the pages and dots. Its first call also
 * installs the adapter, the page and touch listeners and a background thread, while later calls
 * only hand the new pages to the existing adapter. The thread sends a message every five seconds
 * through viewHandler, which moves the pager forward one item. The touch listener clears
 * isContinue during a press so those ticks are skipped, and onPageSelected recolours the dots.
 */
package com.valdelin.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdelin.R;
import com.valdelin.adapter.MyViewPagerAdapter;
import com.valdelin.bean.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新UI,设置banner
 *
 */
public class BannerUtil {
	
	private ViewPager advPager;
	private ViewGroup group;	
	private ImageView[] imageViews = null;
	private MyViewPagerAdapter mvpa;
	/**
	 * Holds the last non-empty list passed in; click listeners index into it at click time, so it
	 * must still contain each index the pages were built with.
	 */
	private List<Banner> banner= new ArrayList<Banner>();
	private Context context;
	private Thread bannerThread;
	/**
	 * Written by the touch listener on the UI thread and read by bannerThread; it is false while a
	 * finger is down or moving.
	 */
	private boolean isContinue = true;
	private BitmapManager bm=new BitmapManager();
	private ImageView iv_pager;
	private RelativeLayout rl_banner;

	public BannerUtil(Context context,ViewGroup group,ViewPager advPager,ImageView iv_pager,RelativeLayout rl_banner) {
		this.context=context;		
		this.group=group;
		this.advPager=advPager;
		this.iv_pager=iv_pager;
		this.rl_banner=rl_banner;
	}

	/**
	 * The page count is max(size, 4), with page i showing banner i % size, so 2 banners give pages
	 * 0,1,0,1, while the dot count is exactly size. A null or empty list produces one blank page
	 * and keeps the stored banner list and dot array, though the dot row is still emptied.
	 */
	public void initViewPager(List<Banner> banner) {
		List<View> advPics = new ArrayList<View>();
		// Cleared first so that repeated calls do not leave old dots in front of the new ones.
		group.removeAllViews();
		if (banner!=null && banner.size()>0) { 
			this.banner=banner;
			int i=0;
			LayoutInflater inflater=LayoutInflater.from(context);
			// 至少生成4页，不足时循环使用banner
			while (i<banner.size() || i<4) {
				int j=i%banner.size();
				Banner b=banner.get(j);
				View vs=inflater.inflate(R.layout.home_banner_item, null);
				// The listener receives the banner index j, not the page index i, so repeated
				// pages open the same banner.
				vs.setOnClickListener(new viewItemclick(j));
				ImageView ivbanner=(ImageView)vs.findViewById(R.id.ivbanner);
				// Only the first page's image is also loaded into the separate iv_pager view.
				if (i==0) {
					bm.loadBitmap(b.getImg(), iv_pager);
				}		
				bm.loadBitmap(b.getImg(), ivbanner);
				advPics.add(vs);
				i++;
			}
			imageViews = new ImageView[banner.size()];
			for (int j = 0; j < banner.size(); j++) {
				ImageView imageView = new ImageView(context);
				// Each dot is an 8 dp square with a 5 dp gap on its right, converted to pixels for
				// this context.
				LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(StringUtils.convertDipOrPx(8, context),StringUtils.convertDipOrPx(8, context));
				layout.setMargins(0, 0, StringUtils.convertDipOrPx(5, context), 0);
				imageView.setLayoutParams(layout);
				imageViews[j] = imageView;
				// Dot 0 starts highlighted to match the initial selection.
				if (j == 0) {
					imageViews[j].setBackgroundResource(R.drawable.coner_blue);
				} else {
					imageViews[j].setBackgroundResource(R.drawable.coner_grey);
				}
				group.addView(imageViews[j]);
			}
		}else {
			ImageView img1 = new ImageView(context);
			advPics.add(img1);
		}
		// Setup runs once per BannerUtil; later calls reuse the same adapter, listeners and
		// thread.
		if (mvpa==null) {
			mvpa = new MyViewPagerAdapter(advPics);	
			advPager.setAdapter(mvpa);
			advPager.setOnPageChangeListener(new GuidePageChangeListener());
			advPager.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						isContinue = true;
						break;
					case MotionEvent.ACTION_MOVE:
						isContinue = false;
						break;
					default:
						isContinue = true;
						break;
					}
					// Returning false leaves the touch unconsumed, so the pager still scrolls
					// normally.
					return false;
				}
			});
			// The starting item is pages × 90, e.g. 4 pages give item 360, a multiple of the page
			// count, so position % pages is 0 at the start.
			advPager.setCurrentItem(advPics.size()*90);
			if (bannerThread==null) {
				// 每5秒自动翻到下一页，触摸时暂停
				bannerThread=new Thread(new Runnable() {		
					public void run() {
						// The loop never ends, and sleepBetweenPages swallows interrupts, so interrupt()
						// does not stop it.
						while (true) {
							sleepBetweenPages();
							if (isContinue) {
								viewHandler.sendMessage(new Message());
							}
						}
					}
				});
				bannerThread.start();
			}
		}else {
			mvpa.update(advPics);
		}
	}


	/**
	 * Built without a Looper argument, so it binds to the Looper of the thread constructing
	 * BannerUtil and runs page changes there instead of on bannerThread.
	 */
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Each tick moves one item forward from wherever the user last left the pager.
				advPager.setCurrentItem(advPager.getCurrentItem() + 1);
			} catch (NullPointerException e) {
			}
			super.handleMessage(msg);
		}
	};

	private void sleepBetweenPages() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {		
		}

		protected void enableDisableSwipeRefresh(boolean b){
			
		}
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Highlights dot position % count and greys all the others, e.g. with 3 dots, position 7
		 * lights dot 1.
		 */
		public void onPageSelected(int position) {
			if (imageViews == null || imageViews.length == 0) {
				return;
			}
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position % imageViews.length].setBackgroundResource(R.drawable.coner_blue);
				
				if (position % imageViews.length != i) {
					imageViews[i].setBackgroundResource(R.drawable.coner_grey);
				}
			}
		}
	}
	
	

	/**
	 * Holds a banner index fixed when the page was built and opens that banner through
	 * UIHelper.HtmlTo on click.
	 */
	private class viewItemclick implements View.OnClickListener{
		private int position;
		private viewItemclick(int position) {
			this.position=position;
		}
		public void onClick(View v) {
			UIHelper.HtmlTo(context, banner.get(position));
		}
		
	}
}
