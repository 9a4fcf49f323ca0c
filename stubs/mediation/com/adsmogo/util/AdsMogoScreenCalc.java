/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class AdsMogoScreenCalc {

    public static double getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    public static double convertToScreenPixels(int dip, double density) {
        return dip * density;
    }
}
