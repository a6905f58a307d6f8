/*
 * Shows or hides a view when an animation ends, so the visibility change waits until the animation
 * has finished.
 */
package com.valdelin.contrl;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画结束时显示或隐藏 view
 */
public class FeatureAnimationListener implements Animation.AnimationListener {

	private View view;
	private boolean show;

	public FeatureAnimationListener(View view, boolean show) {
		this.view = view;
		this.show = show;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (view != null)
			view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
