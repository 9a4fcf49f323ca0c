/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.interstitial;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;

import java.lang.ref.WeakReference;

/** The host's side an adapter talks to: its Activity, its config, and the layout ad views go into. */
public class AdsMogoConfigInterface {

    private final WeakReference<Activity> activityReference;
    private final AdsMogoConfigCenter configCenter;
    private final boolean otherSizes;
    private final ViewGroup container;

    public AdsMogoConfigInterface(Activity activity, AdsMogoConfigCenter configCenter, boolean otherSizes,
            ViewGroup container) {
        this.activityReference = new WeakReference<Activity>(activity);
        this.configCenter = configCenter;
        this.otherSizes = otherSizes;
        this.container = container;
    }

    public WeakReference<Activity> getActivityReference() {
        return activityReference;
    }

    public AdsMogoConfigCenter getAdsMogoConfigCenter() {
        return configCenter;
    }

    /** Whether the host accepts a banner of another size than the one it asked for. */
    public boolean getIsOtherSizes() {
        return otherSizes;
    }

    public void addMogoView(ViewGroup adView, RelativeLayout.LayoutParams params) {
        container.addView(adView, params);
    }
}
