/*
 * Keeps each callback an ad view reports as a short string in a thread-safe list, so tests can
 * check which results came and in what order.
 */
package cn.evvatec.ns.android.view;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records what an ad view reports, as "success 100", "fail 101" or "error ...". */
public class RecordingListener extends AdRequestListenHandler {

    public final List<String> events = new CopyOnWriteArrayList<String>();

    @Override
    public void onAdReqSuccess(String status, String msg) {
        events.add("success " + status);
    }

    @Override
    public void onAdReqFail(String status, String msg) {
        events.add("fail " + status);
    }

    @Override
    public void onAdLoadError(String status, String msg) {
        // An error keeps the message rather than the status.
        events.add("error " + msg);
    }
}
