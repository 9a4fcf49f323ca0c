package cn.evvatec.ns.android.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 *	微信分享：把链接、文字和截图交给微信客户端，带上 register() 绑定的 app id
 */
public class WeixinSharer {

	public static final String PACKAGE = "com.tencent.mm";
	/** scene 0 shares to a chat, scene 1 to the timeline. */
	public static final String EXTRA_SCENE = "scene";
	public static final String EXTRA_APP_ID = "appId";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_IMAGE = "image";

	private Context context;
	private String appId;
	private String registeredAppId;

	public WeixinSharer(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	public void register() {
		registeredAppId = appId;
	}

	public void share(String url, String title, String description, Bitmap image, int scene) {
		if (registeredAppId == null)
			throw new IllegalStateException("register() first");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE);
		intent.setType("image/*");
		intent.putExtra(EXTRA_APP_ID, registeredAppId);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, description);
		intent.putExtra(EXTRA_IMAGE, image);
		// scene goes into the intent as an int extra with no range check, so any value reaches the
		// receiving app.
		intent.putExtra(EXTRA_SCENE, scene);
		context.startActivity(intent);
	}
}
