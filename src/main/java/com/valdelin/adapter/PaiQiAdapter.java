/*
 * Shows a screening schedule, one row per film, with each row holding a grid of that film's
 * showtimes. The outer getView fills the film details and gives the row's GridView a new
 * Stringadapter over the film's plan list. A tap on a showtime calls UIHelper.ShowSeat with the
 * film, the fragment's date and the showtime index. A tap on the film's description opens
 * MovieDetailActivity. Both adapters share the static ViewHolder type and the single vh field.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelin.AppConfig;
import com.valdelin.R;
import com.valdelin.bean.HomePlan;
import com.valdelin.bean.LatelyFilm;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.StringUtils;
import com.valdelin.common.UIHelper;
import com.valdelin.ui.MovieDetailActivity;
import com.valdelin.ui.fragment.PaiQiFragment;

import java.util.List;

public class PaiQiAdapter extends BaseAdapter {

	private Context context;
	private List<HomePlan> list;
	/**
	 * Set only by the fragment constructor; the showtime click reads its date field.
	 */
	private PaiQiFragment fragment;

	public PaiQiAdapter(Context context,List<HomePlan> list) {
		super();
		this.context = context;
		this.list = list;
	};
	
	/**
	 * Takes the context from the fragment's activity, so the fragment must already be attached to
	 * an activity when this runs.
	 */
	public PaiQiAdapter(PaiQiFragment fragment, List<HomePlan> list) {
		super();
		this.fragment = fragment;
		this.context=fragment.getActivity();
		this.list = list;
	};
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void updata(List<HomePlan> list){
		this.list=list;
		notifyDataSetChanged();
	}
	
	private BitmapManager bm=new BitmapManager();
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			vh=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.paiqi_item, null);
			vh.iv_icon=(ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_planCount=(TextView) convertView.findViewById(R.id.tv_planCount);
			vh.tv_score=(TextView) convertView.findViewById(R.id.tv_score);
			vh.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			vh.gv_time=(GridView) convertView.findViewById(R.id.gv_time);
			vh.movie_descrip_layout=(RelativeLayout) convertView.findViewById(R.id.movie_descrip_layout);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		vh.tv_type.setText(list.get(position).getCopyType());
		// Converts the film's total time to minutes with StringUtils.getM before it is shown as
		// the running time.
		int time=StringUtils.getM(list.get(position).getTotalTime());
		vh.tv_planCount.setText("片长:"+time+"分钟");
		vh.tv_name.setText(list.get(position).getFilmName());
		StringUtils.setScore(list.get(position).getScore(), vh.tv_score);
		bm.loadBitmap(list.get(position).getImage(), vh.iv_icon);
		// A fresh inner adapter is set on each bind, so a recycled row's grid always shows the
		// current film's showtimes.
		final List<LatelyFilm> liststring=list.get(position).getPlanInfo();
		vh.gv_time.setAdapter(new Stringadapter(context, liststring));
		// The outer row index is kept on the grid so that the item listener can tell which film
		// was tapped, since its own position is the showtime index.
		vh.gv_time.setTag(position);
		vh.gv_time.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// parent is the grid tagged above; item selects the film and position selects the
				// showtime within it.
				int item=(Integer) parent.getTag();
				UIHelper.ShowSeat(context,list.get(item),fragment.date, position);
			}
		});
		vh.movie_descrip_layout.setTag(list.get(position));
		vh.movie_descrip_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(context,MovieDetailActivity.class);
				Bundle mBundle = new Bundle();
				HomePlan hp= (HomePlan) v.getTag();
				// Only a non-empty film id opens the detail screen; otherwise the tap does
				// nothing.
				if(hp.getFilmId()!=null&&!hp.getFilmId().equals("")){
					mBundle.putString("filmId",hp.getFilmId());
					mBundle.putString("type",hp.getCopyType());
				}else{
					return ;
				}
				it.putExtras(mBundle);
				it.putExtra("intype", 1);
				context.startActivity(it);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds views for both the film rows and the showtime cells; each layout fills only its own
	 * subset of fields.
	 */
	static public class ViewHolder{
		public TextView tv_type,tv_planCount,tv_score,tv_name,
		tv_time,tv_oldprice,tv_price,tv_qi;
		public GridView gv_time;
		public ImageView iv_icon;
		public LinearLayout ll_bg;
		public RelativeLayout movie_descrip_layout;
	}
	/**
	 * Written by both the outer getView and Stringadapter's getView, since the inner class assigns
	 * the outer field.
	 */
	private ViewHolder vh;
	/**
	 * Rounds half away from zero before the int cast truncates. At density 1.5, 3 dip gives
	 * 4.5+0.5=5.0, so 5; -3 dip gives -4.5-0.5=-5.0, so -5.
	 */
	public int convertDipOrPx(int dip){
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dip*scale+0.5f*(dip>=0?1:-1));
	}
	
	class Stringadapter extends BaseAdapter{
		private Context context;
		private List<LatelyFilm> lists;
		public Stringadapter(Context context,List<LatelyFilm> lists) {
			super();
			this.context = context;
			this.lists=lists;
		}
		
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				vh=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.string_item, null);
				vh.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_qi=(TextView) convertView.findViewById(R.id.tv_qi);
				vh.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
				vh.tv_type=(TextView) convertView.findViewById(R.id.tv_type);
				vh.tv_oldprice=(TextView) convertView.findViewById(R.id.tv_oldprice);
				vh.ll_bg=(LinearLayout) convertView.findViewById(R.id.ll_bg);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			LatelyFilm lf=lists.get(position);
			vh.tv_time.setText(lf.getStartTime());
			// A copy type longer than four characters is shown alone in blue; a shorter one is
			// prefixed with the copy language and shown in gray.
			if(lists.get(position).getCopyType().length()>4){
				vh.tv_type.setTextColor(context.getResources().getColor(R.color.zblue));
				vh.tv_type.setText(lf.getCopyType());
			}else{
				vh.tv_type.setTextColor(context.getResources().getColor(R.color.text_6));
				vh.tv_type.setText(lf.getCopyLanguage()+lf.getCopyType());
			}
			vh.tv_oldprice.setText(lf.getStandardPrice()+"");
			// The price is looked up in the showtime's price map by the logged-in user's member
			// group id, or by the default level when there is no user or group id.
			AppConfig ac=AppConfig.getAppConfig(context);
			try{
				if(ac.getUserinfo()!=null&&ac.getUserinfo().getMemberGroupId()!=null){
					vh.tv_price.setText("￥"+lf.getPriceConfig().get(ac.getUserinfo().getMemberGroupId()));
				}else{
					vh.tv_price.setText("￥"+lf.getPriceConfig().get(ac.getDefaultLevel()));
				}
			}catch(Exception e){
				vh.tv_price.setText("￥"+0);
			}
			return convertView;
		}
		
	}
}
