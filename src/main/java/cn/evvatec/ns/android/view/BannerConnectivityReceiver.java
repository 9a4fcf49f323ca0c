/*
 * Responds to connectivity broadcasts for a banner by reading and writing the banner's
 * package-visible fields directly. When the network is up and a loader exists, it requests an ad
 * and turns transitions on. When the network is down, it stops the refresh and hides the banner.
 */
package cn.evvatec.ns.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.evvatec.ns.android.util.HttpUtils;

class BannerConnectivityReceiver extends BroadcastReceiver {
	final BannerAdView banner;

	BannerConnectivityReceiver(BannerAdView banner) {
		this.banner = banner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (HttpUtils.isNetworkConnected(banner.getContext())) {
			if (banner.adLoader != null) {
				banner.adLoader.request("identifying_debugRequestAd",
						banner.adReqListener);
				banner.transitionEnabled = true;
			}
		} else {
			banner.cancelRefresh();
			banner.setVisibility(View.GONE);
		}
	}
}
