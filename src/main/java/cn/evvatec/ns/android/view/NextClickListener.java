package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Toolbar next: the following page in the history.
 */
class NextClickListener implements View.OnClickListener {
	final CustomWebView activity;

	NextClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoForward())
			activity.webView.goForward();
	}
}
