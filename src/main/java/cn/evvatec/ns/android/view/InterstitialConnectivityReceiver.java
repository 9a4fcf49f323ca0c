/*
 * Responds to connectivity broadcasts for an interstitial in the same way the banner version does:
 * it requests an ad when online and hides the view when offline. It also keeps the interstitial's
 * visible flag in step with connectivity.
 */
package cn.evvatec.ns.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.evvatec.ns.android.util.HttpUtils;

class InterstitialConnectivityReceiver extends BroadcastReceiver {
	final InterstitialAdView interstitial;

	InterstitialConnectivityReceiver(InterstitialAdView interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (HttpUtils.isNetworkConnected(interstitial.getContext())) {
			if (interstitial.adLoader != null) {
				interstitial.adLoader.request("identifying_debugRequestAd",
						interstitial.adReqListener);
				interstitial.transitionEnabled = true;
			}
			// This is set even when no loader exists yet, so the flag follows the network state
			// rather than whether a request was made.
			interstitial.visible = true;
		} else {
			interstitial.cancelRefresh();
			interstitial.setVisibility(View.GONE);
			interstitial.visible = false;
		}
	}
}
