/*
 * On click, reloads whatever page the webView field of the held CustomWebView shows at that
 * moment.
 */
package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Toolbar reload.
 */
class ReloadClickListener implements View.OnClickListener {
	final CustomWebView activity;

	ReloadClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.webView.reload();
	}
}
