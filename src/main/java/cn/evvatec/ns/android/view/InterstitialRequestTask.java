/*
 * Runnable that asks the interstitial's loader for a new ad and turns transitions on; it expects
 * adLoader to be set when it runs.
 */
package cn.evvatec.ns.android.view;

class InterstitialRequestTask implements Runnable {
	final InterstitialAdView interstitial;

	InterstitialRequestTask(InterstitialAdView interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void run() {
		interstitial.adLoader.request("identifying_debugRequestAd",
				interstitial.adReqListener);
		interstitial.transitionEnabled = true;
	}
}
