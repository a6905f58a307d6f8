/*
 * Binds MovieDiscuss replies to rows with a head image, name, formatted time and content. A holder
 * kept in each row's tag avoids repeated view lookups. The BitmapManager comes from the caller
 * instead of being created here. updateData swaps the backing list and redraws.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.MovieDiscuss;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.StringUtils;
import com.valdelin.widget.RoundImageView;

import java.util.List;

/**
 * Replies to one comment: the replier's head icon and name, the time and the text.
 */
public class MoreDisReplyAdapter extends BaseAdapter {
	private Context context;
	private List<MovieDiscuss> list;
	private BitmapManager bm;

	public MoreDisReplyAdapter(Context context, List<MovieDiscuss> list, BitmapManager bm) {
		this.context = context;
		this.list = list;
		this.bm = bm;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so updateData may be given null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Only a fresh row is inflated and searched; a recycled row reuses its tag holder.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.movie_more_discuss_item, null);
			vh.movie_dis_head_icon = (RoundImageView) convertView.findViewById(R.id.movie_dis_head_icon);
			vh.movie_dis_username = (TextView) convertView.findViewById(R.id.movie_dis_username);
			vh.movie_dis_time = (TextView) convertView.findViewById(R.id.movie_dis_time);
			vh.movie_dis_content = (TextView) convertView.findViewById(R.id.movie_dis_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MovieDiscuss md = list.get(position);
		// Called on every bind with this reply's head image URL and this row's icon.
		bm.loadBitmap(md.getHeadImage(), vh.movie_dis_head_icon);
		vh.movie_dis_username.setText(md.getOtherName());
		// MovieDiscuss keeps the time as a seconds string, which getTimeStringHM turns into
		// display text.
		vh.movie_dis_time.setText(StringUtils.getTimeStringHM(md.getTime()));
		vh.movie_dis_content.setText(md.getContent());
		return convertView;
	}

	/**
	 * Stores the given list reference without copying it, so the caller's list becomes the backing
	 * list; notifyDataSetChanged makes the ListView call getCount and getView again.
	 */
	public void updateData(List<MovieDiscuss> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private RoundImageView movie_dis_head_icon;
		private TextView movie_dis_username, movie_dis_time, movie_dis_content;
	}
}
