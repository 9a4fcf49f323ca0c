package cn.evvatec.ns.android.view;

class BannerRefreshTask implements Runnable {
	final BannerAdView banner;

	BannerRefreshTask(BannerAdView banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.registerConnectivityReceiver();
	}
}
