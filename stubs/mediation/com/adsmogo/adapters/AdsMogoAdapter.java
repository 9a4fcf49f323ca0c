/*
 * STAND-IN for the mediation host that loads the adapters in com.adsmogo.adapters.sdk (no registry
 * serves it). Only what the adapters call, written from their calls; not the host itself.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

/** Base of an adapter: the ration, the host's config interface, the core listener and a request timer. */
public abstract class AdsMogoAdapter {

    /** How long a banner request may take before requestTimeOut. */
    public static final long BANNER_TIMEOUT_MS = 15000;
    /** How long a full-screen request may take before requestTimeOut. */
    public static final long FULL_TIMEOUT_MS = 30000;

    protected WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
    protected AdsMogoCoreListener adsMogoCoreListener;
    private final Ration ration;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            requestTimeOut();
        }
    };

    public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
        this.ration = ration;
    }

    /** Set by the host before handle(). */
    public void setAdsMogoCoreListener(AdsMogoCoreListener listener) {
        this.adsMogoCoreListener = listener;
    }

    public Ration getRation() {
        return ration;
    }

    public abstract void handle();

    protected void startTimer() {
        schedule(BANNER_TIMEOUT_MS);
    }

    protected void startFullTimer() {
        schedule(FULL_TIMEOUT_MS);
    }

    protected void shoutdownTimer() {
        timerHandler.removeCallbacks(timeout);
    }

    private void schedule(long delayMs) {
        timerHandler.removeCallbacks(timeout);
        timerHandler.postDelayed(timeout, delayMs);
    }

    /** Reports a full-screen request's outcome to the core listener. */
    protected void sendInterstitialRequestResult(boolean isSucceed) {
        shoutdownTimer();
        if (adsMogoCoreListener == null)
            return;
        if (isSucceed)
            adsMogoCoreListener.requestAdSuccess(null, ration.type);
        else
            adsMogoCoreListener.requestAdFail(null);
    }

    /** Hook: the timer ran out before a result. */
    public void requestTimeOut() {
    }

    /** Hook: the host is about to show the full-screen ad. */
    public void showInterstitialAd() {
    }

    /** Hook: the ad was clicked; the ration to count it against. */
    public Ration click() {
        return ration;
    }

    /** Hook: the host is done with this adapter. */
    public void finish() {
    }
}
