/*
 * Starts EvvatecService with the given url and notifyId as intent extras, counting launches in a
 * public static counter that wraps to 0 instead of overflowing.
 */
package cn.evvatec.ns.android.util;

import android.content.Context;
import android.content.Intent;

import cn.evvatec.ns.android.view.EvvatecService;

public class ServiceLauncher {

    public static int requestCount = 0;

    public static void startNotifyService(Context ctx, int notifyId, String url) {
        if (requestCount == Integer.MAX_VALUE) {
            requestCount = 0;
        } else {
            requestCount++;
        }
        Intent service = new Intent(ctx, EvvatecService.class);
        service.putExtra("url", url);
        service.putExtra("notifyId", notifyId);
        ctx.startService(service);
    }

}
