package cn.evvatec.ns.android.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * The back key goes back in the page history when it can; otherwise the activity handles it.
 */
class KeyListener implements View.OnKeyListener {
	final CustomWebView activity;

	KeyListener(CustomWebView activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && activity.webView.canGoBack()) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				activity.webView.goBack();
			return true;
		}
		return false;
	}
}
