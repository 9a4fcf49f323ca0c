/*
 * Holds one download's URL, the id later used as its notification id, and the Notification whose
 * content view shows its progress.
 */
package cn.evvatec.ns.android.download;

import android.app.Notification;

/**
 * 下载任务
 */
public class DownloadTask{

    private String url;//下载地址
    private int id;//下载ID
    private Notification notification;//通知实例

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
