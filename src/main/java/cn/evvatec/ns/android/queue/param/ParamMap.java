/*
 * Keeps request parameters in a LinkedHashMap, so entries stay in insertion order. The getters
 * turn any stored value into its toString() form and return null both for absent keys and for keys
 * stored with null.
 */
package cn.evvatec.ns.android.queue.param;

import java.util.LinkedHashMap;

/**
 *	请求参数表。键以"_@"开头的是请求设置（如 _@url、_@method），其余为查询参数，按放入的顺序排列
 */
public class ParamMap extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public void putParam(String name, String value) {
		put(name, value);
	}

	public String getParam(String name) {
		return getString(name);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public String getStringOrDefault(String name, String defaultValue) {
		String value = getString(name);
		return value == null ? defaultValue : value;
	}
}
