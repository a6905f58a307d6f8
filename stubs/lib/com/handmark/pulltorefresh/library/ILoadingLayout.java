// Replacement of PullToRefresh's ILoadingLayout: the labels of a header or footer loading view.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);
}
