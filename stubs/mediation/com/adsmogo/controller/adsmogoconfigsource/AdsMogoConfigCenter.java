/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.controller.adsmogoconfigsource;

/** The host's request settings: ad type (2 banner, 128 interstitial) and ad size (0 the standard banner). */
public class AdsMogoConfigCenter {

    private final int adType;
    private final int adSize;

    public AdsMogoConfigCenter(int adType, int adSize) {
        this.adType = adType;
        this.adSize = adSize;
    }

    public int getAdType() {
        return adType;
    }

    public int getAdSize() {
        return adSize;
    }
}
