/*
 * Wraps the interstitial's registerConnectivityReceiver call in a Runnable so it runs whenever and
 * wherever the task is executed.
 */
package cn.evvatec.ns.android.view;

class InterstitialRegisterTask implements Runnable {
	final InterstitialAdView interstitial;

	InterstitialRegisterTask(InterstitialAdView interstitial) {
		this.interstitial = interstitial;
	}

	@Override
	public void run() {
		interstitial.registerConnectivityReceiver();
	}
}
