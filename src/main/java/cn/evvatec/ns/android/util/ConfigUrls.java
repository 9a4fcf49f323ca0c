package cn.evvatec.ns.android.util;

/**
 *	存储Url，调试模式开关
 */
public class ConfigUrls {

	private static String actUrl = "/v2/get";
	
	
	/**
	 * When true, the ad views fetch config and register the connectivity receiver one second later
	 * instead of at once.
	 */
	private static boolean isDebugMode = false;

	private static String cfgUrl = "/sdk/cfg.txt";
	private static String mrdScriptUrl = "/sdk/create_mrd_html_android.js";

	/** Base address of the ad server, from the system property evvatec.server at each call. */
	private static String server() {
		return System.getProperty("evvatec.server", "http://api.adservice.example");
	}

	public static String getApiUrl() {
		return server() + actUrl;
	}

	public static String getCfgUrl() {
		return server() + cfgUrl;
	}

	public static String getMrdScriptUrl() {
		return server() + mrdScriptUrl;
	}

	public static boolean isDebugMode() {
		return isDebugMode;
	}
}
