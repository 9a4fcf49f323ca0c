/*
 * Runnable posted with the auto-close delay; it only calls the splash's closeAd.
 */
package cn.evvatec.ns.android.view;

class SplashCloseTask implements Runnable {
	final SplashAdView splash;

	SplashCloseTask(SplashAdView splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		splash.closeAd();
	}
}
