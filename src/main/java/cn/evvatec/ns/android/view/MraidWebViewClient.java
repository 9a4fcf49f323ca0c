/*
 * Intercepts every navigation from the MRAID ad page and turns it into a dialer, download or
 * in-app browser action, then signals close to the host. When the page finishes loading, it moves
 * the ad to the default state and fires the ready event.
 */
package cn.evvatec.ns.android.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.evvatec.ns.android.util.ServiceLauncher;

class MraidWebViewClient extends WebViewClient {

	final MraidAdView mraidAdView;
	
	MraidWebViewClient(MraidAdView parent) {
		this.mraidAdView = parent;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("tel:"))
		{
			Intent dialIntent=new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse(url));
			this.mraidAdView.context.startActivity(dialIntent);
			this.mraidAdView.sendCloseMessage();
		}
		else
		{
			if(url.startsWith("mraid://"))
			{
				//mraid
				// the encoded target starts after a fixed 17-character prefix
				String hostUrl=url.substring(17);
				String url301 = this.mraidAdView.decodeUrl(hostUrl);
				// Any URL that mentions .apk goes to the notification download service, using the
				// url302 target when one is present.
				if(url301.endsWith(".apk") || url301.contains(".apk")){
					//下载apk
					final String url302 = mraidAdView.extractUrl(url301);
					ServiceLauncher.startNotifyService(this.mraidAdView.context, ServiceLauncher.requestCount, url302);
					this.mraidAdView.sendCloseMessage();
				}else{
					//非apk页面
					this.mraidAdView.openUrl(url301);
					this.mraidAdView.sendCloseMessage();
				}
				
			}
			else
			{
				//默认拦截
				Toast.makeText(this.mraidAdView.context, "error prefix.", Toast.LENGTH_LONG).show();
			}
		}
		// Returning true stops the WebView from loading any intercepted URL itself, including
		// unknown schemes, which only show a toast.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mraidAdView.state = 1;
		mraidAdView.fireStateChange();
		mraidAdView.fireReady();
		
	}
}
