/*
 * Lists the user's own comments in pages fetched by POST, using a pull-to-refresh list whose
 * header reloads page 1 and whose footer requests the next page. The fields page and isload carry
 * paging state between the refresh listener and the callback in getMsgData. A success that leaves
 * rows re-enables both pull directions and hands the list to the inner adapter. The adapter binds
 * each MovieDiscuss to a recycled row, and tapping a row's main area opens MovieDetailActivity
 * with that comment's film id. Pause and resume are reported to StatService.
 */
package com.valdelin.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.bean.MovieDiscuss;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.JSONTool;
import com.valdelin.common.StringUtils;
import com.valdelin.contrl.ActivityInit;
import com.valdelin.httpconnect.CallBackListen;
import com.valdelin.httpconnect.XUtilsPost;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentsActivity extends BaseTitleActivity implements
		OnClickListener, ActivityInit, OnItemClickListener {

	private PullToRefreshListView lvcomment;
	private MyCommentsAdapter msgAdapter;
	private BitmapManager bm;
	/**
	 * The same list object is shared with the adapter through its constructor and updateData, so
	 * page 1 clears it and later pages append to it.
	 */
	private List<MovieDiscuss> msglist = new ArrayList<MovieDiscuss>();
	private int page = 1;
	/**
	 * Gate for pull-up loads: cleared when the next page is requested and set again only by a
	 * success that leaves at least one row.
	 */
	private boolean isload = true;
	private TextView tv_no;
	private ImageView iv_no;
	private LinearLayout ll_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_common);
		initBar();
		initView();
		initViewArr();
		initViewListener();
		// Initial load of page 1, made after the adapter exists because the callback calls
		// msgAdapter.updateData.
		getMsgData(true);
	}
	
	@Override
	public void initView() {
		ll_no = (LinearLayout) findViewById(R.id.ll_no);
		tv_no = (TextView) findViewById(R.id.tv_no);
		iv_no = (ImageView) findViewById(R.id.iv_no);
		tv_no.setText("您还没有发布任何评论");
		iv_no.setImageResource(R.drawable.no_mycomment);
		lvcomment = (PullToRefreshListView) findViewById(R.id.listview);
		lvcomment.setMode(Mode.BOTH);
		lvcomment.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		lvcomment.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新显示的 label
				String label = DateUtils.formatDateTime(
						MyCommentsActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// A header pull shows the current date and time as the last-updated label and
				// reloads from page 1; a footer pull blanks that label.
				if (lvcomment.isHeaderShown()) {
					page = 1;
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);
					getMsgData(true);
				} else if (lvcomment.isFooterShown()) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
					if (isload) {
						isload = false;
						// For example, the first pull-up moves page from 1 to 2, and a second
						// pull-up before that response returns only closes the footer.
						page++;
						getMsgData(true);
					} else {
						// With the gate closed, the footer closes after one second and the list
						// switches to pull-down only, until a load with rows allows both again.
						lvcomment.postDelayed(new Runnable() {
							@Override
							public void run() {
								lvcomment.onRefreshComplete();
								lvcomment.setMode(Mode.PULL_FROM_START);
							}
						}, 1000);
					}
				}
			}
		});
		// Created before the adapter because getView loads every poster through bm.
		bm = new BitmapManager();
		// The adapter is built once with msglist itself, so it reads the rows that the callback
		// adds.
		msgAdapter = new MyCommentsAdapter(this, msglist);
		lvcomment.setAdapter(msgAdapter);
	}
	
	private void getMsgData(boolean issave) {
		XUtilsPost nx = new XUtilsPost();
		nx.issave = issave;
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", page + "");
		nx.post(map, "https://api.example/Api/user/getMyViews",
				new CallBackListen() {

					@Override
					public void onSuccess(String data) {
						// The refresh indicator is closed first on every success, whatever the
						// payload.
						lvcomment.onRefreshComplete();
						if (data != null) {
							// Only a first-page response replaces the rows; later pages append to
							// them.
							if (page == 1) {
								msglist.clear();
							}

							// A null parse result adds nothing, but the page 1 clear above has
							// still happened, so the list can end up empty.
							List<MovieDiscuss> msglistadd = JSONTool.getInstance().parseResultJsonArray(data, new TypeToken<List<MovieDiscuss>>(){}.getType());
							if (msglistadd != null) {
								msglist.addAll(msglistadd);
							}

							// The gate and the pull-up are re-armed only when there is at least one
							// row. A response that leaves the list empty keeps paging closed.
							if (msglist != null && msglist.size() > 0) {
								ll_no.setVisibility(View.GONE);
								isload = true;
								lvcomment.setMode(Mode.BOTH);
								msgAdapter.updateData(msglist);
							} else {
								msgAdapter.updateData(msglist);
								ll_no.setVisibility(View.VISIBLE);
							}
						} else {
							// Null data clears the list only on page 1; a later page keeps what is
							// shown, and the gate stays closed.
							if (page == 1) {
								msglist.clear();
								msgAdapter.updateData(msglist);
								ll_no.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onStatus(int status, String msg) {
					};

					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure only closes the indicator, so after a failed pull-up page stays
						// advanced and the gate stays closed until a success with rows.
						lvcomment.onRefreshComplete();
					}

				}, this);
	}

	@Override
	public void initViewArr() {
		tvtitle.setText("我的评论");
		tvbarright.setVisibility(View.GONE);
	}

	@Override
	public void initViewListener() {
		lvcomment.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * 评论列表适配器
	 * 
	 */
	class MyCommentsAdapter extends BaseAdapter {
		/**
		 * Rows, count and items are all read from this list, which is replaced by updateData; an
		 * item's id is its position.
		 */
		private List<MovieDiscuss> list = new ArrayList<MovieDiscuss>();
		private Context context;
		/**
		 * A single field that each getView call reassigns to the holder of the row being bound.
		 */
		private ViewHolder vh;
		private boolean isdelete = true;
		public List<MovieDiscuss> deleteMsg;

		public MyCommentsAdapter(Context context, List<MovieDiscuss> list) {
			this.context = context;
			this.list = list;
			deleteMsg = new ArrayList<MovieDiscuss>();
		}

		public void change() {
			isdelete = !isdelete;
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {

			private TextView tv_moviename;
			private TextView tv_movieintro;
			private TextView tv_movieplan;
			private TextView tv_type;
			private ImageView iv_moviepic;
			private TextView tv_content;
			private TextView movie_dis_date;
			private TextView discuss_good_count;
			private TextView discuss_reply_count;
			private LinearLayout ll_good;
			private ImageView iv_good;
			private LinearLayout ll_main;

			private int position;
		}

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Child views are inflated and looked up only for a new row; a recycled row brings
			// back its holder from the view tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_comments_item, null);

				vh.tv_moviename = (TextView) convertView
						.findViewById(R.id.tv_moviename);
				vh.tv_movieintro = (TextView) convertView
						.findViewById(R.id.tv_movieintro);
				vh.tv_movieplan = (TextView) convertView
						.findViewById(R.id.tv_movieplan);
				vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);

				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				vh.ll_good = (LinearLayout) convertView
						.findViewById(R.id.ll_good);
				vh.ll_main = (LinearLayout) convertView
						.findViewById(R.id.ll_main);
				vh.iv_good = (ImageView) convertView.findViewById(R.id.iv_good);

				vh.discuss_good_count = (TextView) convertView
						.findViewById(R.id.discuss_good_count);
				vh.discuss_reply_count = (TextView) convertView
						.findViewById(R.id.discuss_reply_count);
				vh.movie_dis_date = (TextView) convertView
						.findViewById(R.id.movie_dis_date);
				vh.iv_moviepic = (ImageView) convertView
						.findViewById(R.id.iv_moviepic);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final MovieDiscuss s = list.get(position);
			// The row's comment is stored on ll_main so the click handler reads it back from the
			// clicked view instead of a position that may have changed.
			vh.ll_main.setTag(s);
			vh.ll_main.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MovieDiscuss s = (MovieDiscuss) v.getTag();
					Intent intent = new Intent(context,
							MovieDetailActivity.class);
					intent.putExtra("filmId", s.getFilmId());
					// Started from the enclosing activity, with the film id as the "filmId" extra.
					startActivity(intent);
				}
			});
			vh.tv_moviename.setText(s.getFilmName());
			vh.tv_movieintro.setText(s.getSimpleword());
			vh.tv_movieplan.setText(s.getType());
			vh.tv_type.setText(s.getVersion());
			// Posters load through the activity's shared BitmapManager into the row's image view.
			bm.loadBitmap(s.getImage(), vh.iv_moviepic);

			vh.tv_content.setText(s.getContent());
			vh.discuss_good_count.setText(s.getClickNum());
			vh.discuss_reply_count.setText(s.getLookNum());
			// The comment time is formatted by StringUtils.getTimeStringHM before display.
			vh.movie_dis_date.setText(StringUtils.getTimeStringHM(s.getTime()));

			return convertView;
		}

		/**
		 * Swaps in the given list, resets deleteMsg to an empty list and redraws all rows.
		 */
		public void updateData(List<MovieDiscuss> list) {
			this.list = list;
			deleteMsg = new ArrayList<MovieDiscuss>();
			this.notifyDataSetChanged();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause here pairs with StatService.onResume below, so each time the screen
		// is visible is reported.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
