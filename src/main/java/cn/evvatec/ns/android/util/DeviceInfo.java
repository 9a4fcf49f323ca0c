/*
 * Static getters over platform services and the activity's window. Identifiers and network state
 * come from Settings, TelephonyManager and ConnectivityManager, with "" or -1 as fallbacks. Screen
 * size and density come from a fresh DisplayMetrics filled from the default display. The status
 * and title bar heights read the decor view's visible frame and the content view's top, so they
 * are only meaningful after layout.
 */
package cn.evvatec.ns.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.webkit.WebSettings;

/**
 *	设备与屏幕信息，取自平台接口
 */
public class DeviceInfo {

	/** The device's ANDROID_ID, or "" when the platform has none. */
	public static String getUuid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** MCC+MNC of the registered network, e.g. "46000"; "" without telephony. */
	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm == null ? null : tm.getNetworkOperator();
		return operator == null ? "" : operator;
	}

	/** ConnectivityManager.TYPE_* of the active network, or -1 with none. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? -1 : info.getType();
	}

	public static boolean isPad(Context context) {
		// Masks screenLayout down to its size bits; LARGE and XLARGE count as a pad, while a
		// phone's SIZE_NORMAL falls below LARGE and gives false.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}

	public static float getDensity(Activity activity) {
		return getMetrics(activity).density;
	}

	public static Display getScreenDisplay(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	public static int getScreenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	/** Top of the visible frame, falling back to the platform's status_bar_height before layout. */
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is 0 before the window is laid out, hence the resource fallback, which itself
		// yields 0 when the resource is missing.
		if (frame.top > 0)
			return frame.top;
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Space between the status bar and the content view, 0 before layout. */
	public static int getTitleBarHeight(Activity activity) {
		int contentTop = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		// Clamped at 0 because before layout the content top can be 0 while the status bar falls
		// back to, say, 63, giving -63.
		return Math.max(0, contentTop - getStatusBarHeight(activity));
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		// A new DisplayMetrics on each call, so every getter reads the display's current size,
		// which swaps width and height on rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		getScreenDisplay(activity).getMetrics(metrics);
		return metrics;
	}
}
