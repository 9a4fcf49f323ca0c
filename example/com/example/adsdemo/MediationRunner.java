/*
 * Runs the two mediation adapters, EvvatecAdapter and EvvatecInterstitialAdapter, on a plain
 * Activity whose content is a RelativeLayout host. Each adapter gets its own config interface and
 * a Ration built from the same JSON key, with the same type number (2 or 128) given to both its
 * config center and its ration. One shared counter is bumped by every core listener callback.
 * After handle() on both adapters and the network broadcast, the test waits for two callbacks,
 * shows the interstitial and taps its close icon in the latest dialog, printing whether the dialog
 * is showing before and after the tap.
 */
package com.example.adsdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCoreListener;
import com.adsmogo.adapters.sdk.EvvatecAdapter;
import com.adsmogo.adapters.sdk.EvvatecInterstitialAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.evvatec.ns.stub.AdServerStub;

/**
 * The mediation host's part: both adapters on an Activity against the ad server stand-in, printing
 * what the core listener hears. mvn -q test -Dtest=MediationRunner
 */
@RunWith(RobolectricTestRunner.class)
public class MediationRunner {

    /**
     * JSON text with appkey and secretkey fields, passed unchanged to both Rations.
     */
    static final String KEY = "{\"appkey\": \"demo-key\", \"secretkey\": \"demo-secret\"}";

    @Test
    public void run() throws Exception {
        try (AdServerStub server = AdServerStub.start()) {
            System.setProperty("evvatec.server", server.baseUrl());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RelativeLayout hostLayout = new RelativeLayout(activity);
            activity.setContentView(hostLayout);

            EvvatecAdapter banner = new EvvatecAdapter(
                    new AdsMogoConfigInterface(activity, new AdsMogoConfigCenter(2, 0), false, hostLayout),
                    new Ration(KEY, 2));
            EvvatecInterstitialAdapter interstitial = new EvvatecInterstitialAdapter(
                    new AdsMogoConfigInterface(activity, new AdsMogoConfigCenter(128, 0), false, hostLayout),
                    new Ration(KEY, 128));
            // A one-element array lets the anonymous listeners increment it; success and failure
            // both count, so 2 means two callbacks in total, not necessarily one per adapter.
            int[] heard = {0};
            for (AdsMogoAdapter adapter : new AdsMogoAdapter[] {banner, interstitial}) {
                String name = adapter.getClass().getSimpleName();
                adapter.setAdsMogoCoreListener(new AdsMogoCoreListener() {
                    @Override
                    public void requestAdSuccess(ViewGroup adView, int type) {
                        heard[0]++;
                        System.out.println(name + ": requestAdSuccess type " + type
                                + (adView == null ? "" : " view " + adView.getClass().getSimpleName()));
                    }

                    @Override
                    public void requestAdFail(ViewGroup adView) {
                        heard[0]++;
                        System.out.println(name + ": requestAdFail");
                    }
                });
                // handle() runs before any network broadcast; the child count printed next shows
                // what the adapters had added to the host by then.
                adapter.handle();
            }
            System.out.println("host views after handle(): " + hostLayout.getChildCount());

            Device.networkUp(activity);
            // The timeout result is ignored, so the interstitial is shown even if fewer than two
            // callbacks arrived.
            Device.waitFor(() -> heard[0] >= 2);

            System.out.println("showInterstitialAd()");
            interstitial.showInterstitialAd();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("full-screen dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
            // The ad view is the first child of the dialog's content frame, and the view with id 2
            // is looked up inside that view's own first child.
            ViewGroup ad = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) ad.getChildAt(0)).findViewById(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("after the ad's close icon, dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
