/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent. onCreate
 * sets up the title bar and views and wires the page listener, then setData reads the "list" and
 * "position" extras and installs ImagePagerAdapter on the pager. The adapter builds one
 * ZoomImageView per page and loads it through the shared BitmapManager. The page listener keeps
 * the 1-based counter in step with swiping. TouchListener is a drag and pinch-zoom handler that
 * works on an ImageView's image matrix.
 */
package com.valdelin.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.UIHelper;
import com.valdelin.widget.AlbumViewPager;
import com.valdelin.widget.ZoomImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class FullScrPictureActivity extends BaseTitleActivity {
	private AlbumViewPager vPager;
	private TextView currentCount;
	private TextView totalCount;
	private BitmapManager bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.big_img_layout);
		initBar();
		this.initView();
		this.initListener();
		this.setData();
		bm = new BitmapManager();
	}

	private void setData() {
		Bundle extras = this.getIntent().getExtras();
		List<String> imgList = extras.getStringArrayList("list");
		// If "position" is missing it defaults to -1, so with a non-empty list the counter below
		// shows 0.
		int itemPosition = extras.getInt("position", -1);
		// Large-image URLs: "/big" inserted at a fixed offset in the path
		List<String> newlist=new ArrayList<String>();
		for(String url:imgList){
			StringBuffer sb=new StringBuffer(url);
			// Only URLs longer than 46 characters change: a 60-character URL gets "/big" at index
			// 46 and becomes 64 characters. Shorter ones are added unchanged, so both lists keep
			// the same length and indexes.
			if(sb.length()>46){
				sb.insert(46, "/big");	
			}
			newlist.add(sb.toString());
		}
		int size = imgList.size();
		this.vPager.setAdapter(new ImagePagerAdapter(imgList,newlist));
		this.vPager.setCurrentItem(itemPosition);
		this.totalCount.setText(size + "");
		// With an empty list the pager has no pages, so the counter is forced to 0 and a toast is
		// shown.
		if (size <= 0) {
			this.currentCount.setText("0");
			UIHelper.ToastMessage(this, "暂无剧照");
		} else {
			this.currentCount.setText((itemPosition + 1) + "");
		}
	}

	private void initListener() {
		this.vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Positions are 0-based, so page 0 shows as 1, matching setData.
				currentCount.setText((position + 1) + "");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initView() {
		tvbarright.setVisibility(View.GONE);
		String type=this.getIntent().getExtras().getString("type");
		// A non-empty "type" extra blanks the title, and a missing or empty one shows the default
		// title. This method and setData both require the intent to carry extras.
		if(type!=null&&!type.equals("")){
			tvtitle.setText("");
		}else{
			tvtitle.setText("剧照");
		}
		
		this.vPager = (AlbumViewPager) this.findViewById(R.id.view_pager);
		this.currentCount = (TextView) this.findViewById(R.id.current_index);
		this.totalCount = (TextView) this.findViewById(R.id.total_count);
	
	}

	private class ImagePagerAdapter extends PagerAdapter {
		private static final String TAG = "ImagePagerAdapter";
		private List<String> imgList;
		private List<String> bigList;
		private DisplayImageOptions options;

		public ImagePagerAdapter(List<String> l,List<String> bl) {
			this.imgList = l;
			this.bigList= bl;
			this.options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			return this.imgList.size();
		}

		/**
		 * Each call creates a new ZoomImageView, registers the pager as its moving listener, adds
		 * it to fill the container and starts loading the imgList URL into it through bm. The
		 * returned view is the page key: isViewFromObject matches it by identity and destroyItem
		 * removes it.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			String url = imgList.get(position);
			String bigurl=bigList.get(position);
			Log.i(TAG, "url = " + url);
			ZoomImageView showBigImg = null;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			showBigImg = new ZoomImageView(FullScrPictureActivity.this);
			showBigImg.setOnMovingListener(vPager);
			container.addView(showBigImg, params);
			bm.loadBitmap(url, showBigImg);
			return showBigImg;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Moves and scales an ImageView by rebuilding its matrix from a snapshot taken when each
	 * gesture starts. When the gesture ends zoomed out below the starting scale, it falls back to
	 * FIT_CENTER.
	 */
	private class TouchListener implements View.OnTouchListener {
		private static final int MODE_DRAG = 1;
		private static final int MODE_ZOOM = 2;
		private int mode = 0;
		private PointF startPoint = new PointF();
		private Matrix matrix = new Matrix();
		private Matrix currentMatrix = new Matrix();
		private Bitmap bitmap;
		private int width;
		private ImageView imageView;
		private float startDis;
		private PointF midPoint;
		private Matrix savematrix = new Matrix();

		public TouchListener(ImageView imageView) {
			this.imageView = imageView;
			savematrix.set(imageView.getImageMatrix());
		}

		/**
		 * Compares element 0 of each matrix, the x scale. For example, a current 0.8 against a
		 * saved 1.0 returns true.
		 */
		private boolean checkRest() {
			float[] now = new float[9];
			imageView.getImageMatrix().getValues(now);
			float nowscale = now[0];
			savematrix.getValues(now);
			return nowscale < now[0];
		}

		private void reSetMatrix() {
			if (checkRest()) {
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// setImageMatrix only takes effect in MATRIX mode, so the view is switched to it on
			// every event.
			ImageView view = (ImageView) v;
			if (!view.getScaleType().equals(ImageView.ScaleType.MATRIX)) {
				view.setScaleType(ImageView.ScaleType.MATRIX);
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// One finger starts a drag, and the matrix and touch point are snapshotted so that
			// each move is measured from them rather than accumulated.
			case MotionEvent.ACTION_DOWN:
				mode = MODE_DRAG;
				currentMatrix.set(imageView.getImageMatrix());
				startPoint.set(event.getX(), event.getY());
				matrix.set(currentMatrix);
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG) {
					// The offset is measured from the ACTION_DOWN point. For example, going from
					// (100,100) to (130,90) shifts the snapshot by (30,-10).
					float dx = event.getX() - startPoint.x;
					float dy = event.getY() - startPoint.y;
					matrix.set(currentMatrix);
					matrix.postTranslate(dx, dy);
				} else if (mode == MODE_ZOOM) {
					// The scale is the current finger spread divided by the spread at
					// POINTER_DOWN, applied about the midpoint: going from 100 px to 150 px gives
					// 1.5. Spreads of 10 px or less leave the matrix as it is.
					float endDis = distance(event);
					if (endDis > 10f) {
						float scale = endDis / startDis;
						matrix.set(currentMatrix);
						matrix.postScale(scale, scale, midPoint.x, midPoint.y);
					}
				}
				break;
			// A second finger switches to zoom. The midpoint and snapshot are taken only when the
			// fingers are more than 10 px apart.
			case MotionEvent.ACTION_POINTER_DOWN:
				mode = MODE_ZOOM;
				startDis = distance(event);
				if (startDis > 10f) {
					midPoint = mid(event);
					currentMatrix.set(imageView.getImageMatrix());
				}
				break;
			// Lifting either finger falls through to ACTION_UP and ends the gesture.
			case MotionEvent.ACTION_POINTER_UP:
				
			case MotionEvent.ACTION_UP:
				mode = -1;
				reSetMatrix();
				break;
			}
			imageView.setImageMatrix(matrix);
			return true;
		}

		private float distance(MotionEvent event) {
			// Straight-line distance between pointers 0 and 1, so two pointers must be down.
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			return FloatMath.sqrt(dx * dx + dy * dy);
		}

		/**
		 * Midpoint of the two pointers: (100,200) and (300,400) give (200,300).
		 */
		private PointF mid(MotionEvent event) {
			float midx = event.getX(1) + event.getX(0);
			float midy = event.getY(1) + event.getY(0);
			return new PointF(midx / 2, midy / 2);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
