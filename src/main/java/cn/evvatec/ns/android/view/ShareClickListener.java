/*
 * On click, calls the static CustomWebView.showShareDialog with the activity this listener was
 * created for.
 */
package cn.evvatec.ns.android.view;

import android.view.View;

/**
 * Toolbar share: opens the share dialog.
 */
class ShareClickListener implements View.OnClickListener {
	final CustomWebView activity;

	ShareClickListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CustomWebView.showShareDialog(activity);
	}
}
