/*
 * Shows a fixed five-row table of levels under a header row. initView finds the list and progress
 * bar and sets the title bar, then initViewArr adds the header and binds a hard-coded Level list
 * through the inner adapter. Each row shows a Level's man, woman and level strings, and the
 * ViewHolder caches the three TextViews of a recycled row. onPause and onResume report the screen
 * to the analytics library.
 */
package com.valdelin.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.valdelin.R;
import com.valdelin.bean.Level;
import com.valdelin.contrl.ActivityInit;

import java.util.ArrayList;
import java.util.List;

public class MyStarActivity extends BaseTitleActivity implements ActivityInit {
	private ListView lv_lv;
	private ProgressBar my_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_main_mystar);
		initBar();
		initView();
		initViewArr();
		initViewListener();
	}

	@Override
	public void initView() {
		tvbarright.setVisibility(View.INVISIBLE);
		tvtitle.setText("个人星级");
		lv_lv = (ListView) findViewById(R.id.lv_lv);
		my_progress = (ProgressBar) findViewById(R.id.my_progress);
	}

	@Override
	public void initViewArr() {
		// The header inflates the same row layout as the items but is not filled by the adapter,
		// so its TextViews keep the layout's own text; on older platform versions a header must be
		// added before setAdapter.
		View view = LayoutInflater.from(this).inflate(R.layout.lv_item, null);
		lv_lv.addHeaderView(view);
		List<Level> list = new ArrayList<Level>();
		list.add(new Level("男1", "女1", "1"));
		list.add(new Level("男2", "女2", "2"));
		list.add(new Level("男3", "女3", "3"));
		list.add(new Level("男4", "女4", "4"));
		list.add(new Level("男5", "女5", "5"));
		lv_lv.setAdapter(new MyStarAdapter(list, this));
	}

	@Override
	public void initViewListener() {
	}

	class MyStarAdapter extends BaseAdapter {
		Context context;
		List<Level> list = null;

		public MyStarAdapter(List<Level> list, Context context) {
			super();
			this.context = context;
			this.list = list;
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
			// Rows have no ids of their own, so the position serves as the id.
			return position;
		}

		private void updateData(List<Level> l) {
			list = l;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A recycled row already carries its ViewHolder as tag, so the lookups by id run only
			// once per inflated row.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.lv_item, null);
				vh.tv_man = (TextView) convertView.findViewById(R.id.tv_man);
				vh.tv_women = (TextView) convertView
						.findViewById(R.id.tv_women);
				vh.tv_lv = (TextView) convertView.findViewById(R.id.tv_lv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The position counts adapter rows only; ListView skips the header when it asks, so
			// position 0 is the first Level, "男1".
			Level l = list.get(position);
			vh.tv_man.setText(l.getMan());
			vh.tv_women.setText(l.getWoman());
			vh.tv_lv.setText(l.getLv());
			return convertView;
		}

	}

	public static class ViewHolder {
		public TextView tv_man;
		public TextView tv_women;
		public TextView tv_lv;
		private View v_bottom;
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
