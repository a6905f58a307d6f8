/*
 * Binds chat messages to a list view, placing messages whose admin flag is "1" in the left-side
 * layout and all others in the right-side one. Text messages show their content as text. Any other
 * type treats the content as an image address, loads it through a shared BitmapManager and opens
 * FullScrPictureActivity with it when tapped. update swaps in a new list and makes the list view
 * redraw.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.ChatMsgEntity;
import com.valdelin.common.BitmapManager;
import com.valdelin.ui.FullScrPictureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话消息适配器
 */
public class ChatMsgViewAdapter extends BaseAdapter {

    /** 视图类型数 */
    private static final int ITEMCOUNT = 2;

    /** 数据源 */
    private List<ChatMsgEntity> coll;

    private Context context;

    private LayoutInflater mInflater;

    /**
     * Created once with R.drawable.ablogo and shared by every row's image load.
     */
    BitmapManager bm;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll) {
        this.coll = coll;
        this.context = context;
        mInflater = LayoutInflater.from(context);
        bm = new BitmapManager(context, R.drawable.ablogo);
    }

    /**
     * Keeps the given list reference rather than a copy. notifyDataSetChanged makes the list view
     * call getCount and getView again.
     */
    public void update(List<ChatMsgEntity> coll) {
        this.coll = coll;
        notifyDataSetChanged();
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // 返回视图类型的个数
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    // 显示消息项，每次重新加载布局
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ChatMsgEntity entity = coll.get(position);

        // A null admin flag throws NullPointerException here; only the exact string "1" selects
        // the left layout.
        if (entity.getIsAdmin().equals("1")) {
            // A new layout is inflated on every call and convertView is dropped, so a recycled row
            // from the other side is never reused with the wrong layout.
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
        } else {
            convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
        }
        viewHolder = new ViewHolder();
        viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        viewHolder.tvSendTime1 = (TextView) convertView.findViewById(R.id.tv_sendtime1);
        viewHolder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
        viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
        convertView.setTag(viewHolder);

        // The type match ignores case, so "Text" also counts as text; every other type takes the
        // image branch.
        if (entity.getType().equalsIgnoreCase("text")) {
            viewHolder.ivContent.setVisibility(View.GONE);
            viewHolder.tvContent.setVisibility(View.VISIBLE);
            viewHolder.tvContent.setText(entity.getContent());
        } else {
            viewHolder.ivContent.setVisibility(View.VISIBLE);
            // The address is kept in the view's tag, so the click handler reads it from the
            // clicked view instead of holding the entity.
            viewHolder.ivContent.setTag(entity.getContent());
            viewHolder.ivContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 启动界面 显示图片
                    Intent imgIntent = new Intent(context, FullScrPictureActivity.class);
                    Bundle b = new Bundle();
                    // The viewer gets a one-item list under "list" and starts at position 0, which
                    // is that single image.
                    ArrayList<String> list = new ArrayList<String>();
                    list.add((String) v.getTag());
                    b.putStringArrayList("list", list);
                    b.putInt("position", 0);
                    b.putString("type", "图片");
                    imgIntent.putExtras(b);
                    context.startActivity(imgIntent);
                }
            });
            viewHolder.tvContent.setVisibility(View.GONE);
            // 加载网络图片
            bm.loadBitmap(entity.getContent(), viewHolder.ivContent);
        }
        // 设置时间
        if (entity.getIsLast() == 1) {
            // The date header shows only when getIsLast() is 1; otherwise INVISIBLE hides it but
            // keeps its space in the layout.
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvSendTime.setVisibility(View.INVISIBLE);
        }
        // 赋值
        viewHolder.tvSendTime1.setText(entity.getCreatedTime());
        // Both time texts are set even while the date header is hidden.
        viewHolder.tvSendTime.setText(entity.getCreatedDate());
        return convertView;

    }

    /**
     * 定义接口
     */
    public interface IMsgViewType {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }

    /**
     * 列表项中的控件
     */
    static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvSendTime1;
        public TextView tvUserName;
        public TextView tvContent;
        public ImageView ivContent;
    }

}
