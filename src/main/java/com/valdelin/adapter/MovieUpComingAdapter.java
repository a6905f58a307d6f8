/*
 * Binds a list of MovieSoon items to rows of upcoming films, each with a reminder checkbox.
 * getView reuses inflated rows through a ViewHolder kept as the row tag, fills the texts, loads
 * the poster through BitmapManager, and styles the checkbox from the item's hasLook value. A tap
 * posts the film id to a remind or unremind endpoint, chosen by the checkbox's current label. On
 * success the callback updates the item's hasLook, relabels the row, moves the like count by one,
 * and adds or removes the id in the comma-separated movie id string of the UserInfo saved in
 * AppConfig.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelin.AppConfig;
import com.valdelin.AppContext;
import com.valdelin.R;
import com.valdelin.bean.MovieSoon;
import com.valdelin.bean.UserInfo;
import com.valdelin.common.BitmapManager;
import com.valdelin.httpconnect.CallBackListenOb;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieUpComingAdapter extends BaseAdapter {	
	private Context context;
	private List<MovieSoon> list;
	private BitmapManager bitmapManager;
	/**
	 * Each getView call overwrites this field. The checkbox listener therefore reads its holder
	 * from the checkbox tag rather than from here.
	 */
	private ViewHolder vh;
	private String deviceId;
	private int notStatu;
	private boolean isRemind = false;
	private String TAG = "MovieUpComingAdapter";
	public MovieUpComingAdapter(Context context,List<MovieSoon> list){
		this.context = context;
		this.list = list;
		bitmapManager = new BitmapManager();
		// The application context is cast to AppContext, so a different Application class would
		// throw ClassCastException at construction. The device id is read only once, here.
		AppContext ac = (AppContext) context.getApplicationContext();
		deviceId = ac.getUserDeviceId();
	}
	/**
	 * The new list reference replaces the old one, and the notify makes the list view rebind its
	 * visible rows.
	 */
	public void updateData(List<MovieSoon> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return list.get(position);
	}
	public long getItemId(int position) {
		// The row id is just the position, so ids carry no identity across data changes.
		return position;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MovieSoon itemData = list.get(position);
		if(convertView==null){
			vh = new ViewHolder();
			// Inflating with a null parent means layout params from the row's root are not applied
			// against the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.movie_upcoming_item, null);
			vh.iv_moviepic = (ImageView) convertView.findViewById(R.id.iv_moviepic);
			vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			vh.tv_moviename = (TextView) convertView.findViewById(R.id.tv_moviename);
			vh.tv_moviedirector = (TextView) convertView.findViewById(R.id.tv_moviedirector);
			vh.tv_movietime = (TextView) convertView.findViewById(R.id.tv_movietime);
			vh.tv_movielike = (TextView) convertView.findViewById(R.id.movie_like_count);
			vh.iv_remind = (CheckBox) convertView.findViewById(R.id.remind_icon_cb);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		if(itemData!=null){
			vh.tv_moviename.setText(itemData.getFilmName());
			vh.tv_moviedirector.setText(itemData.getCast());//主演
			vh.tv_movielike.setText(itemData.getLookNum());
			vh.tv_movietime.setText(itemData.getPublishDate());
			bitmapManager.loadBitmap(itemData.getImage(), vh.iv_moviepic);
			vh.tv_type.setText(itemData.getVersion());
			UserInfo userinfo = AppConfig.getAppConfig(context).getUserinfo();
			// Reminder styling is applied only while a user with a non-null movie id string is
			// saved. Otherwise the checkbox keeps whatever label and colours it already had, from
			// the layout or from an earlier binding.
			if(userinfo!=null&&userinfo.getMovieId()!=null){
				// Any non-null hasLook counts as reminded. The remind callback sets it to "1" and
				// the unremind callback sets it to null.
				if(itemData.getHasLook()!=null){
					vh.iv_remind.setText("取消提醒");
					vh.iv_remind.setBackgroundResource(R.drawable.bk_round_gary);
					vh.iv_remind.setTextColor(context.getResources().getColor(R.color.bar_grey));
				}else{
					vh.iv_remind.setText("上映提醒");
					vh.iv_remind.setBackgroundResource(R.drawable.bk_round_blue);
					vh.iv_remind.setTextColor(context.getResources().getColor(R.color.zblue));
				}
			}
			// The holder carries the row's film id and is stored as the checkbox tag. The network
			// callback records the tapped film and relabels the holder only while it still shows it.
			vh.filmId = itemData.getId();
			vh.iv_remind.setTag(vh);
			// The listener is replaced on every bind, so it always closes over this position's
			// itemData.
			vh.iv_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
	                ViewHolder vh = (ViewHolder)compoundButton.getTag();
	                // The visible label picks the request. Only the exact text "上映提醒" sends
	                // remind, and any other label, including "取消提醒", sends unremind.
	                String type = compoundButton.getText().toString();
	                System.out.println("是否打开"+isChecked);
	                if(type.equals("上映提醒")){
	                    Map<String, String> map = new HashMap<String, String>();
	                    map.put("filmId", vh.filmId);
	                    XUtilsPost xp = new XUtilsPost();
	                    // The holder travels with the request and comes back as the second
	                    // argument of onSuccess.
	                    xp.ob = vh;
	                    xp.post(map, "https://api.example/Api/user/remind", new CallBackListenOb() {

	                        // Failures and status reports are ignored, so the label, the like
	                        // count and the item state stay unchanged.
	                        @Override
	                        public void onFailure(HttpException error, String msg) {
	                        }

	                        @Override
	                        public void onSuccess(String t, Object o) {
	                            ViewHolder vh = (ViewHolder) o;
	                            // itemData is the item captured at bind time, so its state is
	                            // updated even when the row now shows another film.
	                            itemData.setHasLook("1");
	                            // The row is relabelled only while it still shows this film.
	                            if (itemData.getId().equals(vh.filmId)) {
	                                TextView tv_movielike = vh.tv_movielike;
	                                vh.iv_remind.setText("取消提醒");
	                                vh.iv_remind.setBackgroundResource(R.drawable.bk_round_gary);
	                                vh.iv_remind.setTextColor(context.getResources().getColor(R.color.bar_grey));
	                                // The like count is read back from the view, not from the
	                                // item. For example, "12" becomes "13", while non-numeric text
	                                // makes parseInt throw and leaves the text unchanged.
	                                try {
	                                    int i = Integer.parseInt(tv_movielike.getText().toString());
	                                    i++;
	                                    tv_movielike.setText(i+"");
	                                } catch (Exception e) {
	                                }
	                            }
	                            UserInfo userinfo = AppConfig.getAppConfig(context).getUserinfo();
	                            if(userinfo!=null&&userinfo.getMovieId()!=null){
	                                String movieid = userinfo.getMovieId();
	                                // The id is appended with a comma on each side. For example,
	                                // ",5," with film 7 becomes ",5,,7,", which lets the unremind
	                                // path match ",7," exactly.
	                                userinfo.setMovieId(movieid+","+itemData.getId()+",");
	                                // The changed UserInfo is written back so later binds and the
	                                // next session see it.
	                                AppConfig.getAppConfig(context).setUserinfo(userinfo);
	                            }
	                        }

	                        @Override
	                        public void onStatus(int statu, String msg) {
	                        }
	                    }, context);
	                }else{
	                    Map<String, String> map = new HashMap<String, String>();
	                    map.put("filmId", vh.filmId);
	                    XUtilsPost xp = new XUtilsPost();
	                    xp.ob = vh;
	                    xp.post(map, "https://api.example/Api/user/unremind", new CallBackListenOb() {

	                        @Override
	                        public void onFailure(HttpException error, String msg) {
	                        }

	                        @Override
	                        public void onSuccess(String t, Object o) {
	                            ViewHolder vh = (ViewHolder)o;
	                            itemData.setHasLook(null);
	                            // This uses the same guard as the remind path: the holder is
	                            // relabelled only while it still carries this film's id.
	                            if (itemData.getId().equals(vh.filmId)) {
	                                TextView tv_movielike = vh.tv_movielike;
	                                vh.iv_remind.setText("上映提醒");
	                                vh.iv_remind.setBackgroundResource(R.drawable.bk_round_blue);
	                                vh.iv_remind.setTextColor(context.getResources().getColor(R.color.zblue));
	                                try {
	                                    int i = Integer.parseInt(tv_movielike.getText().toString());
	                                    // The count is decremented the same way. For example, "13"
	                                    // becomes "12".
	                                    i--;
	                                    tv_movielike.setText(i+"");
	                                } catch (Exception e) {
	                                }
	                            }

	                            UserInfo userinfo = AppConfig.getAppConfig(context).getUserinfo();
	                            if(userinfo!=null&&userinfo.getMovieId()!=null){
	                                String movieid = userinfo.getMovieId();
	                                // Every occurrence of ",id," is collapsed to one comma. For
	                                // example, ",5,,7," minus 7 gives ",5,,", and the item's other
	                                // ids stay delimited.
	                                movieid = movieid.replace(","+itemData.getId()+",", ",");
	                                userinfo.setMovieId(movieid);
	                                AppConfig.getAppConfig(context).setUserinfo(userinfo);
	                            }
	                        }

	                        @Override
	                        public void onStatus(int statu, String msg) {
	                        }
	                    }, context);
	                }
	            }
	        });
		}
		return convertView;
	}
	/**
	 * A dip value is multiplied by the screen density and rounded half away from zero. At density
	 * 1.5, 3 gives (int)(4.5+0.5)=5 and -3 gives -5.
	 */
	public int convertDipOrPx(int value) {
		int newValue;
		final float scale = context.getResources().getDisplayMetrics().density;
		if (value >= 0) {
			newValue = (int) (value * scale + 0.5);
		} else {
			newValue = (int) (-(-value * scale + 0.5));
		}
		return newValue;
	}
	/**
	 * The holder caches a row's views plus the film id it was last bound to. The network callbacks
	 * compare that id to decide whether the row still belongs to their film.
	 */
	private static class ViewHolder{
		private ImageView iv_moviepic;
		private TextView tv_moviename;
		private TextView tv_moviedirector;
		private TextView tv_movietime;
		private TextView tv_type;
		private TextView tv_movielike;
		private CheckBox iv_remind;
		private String filmId;
	}
}
