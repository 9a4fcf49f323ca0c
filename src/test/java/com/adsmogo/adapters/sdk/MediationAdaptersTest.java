/*
 * Drives the Evvatec banner and interstitial adapters the way a mediation host does, against a
 * local ad server on a free port. Each test wraps an adapter with handled, which sets a core
 * listener that records every result in heard and then calls handle. Assertions then check heard,
 * the children of the host layout and the requests the server logged. The server address is passed
 * through the evvatec.server system property, which setUp sets and tearDown clears.
 */
package com.adsmogo.adapters.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.evvatec.ns.android.view.BannerAdView;
import cn.evvatec.ns.android.view.InterstitialAdView;
import cn.evvatec.ns.stub.AdServerStub;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoCoreListener;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.example.adsdemo.Device;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 13 and 14: the adapters as the mediation host creates and calls them. */
@RunWith(RobolectricTestRunner.class)
public class MediationAdaptersTest {

    /**
     * The ration key in the form the adapters parse: appkey reaches the server as the key
     * parameter, and a key lacking secretkey makes the banner fail without any request.
     */
    static final String KEY = "{\"appkey\": \"mogo-key\", \"secretkey\": \"mogo-secret\"}";

    AdServerStub server;
    Activity activity;
    RelativeLayout host;
    /**
     * Thread-safe record of what the core listener heard: the ad view itself for a success that
     * carries one, "success <type>" for one without, and "fail" for a failure.
     */
    final List<Object> heard = new CopyOnWriteArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start();
        // Set before any adapter is made, so every request in the test goes to this server's port.
        System.setProperty("evvatec.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new RelativeLayout(activity);
        activity.setContentView(host);
    }

    @After
    public void tearDown() {
        server.close();
        // Cleared so that a later test cannot point at this closed server.
        System.clearProperty("evvatec.server");
    }

    <T extends AdsMogoAdapter> T handled(T adapter) {
        // The listener is set before handle() so that no result reported during or after that call
        // is lost.
        adapter.setAdsMogoCoreListener(new AdsMogoCoreListener() {
            @Override
            public void requestAdSuccess(ViewGroup adView, int type) {
                heard.add(adView == null ? "success " + type : adView);
            }

            @Override
            public void requestAdFail(ViewGroup adView) {
                heard.add("fail");
            }
        });
        adapter.handle();
        return adapter;
    }

    /**
     * Builds the host's config interface with host as the container, so a banner the adapter adds
     * shows up as a child of host.
     */
    AdsMogoConfigInterface config(int adType, int adSize, boolean otherSizes) {
        return new AdsMogoConfigInterface(activity, new AdsMogoConfigCenter(adType, adSize), otherSizes, host);
    }

    @Test
    public void bannerOfSize0IsA640x100BannerAddedToTheHostWithOneSuccess() {
        // Type 2 is a banner and size 0 the standard banner; otherSizes is false.
        handled(new EvvatecAdapter(config(2, 0, false), new Ration(KEY, 2)));
        BannerAdView banner = (BannerAdView) host.getChildAt(0);
        // 640x100 fitted to Robolectric's 320-pixel screen.
        assertEquals(320, banner.getAdWidth());
        // The height scales by the same factor: 100 × 320 / 640 = 50.
        assertEquals(50, banner.getAdHeight());
        Device.networkUp(activity);
        // Nothing is heard before the network is up; the test then waits for the first result.
        assertTrue(Device.waitFor(() -> !heard.isEmpty()));
        // Takes the query part of the first logged request and decodes it; the appkey from KEY
        // must arrive as key.
        Map<String, String> query = AdServerStub.parseQuery(server.requests().get(0).split("\\?", 2)[1]);
        assertEquals("mogo-key", query.get("key"));
        // A refresh makes a second request. Idling the main looper afterward runs whatever its
        // reply posted before counting, so a single entry shows that the refresh reports no
        // further success.
        banner.changeAD();
        assertTrue(Device.waitFor(() -> server.requests().size() == 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // The banner's success carries the banner view itself, not the ration type.
        assertSame(banner, heard.get(0));
    }

    @Test
    public void bannerFailsOnceForAnotherSizeTheHostRefusesOrAKeyWithoutSecret() {
        // Size 1 is another size than the standard banner, which otherSizes false refuses; the
        // next adapter's key has no secretkey.
        handled(new EvvatecAdapter(config(2, 1, false), new Ration(KEY, 2)));
        handled(new EvvatecAdapter(config(2, 0, false), new Ration("{\"appkey\": \"mogo-key\"}", 2)));
        assertEquals(0, host.getChildCount());
        Device.networkUp(activity);
        // Both failures are recorded without any wait, no banner was added and the server saw no
        // request.
        assertEquals(2, heard.size());
        assertEquals("fail", heard.get(0));
        assertEquals("fail", heard.get(1));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void interstitialIsReadyOnceLoadedShowsInTheHostsDialogAndItsCloseIconClosesIt() {
        // Type 128 is the interstitial, and nothing is reported before the network is up and the
        // ad has loaded.
        EvvatecInterstitialAdapter adapter = handled(new EvvatecInterstitialAdapter(config(128, 0, false),
                new Ration(KEY, 128)));
        assertTrue(heard.isEmpty());
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> !heard.isEmpty()));
        // An interstitial success carries no view, so handled records it with the ration's type.
        assertEquals("success 128", heard.get(0));
        // The interstitial is requested 300 wide.
        assertEquals("300", AdServerStub.parseQuery(server.requests().get(0).split("\\?", 2)[1]).get("aw"));

        adapter.showInterstitialAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing reports nothing more: the load's success was the one result.
        assertEquals(1, heard.size());
        // The dialog's content frame holds the ad view given to setContentView at index 0.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
        InterstitialAdView ad = (InterstitialAdView) content.getChildAt(0);
        ((ViewGroup) ad.getChildAt(0)).findViewById(2).performClick();
        // Idling the main looper lets the close icon's click finish before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
