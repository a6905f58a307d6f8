/*
 * Backs a list of MovieHot films now showing, binding each row's poster, name, short intro, copy
 * type, remaining showings today and score. The score goes through StringUtils.setScore. The
 * poster goes through a BitmapManager built with a default movie background drawable. updateData
 * swaps in a new list and redraws.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.MovieHot;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MoviePlayingAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This empty list is only a starting value; the constructor replaces it with its argument.
	 */
	private List<MovieHot> list = new ArrayList<MovieHot>();

	private ViewHolder vh;

	/**
	 * Matches a leading run of full-width (U+3000) or ordinary spaces.
	 */
	private String regStartSpace = "^[　 ]*";
	private BitmapManager bitmapManager;

	public MoviePlayingAdapter(Context context, List<MovieHot> list) {
		this.context = context;
		this.list = list;
		bitmapManager = new BitmapManager(context, R.drawable.movie_default_bg);
	}

	public void updateData(List<MovieHot> list) {
		this.list = list;
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MovieHot itemData = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.movie_list_item, null);
			vh.iv_moviepic = (ImageView) convertView
					.findViewById(R.id.iv_moviepic);
			vh.tv_moviename = (TextView) convertView
					.findViewById(R.id.tv_moviename);
			vh.tv_movieintro = (TextView) convertView
					.findViewById(R.id.tv_movieintro);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_movieplan = (TextView) convertView
					.findViewById(R.id.tv_movieplan);
			vh.tv_moviescore1 = (TextView) convertView
					.findViewById(R.id.tv_moviescore1);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
		}
		// A null item leaves the row as inflated or as it was last bound.
		if (itemData != null) {
			String score = itemData.getScore();
			StringUtils.setScore(score, vh.tv_moviescore1);
			vh.tv_moviename.setText(itemData.getFilmName().trim());
			String introduceDesp = itemData.getSimpleword().toString().trim()
					.replaceAll(regStartSpace, "");
			vh.tv_movieintro.setText(introduceDesp);
			// Shows the count from getCp between a fixed prefix and suffix.
			vh.tv_movieplan.setText("今日剩余" + itemData.getCp() + "场");
			vh.tv_type.setText(itemData.getCopyType());
			bitmapManager.loadBitmap(itemData.getImage(), vh.iv_moviepic);
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView tv_moviename;
		private TextView tv_movieintro;
		private TextView tv_type;
		private TextView tv_movieplan;
		private TextView tv_moviescore1;
		private ImageView iv_moviepic;
		
	}

	/**
	 * Rounds half away from zero. For example, 5 dp at density 1.5 gives 7.5 + 0.5 = 8.0, which
	 * becomes 8.
	 */
	public int convertDipOrPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}
}
