/*
 * Runnable that asks the banner's loader for a new ad and then turns transitions on for the ad
 * that arrives.
 */
package cn.evvatec.ns.android.view;

class BannerRequestTask implements Runnable {
	final BannerAdView banner;

	BannerRequestTask(BannerAdView banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.adLoader.request("identifying_debugRequestAd",
				banner.adReqListener);
		banner.transitionEnabled = true;
	}
}
