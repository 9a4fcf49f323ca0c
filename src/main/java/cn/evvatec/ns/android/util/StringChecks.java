/*
 * Treats null, empty and the literal text "null" in any case as empty.
 */
package cn.evvatec.ns.android.util;

import android.text.TextUtils;

/**
 *	String类型检测
 */
public class StringChecks {
	
	public static boolean isNullOrEmpty(String value) {
		if (TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value)) {
			return true;
		}
		return false;
	}
}
