/*
 * Responds to connectivity broadcasts for the splash. When online, it asks the requester for an ad
 * that reports to the splash's request listener. When offline, it hides the whole splash view.
 */
package cn.evvatec.ns.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.evvatec.ns.android.util.HttpUtils;

class SplashConnectivityReceiver extends BroadcastReceiver {
	final SplashAdView splash;

	SplashConnectivityReceiver(SplashAdView splashAdView) {
		this.splash = splashAdView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (HttpUtils.isNetworkConnected(splash.getContext())) {
			splash.adRequester.request("identifying_debugRequestAd",
					splash.adRequestListener);
		} else {
			splash.setVisibility(View.GONE);
		}
	}
}
