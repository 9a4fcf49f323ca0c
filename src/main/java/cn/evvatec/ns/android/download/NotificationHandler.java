/*
 * Applies download events on the thread it was created on. Message what 0 redraws a progress
 * notification, 1 finishes a successful download and 2 handles a failure. Each message carries the
 * notification id in arg2, and messages 1 and 2 drop queued progress updates so a stale percentage
 * cannot repost the cancelled notification. After 1 or 2 the service stops once no download tasks
 * remain.
 */
package cn.evvatec.ns.android.download;

import android.app.Notification;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

/**
 * 通知管理
 */
class NotificationHandler extends Handler {
    private FileDownloader downloader;
    final BaseService service;


    public NotificationHandler(BaseService service, FileDownloader downloader) {
        this.service = service;
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 is the percentage and obj is the task's Notification.
            case 0:
                ((Notification) msg.obj).contentView.setTextColor(
                        android.R.id.text1, Color.GRAY);
                ((Notification) msg.obj).contentView.setTextViewText(
                        android.R.id.text1, downloader.getFileName() + "\n下载进度：" + msg.arg1 + "%");
                service.notificationManager.notify(msg.arg2, (Notification) msg.obj);
                break;
            case 1:
                service.notificationManager.cancel(msg.arg2);
                this.removeMessages(0);
                // Only files whose names end in .apk are handed to the installer.
                if (((File) msg.obj).getName().endsWith(".apk")) {
                    downloader.installApk(service.context, (File) msg.obj);
                }
                stopIfIdle();
                break;
            case 2:
                service.notificationManager.cancel(msg.arg2);
                this.removeMessages(0);
                // On success ProgressListener removes the task before sending what 1; on failure
                // it is removed here, before the idle check.
                service.downloadTasks.remove(((DownloadTask) msg.obj).getUrl());
                Toast.makeText(service.context, "下载失败", Toast.LENGTH_SHORT).show();
                stopIfIdle();
                break;
        }
    }

    /**
     * 没有任务了就停止服务
     */
    private void stopIfIdle() {
        if (service.downloadTasks.isEmpty()) {
            service.stopSelf(-1);
        }
    }
}
