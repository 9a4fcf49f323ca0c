/*
 * Runs one download by wiring a FileDownloader to a NotificationHandler and a ProgressTimer that
 * share the same downloader and task. run() starts the timer polling and then downloads on the
 * calling thread.
 */
package cn.evvatec.ns.android.download;

import android.os.Handler;

import java.util.TimerTask;

/**
 * 下载开始
 */
class DownloadStarter implements Runnable {
    final BaseService service;

    private FileDownloader downloader;
    private TimerTask timerTask;
    private Handler handler;
    private DownloadTask task;

    public DownloadStarter(BaseService service, DownloadTask task) {
        this.service = service;

        this.downloader = new FileDownloader();
        this.task = task;
        // The Handler binds to the Looper of the thread that constructs this starter, so
        // notification updates run on that thread.
        this.handler = new NotificationHandler(service, downloader);
        //下载进度定时器
        this.timerTask = new ProgressTimer(service, downloader, handler, task);
    }

    @Override
    public void run() {
        // Polling starts at once, before download() begins, so the first report carries status 0
        // and totalSize 0, then repeats every 1500 ms.
        service.timer.schedule(timerTask, 0, 1500);
        // Blocks until the transfer ends; completion is signalled by the timer's listener, not by
        // this return value.
        downloader.download(task.getUrl());
    }
}
