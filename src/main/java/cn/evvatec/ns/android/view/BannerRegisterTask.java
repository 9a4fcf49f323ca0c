/*
 * Wraps the banner's registerConnectivityReceiver call in a Runnable so it runs whenever and
 * wherever the task is executed.
 */
package cn.evvatec.ns.android.view;

class BannerRegisterTask implements Runnable {
	final BannerAdView banner;

	BannerRegisterTask(BannerAdView banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.registerConnectivityReceiver();
	}
}
