package cn.evvatec.ns.android.util.share;

import android.text.TextUtils;

/**
 *	分享用的新浪微博 app key 与微信 app id；init 之后有 key 的一方才算就绪
 */
public class SdkManager {

	private static String weiboAppKey = "";
	private static String weixinAppId = "";
	private static boolean weiboReady = false;
	private static boolean weixinReady = false;

	/** Setting a key undoes an earlier init until initWeibo runs again. */
	public static void setWeiboAppKey(String appKey) {
		weiboAppKey = appKey;
		weiboReady = false;
	}

	public static String getWeiboAppKey() {
		return weiboAppKey;
	}

	public static void setWeixinAppId(String appId) {
		weixinAppId = appId;
		weixinReady = false;
	}

	public static String getWeixinAppId() {
		return weixinAppId;
	}

	public static void initWeibo() {
		weiboReady = !TextUtils.isEmpty(weiboAppKey);
	}

	public static void initWeixin() {
		weixinReady = !TextUtils.isEmpty(weixinAppId);
	}

	public static boolean isWeiboReady() {
		return weiboReady;
	}

	public static boolean isWeixinReady() {
		return weixinReady;
	}
}
