/*
 * Runnable used in debug mode to register the splash's connectivity receiver after a delay.
 */
package cn.evvatec.ns.android.view;

class SplashRegisterTask implements Runnable {
	final SplashAdView splash;

	SplashRegisterTask(SplashAdView splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		this.splash.registerConnectivityReceiver();
	}
}
