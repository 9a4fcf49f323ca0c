/*
 * Dismisses the activity's shareDialog, then passes the webView's URL at click time to the static
 * CustomWebView.shareBySms; WebView.getUrl returns null if nothing has loaded.
 */
package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Share dialog: the page's url by SMS.
 */
class SmsOptionClickListener implements View.OnClickListener {
	final CustomWebView activity;

	SmsOptionClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareDialog.dismiss();
		CustomWebView.shareBySms(activity, activity.webView.getUrl());
	}
}
