// Replacement of PullToRefresh's loading view: a TextView built in code, no resources.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

class LoadingLayout extends TextView implements ILoadingLayout {
	private CharSequence pullLabel;
	/**
	 * Here the release and refreshing labels are fixed; the library's ILoadingLayout also has
	 * setReleaseLabel and setRefreshingLabel to change them.
	 */
	private final CharSequence releaseLabel;
	private final CharSequence refreshingLabel;
	private CharSequence lastUpdatedLabel;
	private CharSequence label;

	LoadingLayout(Context context, boolean start) {
		super(context);
		pullLabel = start ? "下拉刷新" : "上拉加载";
		releaseLabel = start ? "松开刷新" : "松开加载";
		refreshingLabel = start ? "正在刷新…" : "正在加载…";
		label = pullLabel;
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setVisibility(GONE);
		update();
	}

	void pull(boolean overThreshold) {
		label = overThreshold ? releaseLabel : pullLabel;
		update();
	}

	void refreshing() {
		label = refreshingLabel;
		update();
	}

	void reset() {
		label = pullLabel;
		update();
	}

	private void update() {
		setText(TextUtils.isEmpty(lastUpdatedLabel) ? label : label + "\n" + lastUpdatedLabel);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
		update();
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		boolean showing = label == this.pullLabel;
		this.pullLabel = pullLabel;
		if (showing) {
			label = pullLabel;
		}
		update();
	}
}
