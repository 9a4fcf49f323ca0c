package cn.evvatec.ns.android.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the in-app browser and shows the loading spinner (dialog 1) while a page loads.
 */
class PageClientListener extends WebViewClient {
	final CustomWebView activity;
	private boolean loading = false;

	PageClientListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (!activity.isFinishing()) {
			activity.showDialog(1);
			loading = true;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// dismissDialog throws for a dialog that was never shown.
		if (loading) {
			activity.dismissDialog(1);
			loading = false;
		}
	}
}
