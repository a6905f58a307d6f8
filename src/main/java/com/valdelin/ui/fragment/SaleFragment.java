/*
 * Shows a cinema's food packages in a pull-to-refresh list, lets the user set a count for each
 * with plus and minus buttons, and opens a checkout screen with the chosen packages and their
 * total. getData resets the total, posts the buying cinema's code and hands the parsed list to
 * updateView, which binds it to SellshowAdapter. The row buttons change each package's count in
 * list_fp and the shared money total, and the total turns the buy button on or off. A broadcast
 * and the pull gesture both call getData(true) again, so any refresh drops the total along with
 * the old list.
 */
package com.valdelin.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.URLs;
import com.valdelin.bean.Banner;
import com.valdelin.bean.FoodPackage;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.SaleShowCheckActivity;
import com.valdelin.widget.MyOnClickListener;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页卖品界面
 */
public class SaleFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener{
	
	private PullToRefreshListView lv_main_sellshop;
	/**
	 * Set once a fetch returns a non-empty list; until then each onCreateView inflates a fresh
	 * view and fetches again.
	 */
	private boolean isdata; 
	private TextView tv_allprice;
	private Button bt_buy;
	private JSONTool jsonTool;
	private List<FoodPackage> list_fp = new ArrayList<FoodPackage>();
	private List<Banner> banner;
	private BitmapManager bm;
	private LinearLayout ll_no;
	private SellshowAdapter adapter;
	private BroadcastReceiver receiver;

	/**
	 * Root view kept across onCreateView calls so it can be reused once data has loaded.
	 */
	public View parentView;

	/**
	 * Running total of the prices of all counted packages, rounded to cents after each change;
	 * zero keeps the buy button off.
	 */
	private double money = 0.0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the view is reused, the old list, total and adapter stay as they were and no
		// request is sent.
		if(parentView == null||!isdata) {
			parentView = inflater.inflate(R.layout.main_sale, null);
			jsonTool = JSONTool.getInstance();
			bm = new BitmapManager();
			initView();
			addListener();
			getData(false);
		} 
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if(parent!=null){ // 重用的视图需先从旧父布局移除
			parent.removeView(parentView);
	   }
		return parentView;
	}

	/**
	 * 根据接口获取列表数据
	 * 
	 * @param issave 传给XUtilsPost的issave标志
	 */
	public void getData(boolean issave) {
		// clean runs first, so the total and buy button are reset before the list they counted is
		// replaced.
		clean();
		// A new empty list, handed to the adapter so that the list view is told of it. The old
		// one is null after an answer whose data is null.
		list_fp = new ArrayList<FoodPackage>();
		if (adapter != null) {
			adapter.updateData(list_fp);
		}
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		// The request carries only the code of the cinema stored as the buy cinema in AppConfig.
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity()).getBuyCinema().getCinemaCode());
		nx.post(map, "https://shop.example/Api/home/cinemaGoods", new CallBackListen() {
			@Override
			public void onSuccess(String data) {
				// The refresh indicator is closed in both the success and the failure callback.
				lv_main_sellshop.onRefreshComplete();
				if (data != null) {
					list_fp = JSONTool.getInstance().parseResultJsonArray(
							data, 
							new TypeToken<List<FoodPackage>>() {}.getType());
					// Only a non-empty list hides the empty view and marks the data as loaded; an
					// empty or null result shows it.
					if (list_fp != null && list_fp.size() != 0) {
						ll_no.setVisibility(View.GONE);
						isdata=true;
					} else {
						ll_no.setVisibility(View.VISIBLE);
					}
				}else{
					ll_no.setVisibility(View.VISIBLE);
				}
				updateView();
			}

			@Override
			public void onStatus(int status, String msg) {
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the list stays the empty one set before the request, and the empty
				// view is left as it was.
				lv_main_sellshop.onRefreshComplete();
			}
		}, getActivity());
	}

	
	/**
	 * 刷新列表
	 */
	private void updateView() {
		// The adapter is made on the first result and reused after that, so the list view keeps
		// one adapter.
		if (adapter == null) {
			adapter = new SellshowAdapter(list_fp, getActivity());
			lv_main_sellshop.setAdapter(adapter);
		} else {
			adapter.updateData(list_fp);
		}
	}

	
	/**
	 * addListener
	 */
	private void addListener() {
		bt_buy.setOnClickListener(new MyOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				ArrayList<FoodPackage> list_buy = new ArrayList<FoodPackage>();
				// Checkout opens only with a non-zero total; the intent carries the total and just
				// the packages whose count is not zero, e.g. counts 2, 0, 1 send two packages.
				if (money != 0) {
					Intent intent=new Intent(getActivity(), SaleShowCheckActivity.class);
					intent.putExtra("money", money);
					for (FoodPackage fp : list_fp) {
						if(fp.getNumber()!=0){
							list_buy.add(fp);
						}
					}
					intent.putExtra("list", list_buy);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 清空总价并禁用购买按钮
	 */
	private void clean() {
		System.out.println("clean");
		money = 0;
		tv_allprice.setText("￥"+money);
		bt_buy.setEnabled(false);
		bt_buy.setBackgroundResource(R.drawable.bk_round_gray_all);
	}

	private void initView() {
		lv_main_sellshop = (PullToRefreshListView) parentView.findViewById(R.id.lv_main_sellshop);
		// A view inflated again gets the adapter kept from the earlier one.
		if (adapter != null) {
			lv_main_sellshop.setAdapter(adapter);
		}
	    lv_main_sellshop.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pulling the list down fetches again with issave true, which also resets the
					// total.
					getData(true);
			}});
		tv_allprice = (TextView) parentView.findViewById(R.id.tv_allprice);
		bt_buy = (Button) parentView.findViewById(R.id.bt_buy);
		ll_no = (LinearLayout) parentView.findViewById(R.id.ll_no);
		//注册刷新列表的广播接收器
		// Registered once per fragment, not again when the view is rebuilt, and unregistered in
		// onDestroy.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					getData(true);
				}
			};
			getActivity().registerReceiver(receiver, new IntentFilter(URLs.MAINSELLRECEIVER));
		}
	}

	/**
	 * Binds each package to a row with name, old and new price, image and an editable count
	 * between two buttons; count changes write into the fragment's list_fp and money.
	 */
	class SellshowAdapter extends BaseAdapter {
		Context context;
		List<FoodPackage> list;

		public SellshowAdapter(List<FoodPackage> list, Context context) {
			this.context = context;
			this.list = list;
		}

		public void updateData(List<FoodPackage> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which covers a parse that returned null.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.shop_sale_item, null);
				vh.bt_jian = (Button) convertView.findViewById(R.id.bt_jian);
				vh.bt_jia = (Button) convertView.findViewById(R.id.bt_jia);
				vh.et_num = (EditText) convertView.findViewById(R.id.et_num);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_price_old = (TextView) convertView.findViewById(R.id.tv_price_old);
				vh.tv_price_new = (TextView) convertView.findViewById(R.id.tv_price_now);
				vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				vh.ll_buy = (LinearLayout) convertView.findViewById(R.id.ll_buy);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Row data comes from list_fp; every updateData call and the constructor in this class
			// are given list_fp, so it matches getCount.
			FoodPackage foodPackage = list_fp.get(position);
			vh.foodPackage = foodPackage;
			// The position is stored so the click handlers can put the changed package back into
			// its slot in list_fp.
			vh.id = position;
			vh.tv_name.setText(foodPackage.getName());
			vh.tv_price_old.setText("￥" + foodPackage.getOldPrice());
			// The old price is drawn struck through.
			vh.tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			vh.tv_price_new.setText("￥" + foodPackage.getPrice());
			bm.loadBitmap(foodPackage.getImage(), vh.iv_icon);
			vh.et_num.setText(foodPackage.getNumber() + "");
			// Both buttons carry the holder as their tag, so a click reads the row's current
			// package and count field even after the view is recycled for another position.
			vh.bt_jia.setTag(vh);
			vh.bt_jian.setTag(vh);
			vh.bt_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					EditText et = vh.et_num;
					String num = vh.et_num.getText().toString();
					int i = 0;
					// An empty field is set to 1 without touching the package count or the total.
					if (num == null || num.equals("")) {
						et.setText("1");
					}else{
					    try{
					    	// Text that is not a number throws, and the catch leaves count and
					    	// total unchanged.
					    	i= Integer.parseInt(num);
					    	++i;
					    	et.setText(i+"");
					    	FoodPackage fp=vh.foodPackage;
					    	fp.setNumber(i);
					    	list_fp.set(vh.id, fp);
							// Each press adds one unit price; e.g. a total of 0.1 plus a price of
							// 0.2 gives 0.30000000000000004, which the next step rounds to 0.3.
							money+=fp.getPrice();
							// Kept to whole cents, so that adding and taking off the same items
							// comes back to exactly zero.
							money = Math.round(money * 100) / 100.0;
							tv_allprice.setText("￥"+money);
							// The buy button's enabled state and background follow whether the
							// total is zero.
							if(money!=0){
								bt_buy.setEnabled(true);
								bt_buy.setBackgroundResource(R.drawable.bk_round_blue_all3);
							}else{
								bt_buy.setEnabled(false);
								bt_buy.setBackgroundResource(R.drawable.bk_round_gray_all);
							}
					    }catch(Exception e){
							
						}
					}

				}
			});
			vh.bt_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHolder vh = (ViewHolder) v.getTag();
					EditText et = vh.et_num;
					String num = vh.et_num.getText().toString();
					int i = 0;
					if (num == null || num.equals("")) {
						et.setText("0");
					} else {
						try {
							i = Integer.parseInt(num);
							// A count of 0 is left as it is, so the count never goes below zero
							// and the total is not reduced.
							if (i >= 1) {
								--i;
								et.setText(i + "");
								FoodPackage fp = vh.foodPackage;
								fp.setNumber(i);
								list_fp.set(vh.id, fp);
								// e.g. a total of 0.3 minus a price of 0.1 gives
								// 0.19999999999999998, which the next step rounds to 0.2.
								money -= fp.getPrice();
								money = Math.round(money * 100) / 100.0;
								tv_allprice.setText("￥" + money);
								if (money != 0) {
									bt_buy.setEnabled(true);
									bt_buy.setBackgroundResource(R.drawable.bk_round_blue_all3);
								} else {
									bt_buy.setEnabled(false);
									bt_buy.setBackgroundResource(R.drawable.bk_round_gray_all);
								}
							}
						} catch (Exception e) {

						}
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Views of one row, found once and kept in its tag, plus the package and position bound to it
	 * by the latest getView.
	 */
	public static class ViewHolder {
		public Button bt_jian, bt_jia;
		public EditText et_num;
		public TextView tv_name, tv_price_old, tv_price_new;
		public ImageView iv_icon;
		public LinearLayout ll_buy;
		public FoodPackage foodPackage;
		public int id;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports this page's resume and pause to StatService.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		// The receiver was registered on the activity in initView, so it is unregistered there
		// before the fragment goes.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
}
