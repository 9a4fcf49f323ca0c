/*
 * Runs downloads as a started, unbound service. Each start command reads a url and notifyId from
 * its intent, posts a starting notification under that id, records a DownloadTask in downloadTasks
 * keyed by url and hands the task to a DownloadStarter on a new thread. The Timer and the
 * NotificationManager are created in onCreate, and the timer is cancelled in onDestroy.
 */
package cn.evvatec.ns.android.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import cn.evvatec.ns.android.view.NotificationBean;

/**
 * 下载服务：每个 url 一个下载任务，进度显示在通知栏，下载完毕打开安装界面
 */
public class BaseService extends Service {

    Timer timer;
    Context context;
    NotificationManager notificationManager;
    /** Tasks still running, by url; the service stops once it is empty. */
    Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<String, DownloadTask>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        timer = new Timer();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        // notifyId falls back to 0 when the extra is absent, so every such start posts under
        // notification 0.
        int notifyId = intent.getIntExtra("notifyId", 0);

        DownloadTask task = new DownloadTask();
        task.setUrl(url);
        task.setId(notifyId);
        task.setNotification(new NotificationBean(context, android.R.drawable.stat_sys_download,
                "开始下载", System.currentTimeMillis()));
        notificationManager.notify(notifyId, task.getNotification());
        // The map keeps only the newest task for a url; a second start for the same url replaces
        // the earlier entry.
        downloadTasks.put(url, task);

        new Thread(new DownloadStarter(this, task)).start();
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // the process is killed, and the first line of this method reads from the intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
