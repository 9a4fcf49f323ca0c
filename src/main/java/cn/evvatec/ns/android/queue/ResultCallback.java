/*
 * Called with the response on success, or with a null response and error text on failure or when
 * the network is unavailable.
 */
package cn.evvatec.ns.android.queue;

public interface ResultCallback {
	void onResult(String response, String error);
}
