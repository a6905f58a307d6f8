/*
 * Shows one film's detail screen. It fetches the film record and its discussion list using the
 * film id from the launching intent, fills the header, synopsis, poster gallery and buy button,
 * and renders discussions five at a time. onCreate binds the views, wires the listeners, then
 * sends both requests; their callbacks write mDetail and md, which the click and scroll handlers
 * later read. Posting a discussion, toggling a like or receiving the refresh broadcast each rerun
 * getfilmview, which clears the rendered rows and restarts paging at the first five.
 */
package com.valdelin.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.MovieDetail;
import com.valdelin.bean.MovieDiscuss;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.StringUtils;
import com.valdelin.common.SystemUnit;
import com.valdelin.common.UIHelper;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.HorizontialListView;
import com.valdelin.widget.MovieDetaiScrolllView;
import com.valdelin.widget.RoundImageView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieDetailActivity extends Activity implements OnClickListener,OnItemClickListener,MovieDetaiScrolllView.OnScrollListener{

	private ImageView movieBackGroundImg;
	private TextView tv_intro_text;
	private ImageView showMoreTextIcon;
	private ImageView showOriginTextIcon;
	private HorizontialListView imageListTopLl;
	/**
	 * isClosed tracks whether the synopsis is collapsed. isupdate makes the detail callback fill
	 * the views only on its first success.
	 */
	private boolean isClosed = true,isupdate;
	private EditText movDisEditText;
	private Button bt_sendDiscuss;
	private LinearLayout lv_movie_dis;
	private ImageView playPrevueImg,iv_back,iv_icon;
	private BroadcastReceiver  receiver;
	private RelativeLayout showMoreTextLayout,parentTopRl;
	private ArrayList<String> postListImgUrls;
	private String movieDesp;
	private String allDisCountStr;
	private Button btn_buy;
	
	private TextView tv_movie_name,tv_type_info,tv_area,tv_type,tv_time,tv_director,tv_actor;
	private String filmId ="";
	private static final String TAG="MovieDetailActivity";
	private BitmapManager bManager;
	private JSONTool jsonTool;
	private MovieDetail mDetail;
	private String moviename;
	private List<MovieDiscuss> md;
	private ScrollView detailScrollView;
	/**
	 * count is the exclusive upper index of discussions already rendered. It starts at 5, grows by
	 * 5 per bottom scroll, and getfilmview resets it.
	 */
	private  int count=5,currentY=0;
	private  LinearLayout movieDiscussLl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_detail1);
		// The helpers must exist before the requests below, because their callbacks and the
		// discussion rows use them. initListener must run after both view-binding methods, since
		// it attaches handlers to views that each of them looks up.
		jsonTool=JSONTool.getInstance();
		bManager=new BitmapManager();
		initView();
		initheader();
		initListener();
		requestServerMovDetail();
		getfilmview();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Any broadcast with this action reloads the discussion list. The registration here is
		// paired with unregisterReceiver in onDestroy.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getfilmview();
			}
		};
		registerReceiver(receiver, new IntentFilter(URLs.MOVIEDETAIL));
		
		movDisEditText = (EditText) this.findViewById(R.id.et_discuss);
		bt_sendDiscuss = (Button) this.findViewById(R.id.bt_send);
		lv_movie_dis=(LinearLayout) this.findViewById(R.id.lv_movie_dis);
		movieBackGroundImg = (ImageView) this.findViewById(R.id.movie_pic);
		imageListTopLl = (HorizontialListView) this.findViewById(R.id.movie_image_list_top_lv);
		parentTopRl=(RelativeLayout) this.findViewById(R.id.parent_top_rl);
		
		int screenWidth = SystemUnit.getScreenWidth(this);
		int width = screenWidth - convertDipOrPx(10);
		LinearLayout.LayoutParams movieTopRlParams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
		// top header keeps a 3:2 aspect ratio
		int parentTopImgHeight=(int)(screenWidth*0.6666666666666666);
		// The earlier params are replaced, so only this screen-wide size applies. For example, a
		// 1080 px screen gives a 720 px tall header.
		movieTopRlParams=new  LinearLayout.LayoutParams(screenWidth,parentTopImgHeight);	
		parentTopRl.setLayoutParams(movieTopRlParams);
		
		tv_type=(TextView) this.findViewById(R.id.tv_type);
		iv_back=(ImageView) this.findViewById(R.id.iv_back);
		tv_director=(TextView) this.findViewById(R.id.tv_director);
		tv_actor=(TextView) this.findViewById(R.id.tv_actor);
		iv_icon=(ImageView) this.findViewById(R.id.iv_icon);
		movieDiscussLl=(LinearLayout) this.findViewById(R.id.movie_detail_discuss_ll);
		detailScrollView=(ScrollView) findViewById(R.id.movie_detail_scrollView);
		
		
	}
	
	
	/**
	 * Appends only the slice [count-5, count) of discussionList to lv_movie_dis, because earlier
	 * slices are already attached. With count=10 and 12 items, this adds indexes 5 to 9. If count
	 * is past the list size, nothing is added. A null list adds nothing.
	 */
	private void updateMovieDisListView(List<MovieDiscuss> discussList) {
		int oldSize=0;
		if(md!=null){
			oldSize=md.size();
		}
		
		if(discussList != null){
			// adds the next page of up to five discussions
			for(int i=count-5;i<discussList.size()&&i<count;i++){
				final MovieDiscuss movieDiscuss = discussList.get(i);
				View v=LayoutInflater.from(this).inflate(R.layout.movie_detail_listitem, null);
				lv_movie_dis.addView(v);
				// The row's tag carries its discussion, so the shared click handler can read it
				// back from the view.
				v.setTag(movieDiscuss);
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(MovieDetailActivity.this,
								MoreDisReplyActivity.class);
						MovieDiscuss s=(MovieDiscuss) view.getTag();
						intent.putExtra("movie_discuss", s);
						intent.putExtra("filmId", filmId);
						startActivity(intent);
					}
				});
				
				RoundImageView headImageView=(RoundImageView) v.findViewById(R.id.movie_dis_head_icon);
				TextView userNameTextView =(TextView) v.findViewById(R.id.movie_dis_username);
				TextView disDateTextView =(TextView) v.findViewById(R.id.movie_dis_date);
				TextView disTimeTextView =(TextView) v.findViewById(R.id.movie_dis_time);
				TextView disContentTextView =(TextView) v.findViewById(R.id.movie_dis_content);
				TextView tv_comments=(TextView) v.findViewById(R.id.tv_comments);
				TextView tv_good=(TextView) v.findViewById(R.id.tv_good);
				ImageView iv_good=(ImageView) v.findViewById(R.id.iv_good);
				LinearLayout ll_good=(LinearLayout) v.findViewById(R.id.ll_good);
				// The like area gets its own tag, because its listener receives the like view
				// rather than the row.
				ll_good.setTag(movieDiscuss);
				ll_good.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						final MovieDiscuss movieDiscuss =(MovieDiscuss) v.getTag();
						Map<String, String> map=new HashMap<String, String>();
						map.put("pid", movieDiscuss.getId());
						String url="";
						// A non-null hasClick means the user already liked this item, so the tap
						// removes the like. Otherwise it adds one.
						if(movieDiscuss.getHasClick()!=null){
							url="https://api.cinema.example/Api/user/delClick";
						}else{
							url="https://api.cinema.example/Api/user/addClick";
						}
						new XUtilsPost().post(map, url, new CallBackListen() {
							
							@Override
							public void onSuccess(String data) {
								// After a like change, the whole list is refetched and redrawn
								// from the first page, so any extra pages the user scrolled to
								// collapse back to five rows.
								getfilmview();
								
							}
							
							@Override
							public void onStatus(int status, String msg) {
								
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						}, MovieDetailActivity.this);
					}
				});
				if(movieDiscuss != null){
					disDateTextView.setText(StringUtils.getTimeStringHM(movieDiscuss.getTime()));
					String userName = movieDiscuss.getOtherName();
					
					// A null or empty name shows as blank text.
					if(StringUtils.isEmpty(userName))
						userNameTextView.setText("");
					else
						userNameTextView.setText(userName);
					
					disContentTextView.setText(movieDiscuss.getContent());
					bManager.loadBitmap(movieDiscuss.getHeadImage(), headImageView);
					
					// The filled icon marks items the user has liked, matching the add/remove
					// choice in the like handler.
					if(movieDiscuss.getHasClick()!=null){
						iv_good.setImageResource(R.drawable.movie_good1);
					}else{
						iv_good.setImageResource(R.drawable.movie_good);
					}
					tv_comments.setText(movieDiscuss.getLookNum());
					tv_good.setText(movieDiscuss.getClickNum());
				}
			}
		}
		
	}


	/**
	 * Does nothing until the detail response has set mDetail. A name already held in moviename
	 * takes priority over the film name from the response.
	 */
	private void updateView() {

		if(mDetail != null){
			movieDesp = mDetail.getIntroduction();
				if(movieDesp != null){
					System.out.println(Html.fromHtml(movieDesp ).toString());
					System.out.println(Html.fromHtml(Html.fromHtml(movieDesp ).toString()).toString());
					// The introduction is decoded twice. Markup that arrives escaped as entities
					// becomes real tags after the first pass, and the second pass renders them as
					// styled text.
					tv_intro_text.setText(Html.fromHtml(Html.fromHtml(movieDesp).toString()));
				}
			if(StringUtils.isEmpty(moviename)){
				moviename=mDetail.getFilmName();
			}
			tv_type_info.setText(mDetail.getType());
			tv_area.setText(mDetail.getArea());
			tv_movie_name.setText(moviename);
			tv_type.setText(mDetail.getVersion());
			tv_director.setText(mDetail.getDirector());
			tv_actor.setText(mDetail.getCast());
			int time=StringUtils.getM(mDetail.getDuration());
			tv_time.setText(time+"分钟");
			// "0" makes the button active and blue, "1" makes it grey and inactive, and any other
			// non-empty value hides it. Null or empty leaves the button as the layout defines it.
			// These setClickable calls stick because initListener has already run; setting a click
			// listener afterwards would make the button clickable again.
			final String canBuy=mDetail.getInRelease();
			if(!StringUtils.isEmpty(canBuy)){
				if("0".equals(canBuy)){//可购买
					btn_buy.setClickable(true);
					btn_buy.setBackgroundResource(R.drawable.bk_round_blue_all10);
					btn_buy.setText("选座购票");
				}else if("1".equals(canBuy)){
					btn_buy.setClickable(false);
					btn_buy.setBackgroundResource(R.drawable.bk_round_gray_all10);
					btn_buy.setText("等待排片");
				}else{
					btn_buy.setClickable(false);
					btn_buy.setVisibility(View.GONE);
				}
			}
			setMoviePosterImg();
		}
		
	}
	
	/**
	 * Needs a non-null mDetail. The trailer still goes to the large background and the poster to
	 * the small icon. The gallery list is kept in a field so the item-click handler can pass the
	 * whole list to the full-screen viewer.
	 */
	private void setMoviePosterImg(){

		final String imgUrl = mDetail.getImage();
		String topImgUrl = mDetail.getPrevsImg();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		bManager.loadBitmap(topImgUrl, movieBackGroundImg);
		bManager.loadBitmap(imgUrl, iv_icon);
		
		postListImgUrls = mDetail.getImgs();
		imageListTopLl.setAdapter(new PhotoAdapter(postListImgUrls,this));
		
		imageListTopLl.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle b = new Bundle();
				// The viewer receives every gallery URL plus the tapped index, so it can open at
				// that picture.
				b.putStringArrayList("list", postListImgUrls);
				Intent imgIntent = new Intent(MovieDetailActivity.this,FullScrPictureActivity.class);
				b.putInt("position", position);
				imgIntent.putExtras(b);
				startActivity(imgIntent);
			}
		});

	}

	private void initheader() {
		btn_buy=(Button) this.findViewById(R.id.movie_detail_head_buy);
		tv_intro_text = (TextView)this.findViewById(R.id.tv_intro_text);
		showMoreTextIcon = (ImageView)this.findViewById(R.id.show_more_text_icon);
		showOriginTextIcon = (ImageView)this.findViewById(R.id.show_origin_text_icon);
		showMoreTextLayout = (RelativeLayout)this.findViewById(R.id.show_more_layout);
		
		playPrevueImg = (ImageView)this.findViewById(R.id.play_prevue_img);
		
		tv_movie_name=(TextView) this.findViewById(R.id.tv_movie_name);
		tv_type_info=(TextView) this.findViewById(R.id.tv_type_info);
		tv_area=(TextView) this.findViewById(R.id.tv_area);
		tv_time=(TextView) this.findViewById(R.id.tv_time);
	}
	private void initListener() {
		bt_sendDiscuss.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_intro_text.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		showMoreTextLayout.setOnClickListener(this);
		playPrevueImg.setOnClickListener(this);
		movieDiscussLl.setOnClickListener(this);
		// Returning false leaves the touch to the scroll view, so scrolling still works. Only
		// ACTION_MOVE events are inspected.
		detailScrollView.setOnTouchListener(new View.OnTouchListener(){  
	        @Override  
	        public boolean onTouch(View v, MotionEvent event) {  
	            switch(event.getAction()){  
	            case MotionEvent.ACTION_MOVE:  
	                int scrollY = v.getScrollY();  
	                int height = v.getHeight();  
	                int scrollViewMeasuredHeight = detailScrollView.getChildAt(0).getMeasuredHeight();
	                  
	                if(scrollY == 0){  
	                    System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);  
	                }  
	                // reached the bottom: show the next page of discussions
	                if((scrollY + height) == (scrollViewMeasuredHeight)){  
	                    count=count+5;
	                    // Paging waits for the detail response, even though it renders md from the
	                    // separate discussion request. Note that count has already been increased
	                    // at this point.
	                    if(mDetail!=null){
	                    	updateMovieDisListView(md);
	                    }
	                   
	                }  
	                break;  
	            }  
	            return false;  
	        }  
	    });  
	}

	/**
	 * The launching intent must carry extras holding a "filmId" string. Both network requests send
	 * this value.
	 */
	private void requestServerMovDetail(){
		Bundle b = getIntent().getExtras();
		filmId = b.getString("filmId");
		requestMovieDetailDataFromId(false);
		Log.i(TAG, "movieDetail id = " + filmId);
		
	}
	
	/**
	 * issave is passed to XUtilsPost as it stands; this screen sends false for the detail request
	 * and true for the discussion list.
	 */
	private void requestMovieDetailDataFromId(boolean issave) {
		Map<String, String> map=new HashMap<String, String>();
		map.put("filmId", filmId);
		XUtilsPost nx=new XUtilsPost();
		nx.issave=issave;
		nx. post(map, "https://api.cinema.example/Api/home/filmDetail", new CallBackListen() {
			
			@Override
			public void onSuccess(String data) {
				// mDetail is replaced on every success, but views are filled only once because of
				// isupdate.
				mDetail=jsonTool.parseResultJson(data,MovieDetail.class);
				if(!isupdate){
					updateView();
					isupdate=true;
				}
				
			}
			@Override
			public void onStatus(int status, String msg) {
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		}, MovieDetailActivity.this);
	}
	private void getfilmview(){
		Map<String, String> map=new HashMap<String, String>();
		map.put("filmId", filmId);
		XUtilsPost nx=new XUtilsPost();
		nx.issave=true;
		nx. post(map, "https://api.cinema.example/Api/home/filmViews", new CallBackListen() {
			
			@Override
			public void onSuccess(String data) {
				// Rows are cleared and count reset before parsing, so a refresh never duplicates
				// rows and always starts from the first page.
				lv_movie_dis.removeAllViews();
				count=5;
				Type type=new TypeToken<List<MovieDiscuss>>() {}.getType();	
				md=jsonTool.parseResultJsonArray(data, type);
				updateMovieDisListView(md);
			}
			@Override
			public void onStatus(int status, String msg) {
				
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		}, MovieDetailActivity.this);
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in initView.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Tapping the synopsis text and tapping the expand bar both toggle the same state.
		case R.id.tv_intro_text:
		case R.id.show_more_layout:
			showMoreSynopsis();
			break;
		case R.id.bt_send: {
			// An empty or null comment shows a toast and sends nothing. On success, the input is
			// cleared and the list is reloaded so the new comment appears.
			if(filmId != null){
				String discussContent = movDisEditText.getText().toString();
				if(!StringUtils.isEmpty(discussContent)){
					Map<String, String> map=new HashMap<String, String>();
					map.put("filmId", filmId);
					map.put("content", discussContent);
					new XUtilsPost().post(map, "https://api.cinema.example/Api/user/addView", new CallBackListen() {
						
						@Override
						public void onSuccess(String data) {
							movDisEditText.setText("");
							getfilmview();
						}
						
						@Override
						public void onStatus(int status, String msg) {
							
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							
						}
					}, this);
				}else{
					UIHelper.ToastMessage(this, "评论内容不能为空！");
				}
			}
		}
		break;
		case R.id.movie_detail_head_buy: {
				// Ignored until the detail has loaded, because the schedule screen needs both the
				// film number and the film id from it.
				if(mDetail == null)
					break;
				Intent intent =new Intent(this,MoviePlanActivity.class);
				intent.putExtra("filmNo", mDetail.getFilmNo());
				intent.putExtra("filmId", mDetail.getId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
		}
			break;
		case R.id.iv_back:
			finish();
		break;
		case R.id.play_prevue_img: {
			// Ignored until the detail has loaded. The trailer URL comes from the detail record.
			if(mDetail == null)
				break;
			String movieUrl = mDetail.getPrevs();
			Intent videoIntent = new Intent(this,VideoPlayer.class);
			videoIntent.putExtra("mov_url", movieUrl);
			startActivity(videoIntent);
		}
		break;
		}

	}

	/**
	 * Toggles between an expanded synopsis, with no line limit and the collapse icon showing, and
	 * a five-line view with the expand icon showing. isClosed records which state is current.
	 */
	private void showMoreSynopsis() {
		if(isClosed) {
			tv_intro_text.setMaxLines(Integer.MAX_VALUE);
			showMoreTextIcon.setVisibility(View.GONE);
			showOriginTextIcon.setVisibility(View.VISIBLE);
			isClosed = false;
		} else {
			tv_intro_text.setMaxLines(5);
			showOriginTextIcon.setVisibility(View.GONE);
			showMoreTextIcon.setVisibility(View.VISIBLE);
			isClosed = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Intent intent = new Intent(this,
				MoreDisReplyActivity.class);
		MovieDiscuss s=(MovieDiscuss) adapterView.getItemAtPosition(position);
		intent.putExtra("movie_discuss", s);
		intent.putExtra("filmId", filmId);
		startActivity(intent);
	}
	/**
	 * Scales by screen density and rounds half away from zero. For example, 10 dip at density 2.75
	 * gives 27.5 + 0.5, which is 28 px, and -3 dip at density 1.5 gives -4.5 - 0.5, which is -5
	 * px.
	 */
	public int convertDipOrPx(int dip){
        float scale = this.getResources().getDisplayMetrics().density;
        return (int)(dip * scale + (dip>=0 ? 0.5f : -0.5f));
    }
	@Override
	public void onScroll(int scrollY) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			String movie_value = data.getStringExtra("result_flag");
			if (movie_value.equals("dis_success")) {
			}
		}
	}
	/**
	 * Inner class, so getView can use the activity's shared BitmapManager for each gallery image.
	 * The list must be non-null when the adapter is attached, since getCount reads its size.
	 */
	class PhotoAdapter extends BaseAdapter{
		Context context;
		List<String> list;
	
		public PhotoAdapter(List<String> list,Context context){
			this.context=context;
			this.list =list;
			
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Replaces the backing list and tells the attached view to redraw.
		 */
		private void updateData(List<String> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Recycled views reuse the ImageView found when they were first inflated, so lookups
			// happen only once per created view.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.image_horizontal_item, null);
				vh.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String url=list.get(position);
			// Each call loads the URL for the current position, so a recycled view is repointed to
			// its new image.
			bManager.loadBitmap(url, vh.iv_photo);
			return convertView;
		}

	}
	/**
	 * Holds the one child view that the gallery item needs, cached on the item view's tag.
	 */
	public static class ViewHolder{
		public ImageView iv_photo;
	}
	/**
	 * Paired with the statistics call in onResume, so the session tracking follows the activity's
	 * visible lifetime.
	 */
	protected void onPause() {
		super.onPause();
		// 百度统计
		StatService.onPause(this);	
	}

	protected void onResume() {
		super.onResume();
		// 百度统计
		StatService.onResume(this);
	}
}
