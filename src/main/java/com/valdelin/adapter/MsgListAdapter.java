/*
 * Shows Msg rows with a title, HTML-rendered content, a formatted time and a delete button.
 * getView reuses rows through a ViewHolder tag and stores each row's position in the delete view's
 * id. A click sends that message's id to a delete endpoint, and on success the same Msg object is
 * removed from the list and the view refreshed.
 */
package com.valdelin.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdelin.R;
import com.valdelin.bean.Msg;
import com.valdelin.common.StringUtils;
import com.valdelin.httpconnect.CallBackListenOb;
import com.valdelin.httpconnect.XUtilsPost;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {
	private Context context;
	private List<Msg> list = new ArrayList<Msg>();
	/**
	 * Each getView call overwrites this shared holder.
	 */
	private ViewHolder vh;
	
	public MsgListAdapter(Context context, List<Msg> list) {
		super();
		this.context = context;
		this.list = list;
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
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, null);
			vh.tv_tile = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			vh.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		Msg s = list.get(position);
		// Null or empty content skips setText, so a reused row keeps the content text it had
		// before.
		if(s.getContent()!=null && !s.getContent().equals("")){
			// The content is decoded twice. The first pass turns escaped entities into markup text
			// and the second renders it. For example, "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>"
			// and then bold "hi".
			Spanned string = Html.fromHtml(Html.fromHtml(s.getContent()).toString());
			vh.tv_content.setText(string);
		}
		vh.tv_tile.setText(s.getTitle());
		// The add time is formatted by StringUtils.getTimeStringHM.
		vh.tv_time.setText(StringUtils.getTimeStringHM(s.getAddtime()));
		vh.tv_delete.setVisibility(View.VISIBLE);
		// The delete view's id is set to the position, and the click handler reads it back with
		// getId to find its message.
		vh.tv_delete.setId(position);
		vh.tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delUserMessage(list.get(v.getId()));
			}
		});
		return convertView;
	}
	public void updateData(List<Msg> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}
	
	private void delUserMessage(Msg s){
		Map<String, String> map = new HashMap<String, String>();
		map.put("messageId", s.getMessageId());
		XUtilsPost post = new XUtilsPost();
		// The Msg object rides with the request and comes back as o, so removal targets that
		// object rather than a position that may have shifted.
		post.ob = s;
		post.post(map,"https://api.example/Api/user/delUserMessage",new CallBackListenOb() {
			@Override
			public void onSuccess(String t, Object o) {
				// remove(Object) deletes the first element equal to the returned Msg. If none
				// matches, the list is unchanged.
				list.remove((Msg)o);
				updateData(list);
				MsgListAdapter.this.notifyDataSetChanged();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
			@Override
			public void onStatus(int statu, String msg) {
			}
		}, context);
	}
	private class ViewHolder {
		private TextView tv_tile;
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_delete;
	}
}
