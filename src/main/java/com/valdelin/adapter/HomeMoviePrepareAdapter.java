/*
 * Backs a list of mPreMovie entries. Each row has an image sized to the width and height given at
 * construction, plus the movie name, with the picture loaded through AsyncImageLoader. On first
 * inflation the views are stored in a ViewHolder through its setters, and a recycled row gets them
 * back through the getters.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelin.AsyncImageLoader.AsyncImageLoader;
import com.valdelin.R;
import com.valdelin.bean.mPreMovie;

import java.util.List;

public class HomeMoviePrepareAdapter extends BaseAdapter {

	private Context context;
	private List<mPreMovie> list;
	private AsyncImageLoader asyimage = new AsyncImageLoader();

	private ViewHolder vh;
	/**
	 * These mirror the views of the row currently being bound. getView sets them before any use,
	 * so between calls they point at the last bound row only.
	 */
	private ImageView image;
	private TextView tvname, tvdate;
	private int width;
	private int hight;

	public HomeMoviePrepareAdapter(Context context, List<mPreMovie> list,int width,int hight) {
		this.context = context;
		this.list = list;
		this.width = width;
		this.hight = hight;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		mPreMovie m = list.get(position);

		if (convertView == null) {

			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_prepare_item, null);
			image = (ImageView) convertView.findViewById(R.id.image);
			tvname = (TextView) convertView.findViewById(R.id.tvname);
			tvdate = (TextView) convertView.findViewById(R.id.tvdate);
			vh.setImage(image);
			vh.setTvdate(tvdate);
			vh.setTvname(tvname);
			convertView.setTag(vh);
		} else {

			vh = (ViewHolder) convertView.getTag();
			image = vh.getImage();
			tvdate = vh.getTvdate();
			tvname = vh.getTvname();
		}
		
		// New params are set on every bind, so each row, new or recycled, takes the exact width
		// and height passed to the constructor.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width, hight);
		image.setLayoutParams(layout);
		
        // The image is requested again on each bind, so a recycled row loads the current item's
        // picture rather than keeping the old one.
        asyimage.loadBitmap(image, m.getImage(), null);
		tvname.setText(m.getMovieName());

		return convertView;
	}

	private class ViewHolder {

		private ImageView image;
		private TextView tvname, tvdate;

		public ImageView getImage() {
			return image;
		}

		public void setImage(ImageView image) {
			this.image = image;
		}

		public TextView getTvname() {
			return tvname;
		}

		public void setTvname(TextView tvname) {
			this.tvname = tvname;
		}

		public TextView getTvdate() {
			return tvdate;
		}

		public void setTvdate(TextView tvdate) {
			this.tvdate = tvdate;
		}

	}

}
