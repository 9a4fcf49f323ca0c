/*
 * Runs on the Looper of the thread that built it and delivers each QueuedRequest's response and
 * error to its callback, skipping null callbacks.
 */
package cn.evvatec.ns.android.queue;

import android.os.Handler;
import android.os.Message;

class ResultHandler extends Handler {

	final QueueWorker worker;
	
	ResultHandler(QueueWorker worker) {
		this.worker = worker;
	}
	
	@Override
	public void handleMessage(Message msg) {
		QueuedRequest req = (QueuedRequest) msg.obj;
		if(req.callback!=null) req.callback.onResult(req.response, req.error);
	}
	
}
