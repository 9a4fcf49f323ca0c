/*
 * Carries one request through the queue: the parameters and callback going in, and the response or
 * error text the worker fills in before ResultHandler reads them.
 */
package cn.evvatec.ns.android.queue;

import android.content.Context;

import cn.evvatec.ns.android.queue.param.ParamMap;

class QueuedRequest {
	final RequestQueue queue;
	Context context;
	ParamMap request;
	ResultCallback callback;
	String response;
	String error;
	
	public QueuedRequest(RequestQueue queue, Context context, ParamMap request, ResultCallback callback) {
		this.queue = queue;
		this.context = context;
		this.request = request;
		this.callback = callback;
	}
}
