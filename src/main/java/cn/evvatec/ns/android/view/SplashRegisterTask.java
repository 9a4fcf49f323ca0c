package cn.evvatec.ns.android.view;

class SplashRegisterTask implements Runnable {
	final SplashAdView splash;

	SplashRegisterTask(SplashAdView paramNative) {
		this.splash = paramNative;
	}

	@Override
	public void run() {
		this.splash.registerReceiver2();
	}
}
