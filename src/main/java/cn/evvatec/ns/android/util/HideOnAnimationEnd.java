/*
 * Animation listener that sets the view it was built with to GONE when the animation ends, so the
 * view also leaves the layout; start and repeat events do nothing.
 */
package cn.evvatec.ns.android.util;

import android.view.View;
import android.view.animation.Animation;

/**
 *	动画的监听事件，隐藏在某些情况下不需要显示的view
 */
class HideOnAnimationEnd implements Animation.AnimationListener {
	
	private View view;
	
	final AdAnimator animator;
	
	public HideOnAnimationEnd(AdAnimator adAnimator, View view) {
		this.animator = adAnimator;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

}
