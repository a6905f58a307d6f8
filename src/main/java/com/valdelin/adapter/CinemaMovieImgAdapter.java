/*
 * Shows one poster per MovieHot entry. A row is inflated only when no recycled view is given. Each
 * image goes through a BitmapManager that this adapter creates and owns.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valdelin.R;
import com.valdelin.bean.MovieHot;
import com.valdelin.common.BitmapManager;

import java.util.List;

/**
 * Posters of the films showing at a cinema, one image per row.
 */
public class CinemaMovieImgAdapter extends BaseAdapter {
	private Context context;
	private List<MovieHot> list;
	private BitmapManager bm = new BitmapManager();

	public CinemaMovieImgAdapter(Context context, List<MovieHot> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_horizontal_item, null);
		}
		// There is no holder here, so the image view is looked up again on every bind, recycled or
		// not.
		ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
		// Every bind passes the current entry's image URL and this row's view to the
		// BitmapManager.
		bm.loadBitmap(list.get(position).getImage(), iv_photo);
		return convertView;
	}
}
