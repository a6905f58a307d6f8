/*
 * Declares setup hooks for building views and attaching their event listeners.
 */
package com.valdelin.contrl;

public interface ActivityInit {
	/**
	 * 初始化UI
	 */
	void initView();
	/**
	 * 初始化多个控件
	 */
	void initViewArr();
	/**
	 * 处理控件的事件
	 */
	void initViewListener();
}
