/*
 * Callback invoked with two scroll offsets, l and t, when scrolling changes.
 */
package com.valdelin.contrl;

	public interface OnScrollChangedListener{
		public void onScrollChanged(int l, int t);
	}
