package cn.evvatec.ns.android.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 *	新浪微博分享：把链接、文字、图片和缩略图交给微博客户端，带上 register() 绑定的 app key
 */
public class WeiboSharer {

	public static final String PACKAGE = "com.sina.weibo";
	public static final String EXTRA_APP_KEY = "appKey";
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_IMAGE = "image";
	public static final String EXTRA_THUMB = "thumb";

	private Context context;
	private String appKey;
	private String registeredAppKey;

	public WeiboSharer(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	public void register() {
		registeredAppKey = appKey;
	}

	public void share(String url, String title, String text, String description, Bitmap image, Bitmap thumb) {
		// Checks registeredAppKey, not appKey, so the constructor's key has no effect until
		// register() runs; a null key given to the constructor keeps this throwing even after
		// register().
		if (registeredAppKey == null)
			throw new IllegalStateException("register() first");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(PACKAGE);
		intent.setType("image/*");
		intent.putExtra(EXTRA_APP_KEY, registeredAppKey);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(Intent.EXTRA_TITLE, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(EXTRA_DESCRIPTION, description);
		intent.putExtra(EXTRA_IMAGE, image);
		intent.putExtra(EXTRA_THUMB, thumb);
		context.startActivity(intent);
	}
}
