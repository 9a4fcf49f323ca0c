/*
 * On click, finishes the CustomWebView it was built with, closing the in-app browser outright
 * instead of stepping back through its history.
 */
package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Toolbar close: leaves the in-app browser.
 */
class CloseClickListener implements View.OnClickListener {
	final CustomWebView activity;

	CloseClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
