/*
 * Pairs one comment with its replies; cur can be replaced, while the reply list has no setter and
 * is null unless filled.
 */
package com.valdelin.bean;

import java.util.List;

/**
 * 评论及其回复
 */
public class MovieTalkInfo {

	/**
	 * 评论
	 */
	private MovieDiscuss cur;
	/**
	 * 回复
	 */
	private List<MovieDiscuss> list;

	public MovieDiscuss getCur() {
		return cur;
	}
	public void setCur(MovieDiscuss cur) {
		this.cur = cur;
	}
	public List<MovieDiscuss> getList() {
		return list;
	}
}
