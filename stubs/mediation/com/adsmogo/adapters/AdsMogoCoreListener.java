/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.adapters;

import android.view.ViewGroup;

/** What the host hears from an adapter: one success (with the ration's type) or one failure. */
public interface AdsMogoCoreListener {
    void requestAdSuccess(ViewGroup adView, int type);

    void requestAdFail(ViewGroup adView);
}
