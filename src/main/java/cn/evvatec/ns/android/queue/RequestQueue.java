/*
 * A process-wide request queue: callers enqueue parameter maps with callbacks, and a single
 * QueueWorker thread, started with the instance, runs them in FIFO order.
 */
package cn.evvatec.ns.android.queue;

import android.content.Context;

import cn.evvatec.ns.android.queue.param.ParamMap;
import cn.evvatec.ns.android.util.HttpUtils;
import cn.evvatec.ns.android.util.LogUtils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestQueue {

	private static RequestQueue instance;
	ConcurrentLinkedQueue<QueuedRequest> queue;
	QueueWorker worker;
	boolean sleeping = false;
	boolean running = true;

	private RequestQueue() {
		this.queue = new ConcurrentLinkedQueue<QueuedRequest>();
		this.worker = new QueueWorker(this);
		this.worker.start();
	}

	/**
	 * Created lazily on the first call; the first caller's thread constructs the worker, whose
	 * ResultHandler binds to that thread's Looper.
	 */
	public static RequestQueue getInstance() {
		if(instance == null) instance = new RequestQueue();
		return instance;
	}
	
	public void enqueue(ParamMap request, Context context, ResultCallback resultCallback) {
		// Offline requests never reach the queue; the callback runs at once on the caller's thread
		// with a null response.
		if(!HttpUtils.isNetworkConnected(context)){
			if(resultCallback!=null) resultCallback.onResult(null, "无法访问网络！");
			return;
		}
		QueuedRequest qReq = new QueuedRequest(this, context, request, resultCallback);
		this.queue.offer(qReq);
		// The offer happens before the lock is taken; a notify is needed only when the worker has
		// set sleeping and is waiting.
		synchronized (this) {
			if (this.sleeping) {
				this.notifyAll();
				LogUtils.info("net", "数据线程被唤醒");
			}
		}
	}
}
