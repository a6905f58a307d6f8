package com.valdelin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelin.R;

/**
 * The user's friends. No request lists them, so the list shows its empty notice.
 */
public class MyFriendsFragment extends BaseTitleFragment {
	/** Shown while the list is empty. */
	protected String emptyText = "暂无好友";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.myfriends_listview, container, false);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		TextView tv_no = (TextView) view.findViewById(R.id.tv_no);
		tv_no.setText(emptyText);
		listview.setEmptyView(tv_no);
		return view;
	}
}
