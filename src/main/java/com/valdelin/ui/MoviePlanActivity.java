/*
 * Shows one film's showtimes at the chosen cinema. onCreate takes filmNo from the intent and the
 * cinema code from AppConfig, then getFimlPlanDate fetches the available dates and addRadioButton
 * turns them into a row of radio buttons. Checking a date makes onCheckedChanged set planDate and
 * call loadPlanListFromDate, which fetches that date's plans, fills the film header and refreshes
 * the list. dateList, planDate, planList, homePlan and cinemaCode are shared across these
 * callbacks. Picking another cinema in the dialog stores it in AppConfig and restarts from the
 * date request, and tapping a row opens seat selection.
 */
package com.valdelin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.adapter.CinemaMovieImgAdapter;
import com.valdelin.adapter.GrouponAdapter;
import com.valdelin.bean.Cinema;
import com.valdelin.bean.HomePlan;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.bean.MovieHot;
import com.valdelin.bean.PlanDate;
import com.valdelin.bean.voucher;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.widget.CinemaDialog;
import com.valdelin.widget.MyOnClickListener;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MoviePlanActivity extends BaseTitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	private List<PlanDate> dateList=new ArrayList<PlanDate>();
	private List<MovieHot> resultList = new ArrayList<MovieHot>();
	private List<LatelyFilm> planList = new ArrayList<LatelyFilm>();
	private RelativeLayout movie_descrip_layout;
	private JSONTool jsonTool;
	private ImageView movie_detail_icon;
	private TextView tv_name,tv_planCount,tv_score,tv_type;
	private ImageView iv_icon;
	private BitmapManager bitmapManager;
	public String filmNo,filmId,type,cinemaCode;
	private ListView grouponListView;
	private GrouponAdapter grouponAdapter;
	private LinearLayout ll_no;
	private LinearLayout ll_no_all;
	private RadioGroup grouponGp;
	private CinemaMovieImgAdapter adapter;//默认影院影片列表数据适配器
	private CinemaDialog cdialog;
	private String planDate;
	/**
	 * Last parsed plan response; row clicks pass it to UIHelper.ShowSeat together with planDate.
	 */
	private HomePlan homePlan;
	public int checkVouch=0;
	public List<voucher> voulist ;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_plan_list);
		bitmapManager = new BitmapManager(this, R.drawable.movie_default_bg);
		// Must run before getFimlPlanDate, because that request is built from filmNo and
		// cinemaCode.
		getIntentData();
		initBar();
		initView();
		initLisener();
		// Set before the request chain starts, because loadPlanListFromDate's callback parses with
		// it.
		jsonTool = JSONTool.getInstance();
		getFimlPlanDate();
	}
	
	private void initView() {
		// The bar shows the short name of the same AppConfig cinema whose code getIntentData
		// stores.
		tvbarright.setText(AppConfig.getAppConfig(this).getBuyCinema().getShortName());
		iv_more.setVisibility(View.VISIBLE);
		tvtitle.setText("影片排期");
		movie_descrip_layout = (RelativeLayout) findViewById(R.id.movie_descrip_layout);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_planCount = (TextView) findViewById(R.id.tv_planCount);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_type = (TextView) findViewById(R.id.tv_type);
		
		/** 团购详情 **/
		grouponListView = (ListView) findViewById(R.id.groupon_plan_list);
		grouponGp = (RadioGroup) findViewById(R.id.groupon_radio_gp);
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		ll_no_all = (LinearLayout) findViewById(R.id.ll_no_all);
		// The adapter starts on the empty planList. Later lists reach it only through updateData,
		// because planList is reassigned rather than changed in place.
		grouponAdapter = new GrouponAdapter(this, planList);
		grouponListView.setAdapter(grouponAdapter);
	}
	/**
	 * Fills the header from a plan response and keeps filmId for the header click. Until this has
	 * run, filmId is null and that click only shows a toast.
	 */
	public void setPlanCount(HomePlan homePlan){
		/** 初始化影片基本信息 **/
		tv_planCount.setText("片长："+homePlan.getTotalTime()+"分");
		tv_name.setText(homePlan.getFilmName()+"");
		StringUtils.setScore(homePlan.getScore(), tv_score);
		bitmapManager.loadBitmap(homePlan.getImage(), iv_icon);
		tv_type.setText(homePlan.getCopyType());
		//为查看详情存储
		filmId=homePlan.getFilmId();
	}

	private void getIntentData() {
		// Expects the starting intent to carry extras holding filmNo and type.
		Bundle bundle = getIntent().getExtras();
		filmNo = bundle.getString("filmNo");
		type = bundle.getString("type");
		cinemaCode=AppConfig.getAppConfig(this).getBuyCinema().getCinemaCode();
	}

	/***
	 * 添加监听事件
	 */
	private void initLisener() {
		grouponListView.setOnItemClickListener(this);		
		grouponListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		grouponGp.setOnCheckedChangeListener(this);
		movie_descrip_layout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				/**  跳转到影片详细页 **/
				Intent movDetailIntent = new Intent(MoviePlanActivity.this, MovieDetailActivity.class);
				if (filmId != null && !filmId.equals("")) {
					movDetailIntent.putExtra("filmNo", filmNo);
					movDetailIntent.putExtra("filmId", filmId);
					// With CLEAR_TOP, an existing MovieDetailActivity in the task is brought
					// forward and the activities above it are closed, instead of stacking a new
					// copy.
					movDetailIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(movDetailIntent);
				} else {
					Toast.makeText(MoviePlanActivity.this, "影城暂无配置详情", Toast.LENGTH_SHORT).show();
				}	
			}
		});
		findViewById(R.id.ll_more).setOnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View v) {
					cdialog=new CinemaDialog(MoviePlanActivity.this);
					cdialog.setItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The dialog's row position is used as an index into AppConfig's
							// cinema list, so both must list cinemas in the same order.
							Cinema itemCinema = AppConfig.getAppConfig(MoviePlanActivity.this).getBuyCinemas().get(position);
							AppConfig.getAppConfig(MoviePlanActivity.this).setBuyCinema(itemCinema);
							tvbarright.setText(itemCinema.getShortName());
							// cinemaCode is updated before the date request so the new cinema is
							// queried. The old date buttons stay until that response arrives.
							cinemaCode=itemCinema.getCinemaCode();
							//获取排期时间
							getFimlPlanDate();
							cdialog.dismiss();
						}
					});
					cdialog.show();
			}
		});
	}
/**
 * 增加排期时间按钮
 */
	protected void addRadioButton() {
		// Rebuilds the date buttons from dateList; with no dates the plan list is emptied and the
		// empty hint is shown.
		grouponGp.removeAllViews();
		if(dateList!=null&&dateList.size()>0){
			int count = dateList.size();
			for (int i = 0; i < count; i++) {
				RadioButton rb = null;
				rb = (RadioButton) LayoutInflater.from(this).inflate(R.layout.rb_code_type, null);
				// Each button's id is its index in dateList, so onCheckedChanged can map checkedId
				// straight back to a date. For example, the third button has id 2 and reads
				// dateList.get(2).
				rb.setId(i);
				rb.setText(dateList.get(i).getInstr() +dateList.get(i).getDtime());
				if (i == 0) {
					rb.setChecked(true);
				}
				grouponGp.addView(rb);
				RadioGroup.LayoutParams rl = (RadioGroup.LayoutParams) rb.getLayoutParams();
				// Leaves a 10dp gap after each button; this can only run after addView, which
				// gives the button RadioGroup layout params.
				rl.setMargins(0, 0, StringUtils.convertDipOrPx(10, this), 0);
			}
			// The first date is the default and matches the button checked above.
			planDate=dateList.get(0).getTime();
			ll_no.setVisibility(View.GONE);
		} else {
			ll_no.setVisibility(View.VISIBLE);
			grouponAdapter.updateData(new ArrayList<LatelyFilm>());
		}
	}

	/***
	 * 更新界面  
	 */
	private void updateCinemaFilmPlanView() {
		// An empty list still goes to the adapter, so rows from an earlier date or cinema are
		// cleared while the empty hint shows.
		if(planList != null ) {
			if(planList.size() > 0) {
				ll_no.setVisibility(View.GONE);
			} else {
				ll_no.setVisibility(View.VISIBLE);
			}
			grouponAdapter.updateData(planList);
		}
	}
 
	
	/***
	 * 获取某一天的排期
	 */
	public void loadPlanListFromDate() {
		Map<String, String> map = new HashMap<String, String>();
		// Plans are asked for one date, one cinema and one film.
		map.put("time", planDate);
		map.put("cinemaCode", cinemaCode);
		map.put("filmNo",filmNo);
		new XUtilsPost().post(map, "https://cinema-api.example/Api/home/getPlans", new CallBackListen(){
			@Override
			public void onStatus(int status, String msg) {
			}
			@Override
			public void onSuccess(String resultStr) {
				/**获取影片排期 **/
				try {
					// getJSONArray throws when planInfo is missing, so such a response ends in the
					// catch, which empties the list: the plans shown are the checked date's or none.
					if(resultStr!=null&&(new JSONObject(resultStr).getJSONArray("planInfo"))!=null){
							homePlan=jsonTool.parseResultJson(resultStr, HomePlan.class);
							if(homePlan != null) {
								planList = homePlan.getPlanInfo();
								/**  去掉以往时间的影片数据 **/
								planList = StringUtils.getPlanList(planList, planDate);
								setPlanCount(homePlan);
								//直接更新界面
								updateCinemaFilmPlanView(); 							
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					planList = new ArrayList<LatelyFilm>();
					updateCinemaFilmPlanView();
				}									
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request empties the list so the previous date's plans are not left on
				// screen.
				planList = new ArrayList<LatelyFilm>();
				updateCinemaFilmPlanView();
			}
		}, MoviePlanActivity.this);
	}

	 /**
	  * Converts dp to pixels and rounds half away from zero. At density 1.5, 3 gives 4.5 + 0.5 =
	  * 5, and -3 gives -4.5 - 0.5 = -5.
	  */
	 private int convertDipOrPx(int value){  
	     DisplayMetrics dm = getResources().getDisplayMetrics();  
	     float scale = dm.density;  
	     float retval = (value >= 0)?(value * scale ) + .5f : (value * scale ) - .5f;  
	     return (int) retval;  
	 }  

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		}
	}

	/**
	 * ListView 播放列表项Click事件
	 */
	@Override
	 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the row in the list as shown, passed along with the whole homePlan and the
		// checked date.
		UIHelper.ShowSeat(this, homePlan,planDate,position);
	}
	
	/** 
	 * radio_gp 切换监听
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (dateList != null) {
            // checkedId is the index given by setId in addRadioButton.
            planDate = dateList.get(checkedId).getTime();
            //根据时间加载数据
    		loadPlanListFromDate();
        }
	}
	/**
	 * 获取 显示的排期数据
	 */
	public void getFimlPlanDate() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cinemaCode", cinemaCode);
		map.put("filmNo",filmNo);
		new XUtilsPost().post(map, "https://cinema-api.example/Api/home/getTimes", new CallBackListen(){
			@Override
			public void onStatus(int status, String msg) {
				
			}
			@Override
			public void onSuccess(String resultStr) {
				if(resultStr!=null){
					//解析数据
					dateList=JSONTool.getInstance().parseResultJsonArray(resultStr, new TypeToken<List<PlanDate>>() {}.getType());
					//添加时间
					addRadioButton();
					 //显示listview
					ll_no_all.setVisibility(View.GONE);
				}else{
					// A null response clears the buttons, shows the whole-screen empty hint and
					// empties the list.
					dateList=new ArrayList<PlanDate>();
					addRadioButton();
					 //隐藏listview
					ll_no_all.setVisibility(View.VISIBLE);
					grouponAdapter.updateData(new ArrayList<LatelyFilm>());
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the buttons are cleared and the per-date empty hint is shown, while
				// ll_no_all keeps its current visibility.
				dateList=new ArrayList<PlanDate>();
				 addRadioButton();
				 ll_no.setVisibility(View.VISIBLE);
				 grouponAdapter.updateData(new ArrayList<LatelyFilm>());
			}
		}, MoviePlanActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause and onResume are paired so the analytics library can time how long
		// this screen is shown.
		StatService.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
