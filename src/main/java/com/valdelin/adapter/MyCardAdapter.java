/*
 * Lists MyCard vouchers in one of two modes set by type. Mode 1 styles each card's line and
 * background by voucherType "0", "1" or "2" and hides the status icon. Mode 2 greys every card and
 * shows an icon picked from the remarks text. In both modes the name, number, validity and value
 * are filled, and updateData swaps the list and the mode together.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.MyCard;
import com.valdelin.common.StringUtils;

import java.util.List;

public class MyCardAdapter extends BaseAdapter {
    List<MyCard> list;
    /**
     * 1 shows valid cards and 2 the others. Any other value skips all styling, so reused rows keep
     * the colours and icon they had.
     */
    int type;
    Context context;
    public MyCardAdapter(List<MyCard> list, Context context, int type) {
        super();
        this.context = context;
        this.list = list;
        this.type=type;
    }

    /**
     * Both list and mode are replaced before one notify, so every visible row rebinds under the
     * new mode.
     */
    public void updateData( List<MyCard> list,int type){
        this.list  = list;
        this.type=type;
        this.notifyDataSetChanged();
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
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mycard, null);
            vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.iv_timeout = (ImageView) convertView.findViewById(R.id.iv_timeout);
            vh.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            vh.v_line = convertView.findViewById(R.id.v_line);
            vh.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        MyCard card = list.get(position);
        if (type == 1) {//有效
            // voucherType must be non-null here. A value other than "0", "1" or "2" leaves the
            // line and background as the reused row had them.
            if (card.getVoucherType().equals("0")) {
				vh.v_line.setBackgroundColor(Color.parseColor("#33f1d4"));
                vh.ll_item.setBackgroundResource(R.drawable.bg_dhq_dialog);
            } else if (card.getVoucherType().equals("1")) {
				vh.v_line.setBackgroundColor(Color.parseColor("#6cbaff"));
                vh.ll_item.setBackgroundResource(R.drawable.bg_ljq_dialog);
            } else if (card.getVoucherType().equals("2")) {
				vh.v_line.setBackgroundColor(Color.parseColor("#ffcb95"));
                vh.ll_item.setBackgroundResource(R.drawable.bg_mpq_dialog);
            }
            // The status icon is hidden for valid cards.
            vh.iv_timeout.setVisibility(View.GONE);
        } else if (type == 2) {
            vh.v_line.setBackgroundColor(Color.parseColor("#c9c9c9"));
            vh.ll_item.setBackgroundResource(R.drawable.bg_no_dialog);
			// The icon is shown before its image is chosen. Remarks matching none of the three
			// texts therefore keep the image the reused row last held.
			vh.iv_timeout.setVisibility(View.VISIBLE);
            // remarks must be non-null here, because equals is called on it.
            if (card.getRemarks().equals("已过期")) {//已过期
                vh.iv_timeout.setImageResource(R.drawable.icon_card_old);

            } else if (card.getRemarks().equals("已解锁")) {
                vh.iv_timeout.setImageResource(R.drawable.icon_card_lock);
            } else if (card.getRemarks().equals("已使用")) {//已使用
                vh.iv_timeout.setImageResource(R.drawable.icon_card_used);
            }
        }
        vh.tv_name.setText(card.getVoucherName());
        vh.tv_code.setText(card.getVoucherNum());
        // The validity date goes through StringUtils.getTimeString and follows a fixed label.
        vh.tv_time.setText("有效期:" + StringUtils.getTimeString(card.getValidData()));
        vh.tv_price.setText(card.getVoucherValue());
        return convertView;
    }

    class ViewHolder {
        TextView tv_name, tv_time, tv_code, tv_price;
        LinearLayout ll_item;
        ImageView iv_timeout;
        View v_line;
    }
}
