/*
 * Click handler for an interstitial's close control. It hides the ad and, only when a close
 * handler is set, posts a message with code 4 to that handler.
 */
package cn.evvatec.ns.android.view;

import android.os.Message;
import android.view.View;

class InterstitialCloseClickListener implements View.OnClickListener {
	final InterstitialAdView interstitial;

	InterstitialCloseClickListener(InterstitialAdView interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onClick(View v) {
		interstitial.resumeAdVisible(false);
		if (null != interstitial.adCloseListener) {
			Message closeMessage = new Message();
			closeMessage.what = 4;
			interstitial.adCloseListener.sendMessage(closeMessage);
		}
	}
}
