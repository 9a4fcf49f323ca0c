/*
 * Turns each FileDownloader report into a message for the timer's handler, using the task id as
 * the notification id. Status 0 posts progress, and status 1 completes only when the saved file's
 * length matches the expected total. Status 2 cancels polling and posts the failure.
 */
package cn.evvatec.ns.android.download;

import android.util.Log;

import java.io.File;

class ProgressListener implements DownloadListener {
    final ProgressTimer timer;

    ProgressListener(ProgressTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onStatus(int status, String downloadErrorMessage, int downloadedBytes, int totalSize, File file) {
        switch (status) {
            case 0:
                // A negative total sends nothing; a total of 0 occurs before download() has read
                // the content length, and it shows 0 percent.
                if (totalSize > 0) {
                    //下载进度
                    int progress = (int) (downloadedBytes * 100L / totalSize);
                    timer.handler.obtainMessage(0, progress, timer.task.getId(), timer.task.getNotification()).sendToTarget();
                } else if (totalSize == 0) {
                    timer.handler.obtainMessage(0, 0, timer.task.getId(), timer.task.getNotification()).sendToTarget();
                }
                break;
            case 1:
                //下载完毕后，检查文件大小是否与总大小一致
                //一致则完成并取消定时
                if (totalSize > 0 && file != null && totalSize == (int) file.length()) {
                    // Stops further ticks so that completion is signalled only once.
                    timer.cancel();
                    timer.service.downloadTasks.remove(timer.task.getUrl());
                    timer.handler.obtainMessage(1, 0, timer.task.getId(), file).sendToTarget();
                }
                break;
            case 2://下载失败
                timer.cancel();
                timer.handler.obtainMessage(2, 0, timer.task.getId(), timer.task).sendToTarget();
                Log.e("test", "notifyId[" + timer.task.getId() + "]:download_fail-->" + downloadErrorMessage);
                break;
            default:
                Log.e("test", "download status error.");
                break;
        }
    }
}
