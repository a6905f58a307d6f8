/*
 * Shows the group-buy goods of the cinema chosen for buying as a pull-to-refresh list, and opens
 * GroupBuyActivity with the tapped item. onCreateView inflates the layout and runs initView,
 * addListener and getData. getData posts the cinema code; its success callback replaces list_fp
 * and hands it to updateView, which creates GroupshowAdapter on the first answer and updates it
 * afterwards. list_fp is shared: getView reads rows from it, while getCount uses the adapter's own
 * reference, which each update sets to list_fp itself.
 */
package com.valdelin.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.valdelin.bean.FoodGroup;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.valdelin.ui.GroupBuyActivity;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GroupBuyFragment extends BaseTitleFragment implements OnItemClickListener {
	private PullToRefreshListView listview;
	private GroupshowAdapter adapter;
	private List<FoodGroup> list_fp = new ArrayList<FoodGroup>();
	private BitmapManager bm;
	public View parentView;
	private LinearLayout ll_no;
	private JSONTool jsonTool;
	/**
	 * Set only when an answer carries at least one item; until then each onCreateView rebuilds the
	 * view and asks again.
	 */
	private boolean isdata;

	@SuppressWarnings("ResourceType")
    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the view once data has arrived; an empty or failed answer leaves isdata false, so
		// the next call inflates afresh and fetches again.
		if (parentView == null || !isdata) {
			parentView = inflater.inflate(R.layout.listview_fragment, null);
			jsonTool = JSONTool.getInstance();
			bm = new BitmapManager();
			initView();
			addListener();
			getData(false);
		}

		// A kept view may still be attached to the container of an earlier creation, and a view
		// can have only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) parentView.getParent();
		if (parent != null) {
			parent.removeView(parentView);
		}
		return parentView;
	}

	public void getData(boolean issave) {
		// A new empty list, handed to the adapter so that the list view is told of it. The old
		// one is null after an answer whose data is null.
		list_fp = new ArrayList<FoodGroup>();
		if (adapter != null) {
			adapter.updateData(list_fp);
		}
		XUtilsPost nx = new XUtilsPost();
		// issave is passed through unchanged: false from onCreateView, true from a pull to
		// refresh.
		nx.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		// getBuyCinema must return a cinema here; its code is the only parameter sent.
		map.put("cinemaCode", AppConfig.getAppConfig(getActivity())
				.getBuyCinema().getCinemaCode());
		nx.post(map, "https://api.cinema-site.example/Api/home/roundGoods",
				new CallBackListen() {
					@Override
					public void onStatus(int status, String msg) {
					}

					@Override
					public void onSuccess(String data) {
						listview.onRefreshComplete();
						if (data != null) {

							// Parses the answer as a JSON array of FoodGroup; a null result is
							// treated like an empty list by the check below.
							list_fp = JSONTool.getInstance().parseResultJsonArray(data,
									new TypeToken<List<FoodGroup>>() {
									}.getType());
							if (list_fp == null || list_fp.size() == 0) {
								ll_no.setVisibility(View.VISIBLE);
							} else {
								ll_no.setVisibility(View.GONE);
								isdata = true;
							}
						} else {
							ll_no.setVisibility(View.VISIBLE);
						}
						// Runs for null and empty answers too, so the adapter gets the new,
						// possibly null, list and getCount then returns 0.
						updateView();
					}

					// On failure, list_fp stays the empty list set at the start of getData, and
					// ll_no keeps its last visibility.
					@Override
					public void onFailure(HttpException error, String msg) {
						listview.onRefreshComplete();// 网络未连通的话也要注意停止刷新啊
					}
				}, getActivity());
	}

	private void updateView() {
		// The first answer creates the adapter; later answers only swap its list, so the list view
		// keeps the same adapter.
		if (adapter == null) {
			adapter = new GroupshowAdapter(list_fp, getActivity());
			listview.setAdapter(adapter);
		} else {
			adapter.updateData(list_fp);
		}

	}

	private void addListener() {
	}

	private void initView() {

		listview = (PullToRefreshListView) parentView
				.findViewById(R.id.listview);
		// A view inflated again gets the adapter kept from the earlier one.
		if (adapter != null) {
			listview.setAdapter(adapter);
		}
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}
		});
		// The item comes from the parent's adapter at the position the click reports, and goes out
		// as the "fp" extra, which requires FoodGroup to be serializable or parcelable.
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FoodGroup fp = (FoodGroup) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(),
						GroupBuyActivity.class);
				intent.putExtra("fp", fp);
				startActivity(intent);

			}
		});
		ll_no = (LinearLayout) parentView.findViewById(R.id.ll_no);
	}

	@SuppressLint("DefaultLocale")
	class GroupshowAdapter extends BaseAdapter {
		Context context;
		List<FoodGroup> list;

		public GroupshowAdapter(List<FoodGroup> list, Context context) {
			super();
			this.context = context;
			this.list = list;

		}

		/**
		 * Swaps the list and notifies the view to redraw.
		 */
		public void updateData(List<FoodGroup> list) {
			this.list = list;
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			// A list that parsed to null counts as zero rows.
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

		@SuppressLint("ResourceType")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Rows are inflated once and then recycled; the ViewHolder in the tag spares repeated
			// findViewById lookups.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = (LinearLayout) LayoutInflater.from(getActivity())
						.inflate(R.layout.shop_tg_item, null);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				vh.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
				vh.tv_price_old = (TextView) convertView
						.findViewById(R.id.tv_price_old);
				vh.tv_price_new = (TextView) convertView
						.findViewById(R.id.tv_price_now);
				vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				vh.ll_buy = (LinearLayout) convertView.findViewById(R.id.ll_buy);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Reads list_fp, not this.list; every update passes list_fp itself, so both refer to
			// the same list.
			FoodGroup foodPackage = list_fp.get(position);
			vh.foodPackage = foodPackage;
			vh.id = position;

			vh.tv_num.setText("已售" + foodPackage.getSaleNumber());
			vh.tv_info.setText(foodPackage.getIntroduce());
			vh.tv_name.setText(foodPackage.getGoodsName());
			vh.tv_price_old.setText("￥" + foodPackage.getShowPrice());
			// setFlags replaces every paint flag with strike-through alone, crossing out the old
			// price.
			vh.tv_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			vh.tv_price_new.setText("￥" + foodPackage.getPrice());

			bm.loadBitmap(foodPackage.getGoodsImg(), vh.iv_icon);

			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

	}

	/**
	 * Caches a row's child views; getView fills name, count, info, both prices, icon and ll_buy,
	 * and records the row's item and position.
	 */
	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_num;
		public TextView tv_info;
		public TextView tv_price_old;
		public TextView tv_price_new;
		public ImageView iv_icon;
		public EditText et_num;
		public Button bt_jia;
		public Button bt_jian;
		public LinearLayout ll_buy;
		public FoodGroup foodPackage;
		public int id;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the StatService call in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
