/*
 * Renders an ad response in a JavaScript-enabled WebView through MRAID scripts and bridges the
 * page's events back to the host. createView stores the context, sets up the WebView, embeds the
 * escaped JSON response in a small HTML page and attaches MraidWebViewClient. That client then
 * calls fireStateChange, fireReady, openUrl, sendCloseMessage and the URL helpers. Those callbacks
 * rely on the context saved by createView, and buildHtml casts it to Activity.
 */
package cn.evvatec.ns.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.android.util.DeviceInfo;

public class MraidAdView {
	private WebView webView = null;
	private boolean useWebViewClient = true;
	private int adWidth;
	private int adHeight;
	Context context;
	private AdClickListenHandler clickListener = null;

	public void setClickListener(AdClickListenHandler adClickListenHandler)
	{
		this.clickListener = adClickListenHandler;
	}

	// index into the MRAID state names: 0 loading, 1 default, 2 expanded, 3 resized, 4 hidden
	int state = 0;

	public MraidAdView(int adWidth, int adHeight) {
		this.adWidth = adWidth;
		this.adHeight = adHeight;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public View createView(Context context, JSONObject adResp) {
		return createWebView(context, adResp);
	}

	//adResp为本次请求返回的广告结果
	private WebView createWebView(Context context, JSONObject adResp) {
		this.context = context;
		webView = new WebView(context);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setPadding(0, 0, 0, 0);
		String userAgent = DeviceInfo.getUserAgent(context);
		// Every request the page makes carries the SDK tag after the device's own agent string.
		userAgent = userAgent + " EvvatecSDK/" + "v1.1.6";
		webView.getSettings().setUserAgentString(userAgent);
		loadHtml(adResp);
		return webView;
	}

	private void loadHtml(JSONObject adResp) {
		String htmlData = buildHtml(adResp);
		webView.loadDataWithBaseURL(null, htmlData, "text/html",
				"utf-8", null);
		// The client is attached right after the load is queued; it is the client that later moves
		// state to default and fires the ready event.
		if (useWebViewClient) {
			webView.setWebViewClient(new MraidWebViewClient(this));
		}
	}

	final void fireStateChange() {
		String[] strArray = new String[] { "loading", "default", "expanded",
				"resized", "hidden" };
		// state must stay within 0 to 4, or this array lookup throws.
		String stateData = strArray[this.state];

		execJs("mraid.fireStateChangeEvent('" + stateData + "');");

	}

	final void fireReady() {
		execJs("mraid.fireReadyEvent();");
	}

	private void execJs(String jsString) {
		// Runs script by loading a javascript: URL into the page; null or empty input is ignored.
		if (!TextUtils.isEmpty(jsString)) {
			webView.loadUrl("javascript:" + jsString);
		}
	}
	final void sendCloseMessage() {
		// Nothing is sent when no click handler was set; the message carries only code 5.
		if (this.clickListener != null) {
			Message closeMessage=new Message();
			closeMessage.what=5;
			this.clickListener.sendMessage(closeMessage);
		}
	}

	void openUrl(String originUrl) {
		// Targets the SDK's own CustomWebView class rather than the system browser, so the stored
		// context must be able to start activities.
		Intent intent = new Intent(this.context, CustomWebView.class);
		intent.putExtra("url", originUrl);
		this.context.startActivity(intent);
	}

	private String buildHtml(JSONObject adResp) {
		DeviceInfo.getScreenWidth((Activity) this.context);//屏宽
		DeviceInfo.getScreenHeight((Activity) this.context);//屏高
		DeviceInfo.getDensity((Activity) this.context);//密度
		String scriptUrl = ConfigUrls.getMrdScriptUrl();
		// The JSON goes in as a single-quoted string argument to getHtml, followed by the width
		// and height, so it passes through escapeJsString first; a null response becomes the text
		// null via String.valueOf.
		return "<script charset=\"utf-8\" type=\"text/javascript\" src=\"file:///android_asset/mraid.js\"></script>"
				+ "<script charset=\"utf-8\" type=\"text/javascript\" src=\""
				+ scriptUrl
				+ "\"></script>"
				+ "<script type=\"text/javascript\" >"
				+ "getHtml("
				+ "'"
				+ escapeJsString(String.valueOf(adResp))
				+ "',"
				+ adWidth
				+ ","
				+ adHeight
				+ ","+1+");" + "</script>";

	}

	/**
	 * Escapes text for a single-quoted literal inside a script block: backslash, quote and line
	 * breaks get backslash escapes, while <, >, & and double quote become hex escapes so the text
	 * cannot end the script tag; for example, a'b<c becomes a\'b\x3cc.
	 */
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\x22"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Decodes percent escapes and plus signs as UTF-8; if the decoder throws for the charset, it
	 * returns an empty string.
	 */
	final String decodeUrl(String inputUrl) {
		String url = "";
		try {
			url = URLDecoder.decode(inputUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	final String extractUrl(String url301) {
		String url302 = url301;
		if(url301.contains("url302="))
		{
			url302 = url301.split("url302=")[1].split("&sessionid=")[0];
		}
		return decodeUrl(url302);
	}
}
