/*
 * Handles the Weibo row of the browser's share dialog: a click closes the dialog, then passes the
 * web view's current URL to CustomWebView.shareToWeibo.
 */
package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Share dialog: the page's url to Weibo.
 */
class WeiboOptionClickListener implements View.OnClickListener {
	final CustomWebView activity;

	WeiboOptionClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareDialog.dismiss();
		CustomWebView.shareToWeibo(activity, activity.webView.getUrl());
	}
}
