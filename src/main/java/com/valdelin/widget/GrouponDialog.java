/*
 * Shows the user's vouchers in a dialog and lets each row apply or withdraw its voucher on the
 * hosting payment screen. The public type field must be set before setdata, because the inner
 * adapter reads it in its constructor and in every getView. It picks the row colours and decides
 * whether in-use cards are shown alone. Row buttons call useVolume or cancelVolume on the context
 * when it is a SaleOrderPayActivity or an OrderPayActivity. For any type other than "0" the dialog
 * closes after the tap.
 */
package com.valdelin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.MyCard;
import com.valdelin.common.StringUtils;
import com.valdelin.ui.OrderPayActivity;
import com.valdelin.ui.SaleOrderPayActivity;

import java.util.ArrayList;
import java.util.List;

public class GrouponDialog extends Dialog implements android.view.View.OnClickListener {

	public TextView tvdhnum, tvdhnum_left, tvdhnum_right;

	public ListView lv_groupondialog;
	private ImageView ivcancle;
	public EditText et_info;
	public TextView tv_info, tv_title;

	public Context context;

	public List<MyCard> list;

	private LinearLayout ll, ll_bottom;

	public MyAdapter ma;

	public Button bt_use;

	/**
	 * Voucher category, compared against "0", "1" and "2". It has no default, so it must be
	 * assigned before setdata.
	 */
	public String type;

	public TextView tv_allprice;

	/**
	 * Only calls the Dialog constructor: no layout is set and init never runs, so context and the
	 * view fields stay null.
	 */
	public GrouponDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * The layout must be set before init, because init looks up every view by ID.
	 */
	public GrouponDialog(Context context) {
		super(context, R.style.setting_dialog_style);
		this.context = context;
		setContentView(R.layout.groupondialog);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void init() {
		ivcancle = (ImageView) findViewById(R.id.ivcancle);
		tv_info = (TextView) findViewById(R.id.tv_info);
		et_info = (EditText) findViewById(R.id.et_info);
		bt_use = (Button) findViewById(R.id.bt_use);

		tv_allprice = (TextView) findViewById(R.id.tv_allprice);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tvdhnum = (TextView) findViewById(R.id.tvdhnum);
		tvdhnum_left = (TextView) findViewById(R.id.tvdhnum_left);
		tvdhnum_right = (TextView) findViewById(R.id.tvdhnum_right);

		ll = (LinearLayout) findViewById(R.id.ll);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);

		ivcancle.setOnClickListener(this);
		lv_groupondialog = (ListView) findViewById(R.id.lv_groupondialog);
		// A tap on the outer area dismisses the dialog. The close icon goes through onClick and
		// cancel instead, which also fires any cancel listener.
		findViewById(R.id.ll_outside).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * A null list becomes empty. A fresh adapter is built on each call, so earlier rows are
	 * replaced, not added to.
	 */
	public void setdata(List<MyCard> list) {
		if (list == null) {
			list = new ArrayList<MyCard>();
		}
		this.list = list;
		ma = new MyAdapter(list, context);
		lv_groupondialog.setAdapter(ma);
	}

	public void setinfo(String info) {
		tv_info.setText(info);
	}

	public void settitle(String title) {
		tv_title.setText(title);
	}

	public void sethint(String s) {
		et_info.setHint(s);
	}

	public void setButtonListen(View.OnClickListener listen) {
		bt_use.setOnClickListener(listen);
	}

	/**
	 * Hides the input row, the same view held in ll, which the adapter also hides when it filters
	 * to in-use cards.
	 */
	public void setnoEditText() {
		findViewById(R.id.ll).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		this.cancel();
	}

	public static class ViewHolder {
		public TextView tv_use;
		public TextView tv_name;
		public TextView tv_time;
		public TextView tv_code;
		public TextView tv_price;
		private View v_line;
		public LinearLayout ll_item;
	}

	class MyAdapter extends BaseAdapter {
		Context context;// 上下文
		List<MyCard> list = new ArrayList<MyCard>();
		/**
		 * Cards whose isUse is "1". isuse turns true once any is found and is never reset.
		 */
		List<MyCard> listdhq = new ArrayList<MyCard>();
		boolean isuse;

		/**
		 * Example: with three cards, the second in use, and type "1", only the second card is
		 * listed, and the input, its row and the use button are disabled. With type "0" all three
		 * stay, and getView disables the other two rows' buttons.
		 */
		public MyAdapter(List<MyCard> list, Context context) {
			this.context = context;
			this.list.addAll(list);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIsUse().equals("1")) {
					listdhq.add(list.get(i));
					isuse=true;
				}
			}
			if(isuse&&!type.equals("0")){
				this.list.clear();
				this.list.addAll(listdhq);
				et_info.setEnabled(false);
				ll.setVisibility(View.GONE);
				bt_use.setEnabled(false);
			}
			
		}
		
		/**
		 * Appends to the current rows, then applies the constructor's in-use filter. In-use cards
		 * collected on earlier calls stay in listdhq and are listed again.
		 */
		public void setdata(List<MyCard> list){
			this.list.addAll(list);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIsUse().equals("1")) {
					listdhq.add(list.get(i));
					isuse=true;
				}
			}
			if(isuse&&!type.equals("0")){
				this.list.clear();
				this.list.addAll(listdhq);
				et_info.setEnabled(false);
				ll.setVisibility(View.GONE);
				bt_use.setEnabled(false);
			}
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

		/**
		 * Inflates a new row for every position instead of reusing convertView, so the holder is
		 * filled afresh each time.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {
			final ViewHolder vh;
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.groupondialog_item, null);
			vh.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
			vh.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			vh.v_line = convertView.findViewById(R.id.v_line);
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vh.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(vh);

			if (type.equals("0")) {// 兑换券
				vh.v_line.setBackgroundColor(Color.parseColor("#33f1d4"));
				vh.ll_item.setBackgroundResource(R.drawable.bg_dhq_dialog);
			} else if (type.equals("1")) {
				vh.v_line.setBackgroundColor(Color.parseColor("#6cbaff"));
				vh.ll_item.setBackgroundResource(R.drawable.bg_ljq_dialog);
			} else if (type.equals("2")) {
				vh.v_line.setBackgroundColor(Color.parseColor("#ffcb95"));
				vh.ll_item.setBackgroundResource(R.drawable.bg_mpq_dialog);
			}

			vh.tv_code.setText(list.get(position).getVoucherNum());
			vh.tv_price.setText(list.get(position).getVoucherValue());
			vh.tv_name.setText(list.get(position).getVoucherName());
			vh.tv_time.setText("有效时间："
					+ StringUtils.getTimeString((list.get(position)
							.getValidData())));
			// The position is stored on the button, so the click handler finds its card through
			// the tag.
			vh.tv_use.setTag(position);
			vh.tv_use.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The action follows the button's current label: the use label applies the
					// voucher, and any other label withdraws it.
					if (((TextView) v).getText().equals("立即使用")) {
						if (context instanceof SaleOrderPayActivity) {
							((SaleOrderPayActivity) context).useVolume(
									list.get((Integer) v.getTag())
											.getVoucherNum(), type);
						} else if (context instanceof OrderPayActivity) {
							((OrderPayActivity) context).useVolume(
									list.get((Integer) v.getTag())
											.getVoucherNum(), type);
						}
					} else {
						if (context instanceof SaleOrderPayActivity) {
							((SaleOrderPayActivity) context).cancelVolume(
									list.get((Integer) v.getTag())
											.getVoucherNum(), type);
						} else if (context instanceof OrderPayActivity) {
							((OrderPayActivity) context).cancelVolume(list
									.get((Integer) v.getTag()).getVoucherNum(),
									type);
						}
					}
					if (!type.equals("0")) {// 点兑换券不需要关闭
						dismiss();
					}
				}
			});

			// A card in use gets an enabled withdraw label. Any other card's button is disabled
			// while some card is in use.
			if (list.get(position).getIsUse().equals("1")) {
				vh.tv_use.setText("取消使用");
				vh.tv_use.setTextColor(context.getResources().getColor(
						R.color.zgreen));
				vh.tv_use.setEnabled(true);
			} else {
				if (isuse) {
					vh.tv_use.setEnabled(false);
				} else {
					vh.tv_use.setEnabled(true);
				}
				vh.tv_use.setText("立即使用");
				vh.tv_use.setTextColor(context.getResources().getColor(
						R.color.zblue));
			}

			// For OrderPayActivity, isCanUse "0" overrides the above with a disabled grey row. Any
			// other value re-enables the button, even one disabled because another card is in use,
			// and reapplies the type colours.
			if (context instanceof OrderPayActivity) {
				if (list.get(position).getIsCanUse().equals("0")) {
					vh.tv_use.setEnabled(false);
					vh.tv_use.setText("不可以使用");
					vh.tv_use.setTextColor(context.getResources().getColor(
							R.color.bar_grey));
					vh.ll_item.setBackgroundResource(R.drawable.bg_no_dialog);
					vh.v_line.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					vh.tv_use.setEnabled(true);
					if (type.equals("0")) {
						vh.v_line.setBackgroundColor(Color
								.parseColor("#33f1d4"));
						vh.ll_item
								.setBackgroundResource(R.drawable.bg_dhq_dialog);
					} else if (type.equals("1")) {
						vh.v_line.setBackgroundColor(Color
								.parseColor("#6cbaff"));
						vh.ll_item
								.setBackgroundResource(R.drawable.bg_ljq_dialog);
					} else if (type.equals("2")) {
						vh.v_line.setBackgroundColor(Color
								.parseColor("#ffcb95"));
						vh.ll_item
								.setBackgroundResource(R.drawable.bg_mpq_dialog);
					}
				}
			}
			return convertView;
		}

	}
}
