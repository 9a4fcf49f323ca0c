package cn.evvatec.ns.android.util;

/**
 *	存储Url，调试模式开关
 */
public class ConfigUrls {

	private static String actUrl = "http://api.adservice.example/v2/get";
	
	
	/**
	 * When true, the ad views fetch config and post a first refresh after one second instead of
	 * registering the connectivity receiver.
	 */
	private static boolean isDebugMode = false;

	private static String cfgUrl = "http://api.adservice.example/sdk/cfg.txt";
	private static String mrdScriptUrl = "http://api.adservice.example/sdk/create_mrd_html_android.js";

	public static String getApiUrl() {
		return actUrl;
	}

	public static String getCfgUrl() {
		return cfgUrl;
	}

	public static String getMrdScriptUrl() {
		return mrdScriptUrl;
	}

	public static boolean isDebugMode() {
		return isDebugMode;
	}
}
