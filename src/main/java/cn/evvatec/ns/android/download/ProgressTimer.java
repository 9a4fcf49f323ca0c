/*
 * A TimerTask that, on each tick, asks the shared FileDownloader to report its state to a
 * ProgressListener built around this timer. handler and task are package-visible because that
 * listener reads them.
 */
package cn.evvatec.ns.android.download;

import android.os.Handler;

import java.util.TimerTask;

class ProgressTimer extends TimerTask {
    final BaseService service;
    private FileDownloader downloader;
    private ProgressListener listener;
    Handler handler;
    DownloadTask task;

    public ProgressTimer(BaseService service, FileDownloader downloader, Handler handler, DownloadTask task) {
        this.service = service;
        this.handler = handler;
        this.downloader = downloader;
        this.task = task;
        this.listener = new ProgressListener(this);
    }

    @Override
    public void run() {
        downloader.report(listener);
    }
}
