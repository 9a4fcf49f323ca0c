/*
 * Drives the download service end to end under Robolectric: ServiceLauncher.startNotifyService
 * queues an Intent, and the helper checks that it targets EvvatecService and runs that service
 * with it. The tests then watch notification id 7, the service's downloadTasks list, the files
 * under external storage and any activity started afterwards. A local AdServerStub serves the APK.
 * setUp marks storage as mounted, so only the failure test, which unmounts it, sees it missing.
 * Success ends with a saved file, an install Intent and the notification gone. Each failure ends
 * with a toast and no activity.
 */
package cn.evvatec.ns.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.adsdemo.Device;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.evvatec.ns.android.util.ServiceLauncher;
import cn.evvatec.ns.android.view.EvvatecService;
import cn.evvatec.ns.stub.AdServerStub;

/** Job 6: ServiceLauncher.startNotifyService, then EvvatecService run with the Intent it started. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * setUp starts a new server for each test and tearDown closes it, so no test sees another's
     * requests or port.
     */
    AdServerStub server;
    Application app;
    NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Mounted by default so the download has somewhere to write; the failure test unmounts it
        // for its last URL only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Launches the service as the app would. The started Intent is taken from the application's
     * queue and its component is checked. The service is then built from that same Intent, so the
     * URL and id 7 given here reach onStartCommand.
     */
    EvvatecService start(String url) {
        ServiceLauncher.startNotifyService(app, 7, url);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EvvatecService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(EvvatecService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void theApkIsSavedWithProgressThenInstalledAndTheServiceStops() {
        EvvatecService service = start(server.baseUrl() + "/download/game.apk");
        assertNotNull(shadowOf(notifications).getNotification(7));
        assertEquals(1, ((BaseService) service).downloadTasks.size());

        // Waits up to 5 s of real time until the download posts work to the main looper, then runs
        // just that one task. This catches the notification in its in-progress state, before
        // completion removes it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 5000;
        while (looper.isIdle() && System.currentTimeMillis() < end)
            Thread.yield();
        looper.runOneTask();
        Notification progress = shadowOf(notifications).getNotification(7);
        FrameLayout parent = new FrameLayout(app);
        // Inflates the notification's RemoteViews into a throwaway parent to read text1; the regex
        // allows an optional file-name line followed by a percentage.
        TextView text = (TextView) progress.contentView.apply(app, parent).findViewById(android.R.id.text1);
        assertTrue(text.getText().toString(), text.getText().toString().matches("(Evvatec\\d+\\.apk)?\n下载进度：\\d+%"));

        // isStoppedBySelf becomes true once the service has called stopSelf after saving and
        // launching the install.
        assertTrue(Device.waitFor(() -> shadowOf(service).isStoppedBySelf()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "AdEvvatecDownload/download").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Evvatec\\d+\\.apk"));
        // The saved length must equal APK_SIZE exactly, so a truncated write fails here.
        assertEquals(AdServerStub.APK_SIZE, saved[0].length());
        assertNull(shadowOf(notifications).getNotification(7));
        assertTrue(((BaseService) service).downloadTasks.isEmpty());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + saved[0], install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aMissingFileOneWithoutLengthOrNoStorageFailsWithAToastAndStopsTheService() {
        String good = server.baseUrl() + "/download/game.apk";
        // Three failing cases in turn: a path the server lacks, the same APK with stream=1, and
        // the good URL with storage unmounted. The good URL comes last because the unmount is not
        // undone inside the loop.
        for (String url : new String[] {server.baseUrl() + "/nothing.apk", good + "?stream=1", good}) {
            // Reset for each URL so that the toast checked belongs to this case, not to the one
            // before.
            ShadowToast.reset();
            if (url.equals(good))
                ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            EvvatecService service = start(url);
            assertTrue(url, Device.waitFor(() -> shadowOf(service).isStoppedBySelf()));
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(notifications).getNotification(7));
            assertTrue(((BaseService) service).downloadTasks.isEmpty());
        }
        // None of the three cases started an install activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
