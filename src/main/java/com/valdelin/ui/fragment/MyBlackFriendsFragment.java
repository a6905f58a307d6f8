package com.valdelin.ui.fragment;

/**
 * The friends the user has blocked; like MyFriendsFragment, an empty list.
 */
public class MyBlackFriendsFragment extends MyFriendsFragment {

	public MyBlackFriendsFragment() {
		emptyText = "暂无黑名单好友";
	}
}
