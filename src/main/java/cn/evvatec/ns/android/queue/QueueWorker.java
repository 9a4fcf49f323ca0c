/*
 * A background thread that takes requests from the RequestQueue one at a time, runs them with
 * HttpUtils and posts each finished QueuedRequest to a ResultHandler. That handler invokes the
 * callbacks on the Looper thread that built it. When the queue is empty the worker waits on the
 * RequestQueue monitor and sets sleeping so that enqueue() knows to notify it.
 */
package cn.evvatec.ns.android.queue;

import android.os.Handler;
import android.os.Message;

import cn.evvatec.ns.android.util.HttpUtils;
import cn.evvatec.ns.android.util.LogUtils;

class QueueWorker extends Thread {

	final RequestQueue queue;
	private Handler resultHandler;

	QueueWorker(RequestQueue queue) {
		this.resultHandler = new ResultHandler(this);
		this.queue = queue;
	}

	@Override
	public void run() {
		while (this.queue.running) {
			if (this.queue.queue.size() > 0) {
				QueuedRequest req = this.queue.queue.poll();
				try {
					req.response = HttpUtils.request(req.request);	
				} catch (Exception e) {
					e.printStackTrace();
					// A failure becomes "ClassName:message" and leaves response null.
					req.error = e.getClass().getName()+":"+e.getMessage();
				}
				Message msg = new Message();
				msg.obj = req;
				this.resultHandler.sendMessage(msg);
				continue;
			}
			// enqueue() reads sleeping under this same lock, so it cannot notify in the gap before
			// wait() releases the lock.
			synchronized (this.queue) {
				LogUtils.info("net", "数据线程睡觉");
				this.queue.sleeping = true;
				try {
					// A request offered since the size check above finds sleeping false, so it is
					// taken now rather than waiting for a notify.
					if (this.queue.queue.isEmpty())
						this.queue.wait();
				} catch (InterruptedException e) {
					// On interrupt, the queue's current worker is replaced by a newly started
					// QueueWorker.
					e.printStackTrace();
					this.queue.worker.interrupt();
					this.queue.worker = new QueueWorker(this.queue);
					this.queue.worker.start();
				}
				this.queue.sleeping = false;
			}
		}
	}
}
