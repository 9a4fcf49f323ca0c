package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Share dialog: the page's url to a WeChat chat (scene 0).
 */
class WeixinOptionClickListener implements View.OnClickListener {
	final CustomWebView activity;

	WeixinOptionClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareDialog.dismiss();
		CustomWebView.shareToWeixin(activity, activity.webView.getUrl(), 0);
	}
}
