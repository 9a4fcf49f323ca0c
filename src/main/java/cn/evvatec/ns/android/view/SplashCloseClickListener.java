/*
 * Close-button handler for the splash. It repeats the steps of closeAd and also cancels the
 * pending auto-close, so the close listener is not notified a second time.
 */
package cn.evvatec.ns.android.view;

import android.view.View;
import android.view.WindowManager;

class SplashCloseClickListener implements View.OnClickListener {
	final SplashAdView splash;

	SplashCloseClickListener(SplashAdView splash) {
		this.splash = splash;
	}

	@Override
	public void onClick(View v) {
		splash.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		splash.adContainer.setVisibility(View.GONE);
		if (splash.adCloseListener != null) {
			splash.adCloseListener.onAdClosed();
		}
		splash.removeCallbacks(splash.closeRunnable);
	}
}
