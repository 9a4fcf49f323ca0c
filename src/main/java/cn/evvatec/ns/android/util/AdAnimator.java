/*
 * Plays fade or slide animations on a view through one private start method, which sets the
 * duration and start offset and makes the view visible. For the two outgoing animations, start
 * also attaches a HideOnAnimationEnd listener. hide and show clear any running animation first and
 * set the visibility directly.
 */
package cn.evvatec.ns.android.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 *	广告切换动画：新广告淡入或滑入，旧广告淡出或滑出后隐藏
 */
public class AdAnimator {

	public void fadeIn(View view, long duration, long delay) {
		start(view, new AlphaAnimation(0f, 1f), duration, delay, false);
	}

	public void fadeOut(View view, long duration, long delay) {
		start(view, new AlphaAnimation(1f, 0f), duration, delay, true);
	}

	/** Enters from the right edge of its own width. */
	public void slideIn(View view, long duration, long delay) {
		start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f), duration, delay, false);
	}

	/** Leaves to the left by its own width. */
	public void slideOut(View view, long duration, long delay) {
		start(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f), duration, delay, true);
	}

	public void hide(View view) {
		view.clearAnimation();
		view.setVisibility(View.GONE);
	}

	public void show(View view) {
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
	}

	private void start(View view, Animation animation, long duration, long delay, boolean hideAtEnd) {
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		// Only fadeOut and slideOut pass true; in both cases the view is made visible before
		// starting, so an animation on a hidden view can still be seen.
		if (hideAtEnd) {
			animation.setAnimationListener(new HideOnAnimationEnd(this, view));
		}
		view.setVisibility(View.VISIBLE);
		view.startAnimation(animation);
	}
}
