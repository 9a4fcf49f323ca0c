package cn.evvatec.ns.android.view;

class InterstitialRefreshTask implements Runnable {
	final InterstitialAdView interstitial;

	InterstitialRefreshTask(InterstitialAdView interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void run() {
		interstitial.registerConnectivityReceiver();
	}
}
