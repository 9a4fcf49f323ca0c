package cn.evvatec.ns.android.util;

import android.util.Log;

/**
 *	输出日志类
 */
public class LogUtils {

	public static String TAG = "LogUtil";

	// 关闭和开启日志
	public static boolean enabled = true;

	/**
	 * debug, info and warn are silenced by enabled; error and errorWithThrowable always log.
	 */
	public static void debug(String tag, String msg) {
		if (!enabled)
			return;
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (!enabled)
			return;
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		if (!enabled)
			return;
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Always logs under the shared TAG, whatever tag other calls use.
	 */
	public static void errorWithThrowable(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}

}
