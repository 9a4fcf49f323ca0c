/*
 * Exercises the banner, interstitial and splash views, and MraidAdView's click handling, against a
 * local AdServerStub whose base URL is passed through the evvatec.server system property. Most
 * tests attach a view to a Robolectric activity and bring the network up with Device.networkUp so
 * that a request goes out. They wait for a RecordingListener to log an event, then check
 * visibility, the view tree and the paths the server logged. Refresh and auto-close timers are
 * advanced with idleFor on the main looper instead of by real waiting. lastAdQuery is shared with
 * AdRequestRulesTest to read the last /v2/get parameters for an app id.
 */
package cn.evvatec.ns.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.adsdemo.Device;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.stub.AdServerStub;

/** Jobs 1-5 and 9, each from the view an app adds, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    AdServerStub server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start();
        // Set before any view is built so requests go to this server; tearDown clears it so no
        // other test sees this port.
        System.setProperty("evvatec.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("evvatec.server");
    }

    /**
     * Builds a 640x100 debug banner with the given app id and key, registers the listener and
     * makes the banner the activity's content. Calling it again replaces the earlier banner as
     * content.
     */
    BannerAdView banner(String appId, String key, RecordingListener listener) {
        BannerAdView banner = new BannerAdView(activity, appId, "示例应用", key, "secret", "12",
                BannerAdView.INLINE_SIZE_640X100, BannerAdView.DEBUG_IN_MOBILEPHONE);
        banner.setAdReqListener(listener);
        activity.setContentView(banner);
        return banner;
    }

    /** Query of the last ad request the stand-in got for appId, or null. */
    static Map<String, String> lastAdQuery(AdServerStub server, String appId) {
        // Scans every logged path, keeps only /v2/get ones and lets the last match win, so a view
        // that requested twice yields its latest query; the result is null if that app id never
        // asked.
        Map<String, String> found = null;
        for (String request : server.requests()) {
            if (!request.startsWith("/v2/get?"))
                continue;
            // substring(8) drops the 8 characters of "/v2/get?", leaving just the query string.
            Map<String, String> query = AdServerStub.parseQuery(request.substring(8));
            if (appId.equals(query.get("appid")))
                found = query;
        }
        return found;
    }

    /**
     * Advances the main looper's clock and runs the delayed tasks that fall due, without real
     * waiting.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerShowsTheAdOnStatus100AndReportsAnyOtherStatus() {
        RecordingListener good = new RecordingListener();
        RecordingListener bad = new RecordingListener();
        // Differs from the next banner only in app id and its empty key; the assertions below
        // expect this one to be answered with 101.
        BannerAdView refused = banner("banner-bad", "", bad);
        BannerAdView shown = banner("banner-ok", "key", good);
        Device.networkUp(activity);
        // Both requests go out when the network comes up; waiting on both lists lets the two
        // answers arrive in either order.
        assertTrue(Device.waitFor(() -> !good.events.isEmpty() && !bad.events.isEmpty()));

        assertEquals(Collections.singletonList("success 100"), good.events);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The ad's web view sits one level down, inside the banner's container group.
        WebView ad = (WebView) ((ViewGroup) shown.getChildAt(0)).getChildAt(0);
        String page = shadowOf(ad).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("file:///android_asset/mraid.js"));
        assertTrue(page.contains(server.baseUrl() + "/sdk/create_mrd_html_android.js"));
        // The page ends with a script call whose trailing arguments include 320 and 50, the scaled
        // size of the 640x100 slot.
        assertTrue(page.contains("banner-ok") && page.endsWith(",320,50,1);</script>"));

        assertEquals(Collections.singletonList("fail 101"), bad.events);
        assertEquals(View.GONE, refused.getVisibility());
    }

    @Test
    public void bannerHidesWhenTheNetworkGoes() {
        BannerAdView banner = banner("banner-offline", "key", new RecordingListener());
        // Giving setAdView any view makes the banner visible without a server round trip.
        banner.setAdView(new View(activity));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner must be hidden straight after networkDown, with no looper idle in between.
        Device.networkDown(activity);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerSizesScaleToTheScreen() {
        // Worked cases: 1280x200 and 640x80 come back halved as 320x50 and 320x40, while 300x40
        // comes back unchanged.
        assertEquals(Arrays.asList(320, 50), size(BannerAdView.INLINE_SIZE_1280X200));
        assertEquals(Arrays.asList(300, 40), size("300x40"));
        assertEquals(Arrays.asList(320, 40), size("640x80"));
    }

    private java.util.List<Integer> size(String inlineSize) {
        // Not attached and no network used, so only the size arithmetic is read back.
        BannerAdView banner = new BannerAdView(activity, "size", "示例应用", "key", "secret", "12", inlineSize,
                BannerAdView.DEBUG_IN_MOBILEPHONE);
        return Arrays.asList(banner.getAdWidth(), banner.getAdHeight());
    }

    @Test
    public void bannerSwitchesAdsOnItsTimerWithTheTransition() {
        RecordingListener listener = new RecordingListener();
        BannerAdView banner = banner("banner-refresh", "key", listener);
        // A 20 s refresh with the slide transition; the first ad arrives at network-up.
        banner.setRefreshTime(20);
        banner.setAnimationType(BannerAdView.SLIDE_ANIMATION);
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 1));
        ViewGroup container = (ViewGroup) banner.getChildAt(0);
        View first = container.getChildAt(0);

        // At 19 s the timer has not fired and the server has one request; one more second crosses
        // 20 s and the timer triggers the second.
        idleFor(19);
        assertEquals(1, server.requests().size());
        idleFor(1);
        assertTrue(Device.waitFor(() -> listener.events.size() == 2));
        // The new ad is inserted at index 0, pushing the old one to index 1, where it slides out
        // and ends hidden.
        assertSame(first, container.getChildAt(1));
        // Robolectric runs a view animation through at the next idle; the shadow keeps what ran.
        assertTrue(shadowOf(first).getAnimations().get(0) instanceof TranslateAnimation);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
    }

    @Test
    public void bannerPausesResumesLosesFocusStopsListeningAndChangesOnRequest() {
        RecordingListener listener = new RecordingListener();
        BannerAdView banner = banner("banner-controls", "key", listener);
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 1));
        ViewGroup container = (ViewGroup) banner.getChildAt(0);

        // Hiding the ad also holds the refresh: 15 s pass with no new request.
        banner.resumeAdVisible(false);
        assertEquals(View.GONE, container.getVisibility());
        idleFor(15);
        assertEquals(1, server.requests().size());

        // Showing it again fetches at once, and the container still has one child, so the resumed
        // ad replaces the old one instead of stacking.
        banner.resumeAdVisible(true);
        assertTrue(Device.waitFor(() -> listener.events.size() == 2));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());

        // After losing window focus and then cancelRegister, neither the 15 s wait nor a later
        // network-up adds a request, so the count stays at 2.
        banner.onWindowFocusChanged(false);
        idleFor(15);
        banner.cancelRegister();
        Device.networkUp(activity);
        assertEquals(2, server.requests().size());

        // changeAD still requests on demand after cancelRegister, and this time the old ad stays
        // as a second child.
        banner.changeAD();
        assertTrue(Device.waitFor(() -> listener.events.size() == 3));
        assertEquals(2, container.getChildCount());
    }

    @Test
    public void inDebugModeCancelRegisterBeforeTheDelayedRegistrationLeavesNoReceiver() {
        // The static flag is set by reflection and restored in finally so it cannot leak into
        // later tests.
        ReflectionHelpers.setStaticField(ConfigUrls.class, "isDebugMode", true);
        try {
            BannerAdView banner = banner("debug-banner", "key", new RecordingListener());
            InterstitialAdView interstitial = new InterstitialAdView(activity, "debug-interstitial", "示例应用",
                    "key", "secret", "12", InterstitialAdView.INLINE_SIZE_300X250, InterstitialAdView.DEBUG_IN_MOBILEPHONE);
            banner.cancelRegister();
            interstitial.cancelRegister();
            // One second of idle lets any delayed registration run; cancelling first must leave
            // the application with no registered receivers.
            idleFor(1);
            assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(ConfigUrls.class, "isDebugMode", false);
        }
    }

    @Test
    public void interstitialFitsTheScreenAndItsCloseIconHidesItAndTellsTheListener() {
        RecordingListener listener = new RecordingListener();
        int[] closed = {0};
        InterstitialAdView interstitial = new InterstitialAdView(activity, "interstitial", "示例应用", "key",
                "secret", "12", InterstitialAdView.INLINE_SIZE_600X500, InterstitialAdView.DEBUG_IN_MOBILEPHONE);
        interstitial.setAdReqListener(listener);
        interstitial.setAdCloseListener(new AdCloseListenHandler() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        });
        activity.setContentView(interstitial);
        // The 600x500 slot is scaled to 252x210, with both sides multiplied by the same factor,
        // 0.42.
        assertEquals(Arrays.asList(252, 210), Arrays.asList(interstitial.getAdWidth(), interstitial.getAdHeight()));
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 1));
        ViewGroup container = (ViewGroup) interstitial.getChildAt(0);
        assertEquals(View.VISIBLE, container.getVisibility());

        // View id 2 in the container is the close icon. The idle runs whatever the click posts
        // before the hidden state and the single onAdClosed are checked.
        container.findViewById(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(1, closed[0]);
    }

    @Test
    public void splashClosesAfterItsTimeOrOnItsIconAndLeavesFullScreen() {
        RecordingListener listener = new RecordingListener();
        int[] closed = {0};
        AdCloseListenHandler closeListener = new AdCloseListenHandler() {
            @Override
            public void onAdClosed() {
                closed[0]++;
            }
        };
        SplashAdView splash = new SplashAdView(activity, "splash", "示例应用", "key", "secret", "12",
                SplashAdView.DEBUG_IN_MOBILEPHONE);
        splash.setAdReqListener(listener);
        splash.setAdCloseListenHandler(closeListener);
        // Auto-close after 2 s. The assertions step through 1 s, when the ad is still open, and 2
        // s, when it has closed once, its container is gone and full screen is cleared.
        splash.setAutoCloseTime(2);
        activity.setContentView(splash);
        // Attaching the splash sets full screen already, before any ad arrives.
        assertTrue(fullScreen());
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 1));
        assertEquals(View.VISIBLE, splash.getVisibility());
        idleFor(1);
        assertEquals(0, closed[0]);
        idleFor(1);
        assertEquals(1, closed[0]);
        assertEquals(View.GONE, splash.getChildAt(0).getVisibility());
        assertFalse(fullScreen());

        // A second splash, never attached, is closed by its icon. The shared counter reaches 2 at
        // once, and 5 more idle seconds bring no further close.
        SplashAdView second = new SplashAdView(activity, "splash", "示例应用", "key", "secret", "12",
                SplashAdView.DEBUG_IN_MOBILEPHONE);
        second.setAdCloseListenHandler(closeListener);
        second.setAdView(new View(activity));
        ((ViewGroup) second.getChildAt(0)).findViewById(2).performClick();
        assertEquals(2, closed[0]);
        assertFalse(fullScreen());
        idleFor(5);
        assertEquals(2, closed[0]);
    }

    private boolean fullScreen() {
        // True while bit 1024 is set in the activity window's layout flags.
        return (activity.getWindow().getAttributes().flags & 1024) != 0;
    }

    @Test
    public void adClickDialsDownloadsOrRefusesAndTellsTheClickListener() throws Exception {
        int[] clicks = {0};
        MraidAdView mraid = new MraidAdView(320, 50);
        mraid.setClickListener(new AdClickListenHandler() {
            @Override
            public void onAdClick() {
                clicks[0]++;
            }
        });
        // createView with status 100 yields the WebView; its client is then driven directly
        // instead of loading real pages.
        WebView web = (WebView) mraid.createView(activity, new JSONObject().put("status", "100"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Page finish moves the ad to state 1 and fires mraid's ready event through a javascript:
        // URL.
        client.onPageFinished(web, "about:blank");
        assertEquals(1, mraid.state);
        assertEquals("javascript:mraid.fireReadyEvent();", shadowOf(web).getLastLoadedUrl());

        // A tel: URL is consumed (true) and starts a dial activity with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        String apk = server.baseUrl() + "/download/click.apk";
        // The click URL wraps a tracking link whose url302 parameter holds the APK; the service
        // must receive the unwrapped APK address, not the tracking link.
        String tracked = "http://track.example/c?url302=" + URLEncoder.encode(apk, "UTF-8") + "&sessionid=9";
        client.shouldOverrideUrlLoading(web, "mraid://open?url=" + URLEncoder.encode(tracked, "UTF-8"));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(EvvatecService.class.getName(), service.getComponent().getClassName());
        assertEquals(apk, service.getStringExtra("url"));

        // Any other scheme gets the error toast and starts no activity.
        client.shouldOverrideUrlLoading(web, "ftp://example/file");
        assertEquals("error prefix.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Click callbacks reach the listener only after the main looper idles; of the three URLs
        // tried, two clicks are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void longLatGoOnlyWithUploadOnAndAKnownFix() {
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        RecordingListener listener = new RecordingListener();
        BannerAdView noFix = banner("no-fix", "key", listener);
        // Upload is on but no last known location is set, so the query lacks long, and the view
        // asks for network location updates instead.
        noFix.setIsUploadLonLat(true);
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 1));
        assertFalse(lastAdQuery(server, "no-fix").containsKey("long"));
        assertFalse(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // A second request with still no fix renews that registration rather than adding one.
        noFix.resumeAdVisible(true);
        assertTrue(Device.waitFor(() -> listener.events.size() == 2));
        // A second miss renews the one request for updates instead of adding another.
        assertEquals(1, shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        // With a fix present, upload-on sends its long and lat exactly as given (116.4, 39.9) and
        // upload-off sends neither.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        banner("upload-on", "key", listener).setIsUploadLonLat(true);
        banner("upload-off", "key", listener);
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 5));
        assertEquals("116.4", lastAdQuery(server, "upload-on").get("long"));
        assertEquals("39.9", lastAdQuery(server, "upload-on").get("lat"));
        assertFalse(lastAdQuery(server, "upload-off").containsKey("long"));
        assertFalse(lastAdQuery(server, "upload-off").containsKey("lat"));
    }
}
