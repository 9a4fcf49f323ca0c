package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Share dialog: the page's url to the WeChat timeline (scene 1).
 */
class TimelineOptionClickListener implements View.OnClickListener {
	final CustomWebView activity;

	TimelineOptionClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.shareDialog.dismiss();
		CustomWebView.shareToWeixin(activity, activity.webView.getUrl(), 1);
	}
}
