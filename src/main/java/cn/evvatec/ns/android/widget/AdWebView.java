/*
 * A WebView subclass whose one constructor only passes the context up.
 */
package cn.evvatec.ns.android.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 *	应用内浏览器的WebView
 */
public class AdWebView extends WebView {

	public AdWebView(Context context) {
		super(context);
	}
}
