package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Toolbar back: the previous page in the history.
 */
class BackClickListener implements View.OnClickListener {
	final CustomWebView activity;

	BackClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoBack())
			activity.webView.goBack();
	}
}
