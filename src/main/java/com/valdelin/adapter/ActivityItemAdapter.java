/*
 * Feeds a list view with activity rows, each showing a title, a remote image and a status label.
 * getView inflates a row or reuses a recycled one, keeping its views in a ViewHolder stored as the
 * row's tag. It then sizes the image area to about a third of the screen width, passes the image
 * address to a shared BitmapManager and shows or hides two labels by status. The class-level view
 * fields are overwritten on each getView call, so between calls they point at whichever row was
 * bound last.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.Activities;
import com.valdelin.common.BitmapManager;
import com.valdelin.common.SystemUnit;

import java.util.List;

public class ActivityItemAdapter extends BaseAdapter {

	/**
	 * Created once in the constructor with R.drawable.banner_bg and used for every row's image.
	 */
	private BitmapManager bm;
	private TextView tvdesc, tvfinish, tvnew;
	private ImageView iv_activitypic;
	private RelativeLayout rl;
	private Context context;// 上下文
	private List<Activities> list;// 活动信息
	private ViewHolder vh;

	/******************************************************************************************************************
	 * function:构造方法包含上下文与适配器数据参数
	 * 
	 * @param context
	 * @param list
	 */
	public ActivityItemAdapter(Context context, List<Activities> list) {
		super();
		this.context = context;
		this.list = list;
		bm = new BitmapManager(context, R.drawable.banner_bg);
	}

	/******************************************************************************************************************
	 * function:返回列表的数据数
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		// The list given to the constructor must not be null, because size() is called on it
		// directly.
		return list.size();
	}

	/******************************************************************************************************************
	 * function:返回列表项
	 * 
	 * @param position
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/******************************************************************************************************************
	 * function:返回项的ID
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/******************************************************************************************************************
	 * function:显示活动列表项
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Activities ac = list.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_item, null);
			iv_activitypic = (ImageView) convertView.findViewById(R.id.iv_activitypic);
			tvdesc = (TextView) convertView.findViewById(R.id.tvdecs);
			tvfinish = (TextView) convertView.findViewById(R.id.tvfinish);
			tvnew = (TextView) convertView.findViewById(R.id.tvnew);
			rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			vh.setIv_activitypic(iv_activitypic);
			vh.setTvdesc(tvdesc);
			vh.setTvfinish(tvfinish);
			vh.setTvnew(tvnew);
			vh.setRl(rl);
			// Saving the holder as the tag lets a recycled row skip the findViewById lookups in
			// the branch above.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			iv_activitypic = vh.getIv_activitypic();
			tvdesc = vh.getTvdesc();
			tvfinish = vh.getTvfinish();
			tvnew = vh.getTvnew();
			rl = vh.getRl();
		}
		LinearLayout.LayoutParams para;
		// The cast needs rl's parent in activity_item to be a LinearLayout; otherwise it throws
		// ClassCastException.
		para = (LinearLayout.LayoutParams) rl.getLayoutParams();
		// The height is the screen width less 10dp, divided by three with integer truncation. At
		// 1080px and density 3.0, 10dp is 30px, giving (1080 - 30) / 3 = 350px. It is set on every
		// bind so recycled rows get it too.
		para.height = (SystemUnit.getScreenWidth(context) - convertDipOrPx(10)) / 3;
		rl.setLayoutParams(para);
		tvdesc.setText(ac.getTitle());
		bm.loadBitmap(ac.getImage(), iv_activitypic);
		// Status 0 shows the finished label and makes the new label INVISIBLE, which keeps its
		// space. Status 2 shows only the new label, and 1 or any other value hides both with GONE.
		// Every branch sets both labels, so a recycled row never keeps the previous row's state.
		switch (ac.getStatus()) {
		case 0:
			tvfinish.setVisibility(View.VISIBLE);
			tvnew.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tvfinish.setVisibility(View.GONE);
			tvnew.setVisibility(View.GONE);
			break;
		case 2:
			tvfinish.setVisibility(View.GONE);
			tvnew.setVisibility(View.VISIBLE);
			break;
		default:
			tvfinish.setVisibility(View.GONE);
			tvnew.setVisibility(View.GONE);
			break;
		}
		return convertView;
	}

	/******************************************************************************************************************
	 * function:函数方法实现像素转换（PX），适配调节不同的设备屏幕分辨率。
	 * 
	 * @param var
	 *            dp值
	 * @return 转化后的像素
	 */
	public int convertDipOrPx(int var) {
		// Rounds half away from zero: the cast truncates toward zero, so 0.5 is added for positive
		// values and subtracted for negative ones. For example, 10dp at density 2.75 gives 27.5 +
		// 0.5 = 28, and -3dp at 1.5 gives -4.5 - 0.5 = -5.
		float scale = context.getResources().getDisplayMetrics().density;
		if (var >= 0)
			return (int) (var * scale + 0.5f);
		else
			return (int) (var * scale - 0.5f);
	}

	/**
	 * One holder per inflated row, filled once through its setters and read back through its
	 * getters when the row is reused.
	 */
	private class ViewHolder {

		private ImageView iv_activitypic;
		private TextView tvdesc, tvfinish, tvnew;
		private RelativeLayout rl;

		public ImageView getIv_activitypic() {
			return iv_activitypic;
		}

		public void setIv_activitypic(ImageView iv_activitypic) {
			this.iv_activitypic = iv_activitypic;
		}

		public TextView getTvdesc() {
			return tvdesc;
		}

		public void setTvdesc(TextView tvdesc) {
			this.tvdesc = tvdesc;
		}

		public TextView getTvfinish() {
			return tvfinish;
		}

		public void setTvfinish(TextView tvfinish) {
			this.tvfinish = tvfinish;
		}

		public TextView getTvnew() {
			return tvnew;
		}

		public void setTvnew(TextView tvnew) {
			this.tvnew = tvnew;
		}

		public RelativeLayout getRl() {
			return rl;
		}

		public void setRl(RelativeLayout rl) {
			this.rl = rl;
		}

	}

}
