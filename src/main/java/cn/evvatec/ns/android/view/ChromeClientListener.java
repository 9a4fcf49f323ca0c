package cn.evvatec.ns.android.view;

import android.webkit.WebChromeClient;

/**
 * The in-app browser's chrome client, so that pages get the platform's script dialogs.
 */
class ChromeClientListener extends WebChromeClient {
	final CustomWebView activity;

	ChromeClientListener(CustomWebView activity) {
		this.activity = activity;
	}
}
