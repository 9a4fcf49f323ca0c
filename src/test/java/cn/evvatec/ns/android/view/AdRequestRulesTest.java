/*
 * Checks the rules beneath the ad views: how the /v2/get query is signed, how often normal
 * requests may go, how ConfigFetcher feeds debug-mode requests, and how RequestQueue turns a
 * ParamMap into a GET or a POST and delivers the callback. Entries put with a "_@" prefix, such as
 * _@url and _@method, steer the request. putParam entries become the query or form pairs. The
 * callback receives a response or an error string on the main thread.
 */
package cn.evvatec.ns.android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.adsdemo.Device;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import cn.evvatec.ns.android.queue.RequestQueue;
import cn.evvatec.ns.android.queue.param.ParamMap;
import cn.evvatec.ns.android.request.ConfigFetcher;
import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.stub.AdServerStub;

/** Jobs 10-12: the request rules, the config fetch and the request queue. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestRulesTest {

    /**
     * Names that take part in the sign, in alphabetical order; the check skips any that the query
     * lacks.
     */
    static final String[] SIGNED = {"adnum", "adspacetype", "ah", "appid", "appname", "aw", "category",
        "client", "density", "devicenum", "devicetype", "format", "ip", "key", "lat", "long", "net",
        "operator", "os_version", "ph", "pw", "sdkversion", "timestamp", "ua", "uuid"};

    AdServerStub server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServerStub.start();
        System.setProperty("evvatec.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("evvatec.server");
    }

    BannerAdView banner(String appId, RecordingListener listener) {
        BannerAdView banner = new BannerAdView(activity, appId, "示例应用", "key-1", "s3cret", "12",
                BannerAdView.INLINE_SIZE_320X50, BannerAdView.DEBUG_IN_MOBILEPHONE);
        banner.setAdReqListener(listener);
        activity.setContentView(banner);
        return banner;
    }

    @Test
    public void theSignIsTheMd5OfTheListedParametersAndTheSecretWithoutTheUrl() throws Exception {
        RecordingListener listener = new RecordingListener();
        banner("signed", listener);
        Device.networkUp(activity);
        assertTrue(Device.waitFor(() -> listener.events.size() == 1));

        Map<String, String> query = AdJobsTest.lastAdQuery(server, "signed");
        // Rebuilds the sign as name=value pairs joined with no separator in SIGNED order, then the
        // secret, e.g. …appid=signed…s3cret. The MD5 of that is compared as 32 lowercase hex
        // digits, and the url itself plays no part.
        StringBuilder signed = new StringBuilder();
        for (String name : SIGNED) {
            if (query.containsKey(name))
                signed.append(name).append("=").append(query.get(name));
        }
        signed.append("s3cret");
        byte[] digest = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes("UTF-8"));
        // %032x keeps leading zeros that BigInteger's own hex form would drop.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), query.get("sign"));
        assertFalse(query.keySet().toString(), query.keySet().stream().anyMatch(k -> k.startsWith("_@")));
    }

    @Test
    public void normalRequestsGoOncePer5sAndUnknownIdentifiersSendNothing() {
        RecordingListener listener = new RecordingListener();
        BannerAdView banner = banner("throttled", listener);
        // Four calls end in two events and two server requests: the repeated normal call inside 5
        // s and the unknown identifier add none.
        banner.adLoader.request("identifying_normalRequestAd", listener);
        banner.adLoader.request("identifying_normalRequestAd", listener);
        banner.adLoader.request("identifying_other", listener);
        banner.adLoader.request("identifying_debugRequestAd", listener);
        assertTrue(Device.waitFor(() -> listener.events.size() == 2));
        // Idling runs any posted work, so a late extra request would be counted too.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requests().size());
    }

    @Test
    public void configFetcherGivesTheServersStatusAndAdUrlWhichDebugModeRequestsUse() throws Exception {
        Field debug = ConfigUrls.class.getDeclaredField("isDebugMode");
        debug.setAccessible(true);
        // Set with plain reflection here and reset in finally so later tests run outside debug
        // mode.
        debug.set(null, true);
        try {
            RecordingListener listener = new RecordingListener();
            banner("debug", listener);
            // The queue answers in order, so the banner's own config has come once this one has.
            ConfigFetcher config = new ConfigFetcher(activity);
            assertEquals("", config.getStatus());
            // The status turns to 100, and the ad URL to the server's /v2/get, once the config
            // response has been parsed.
            assertTrue(Device.waitFor(() -> config.getStatus().equals("100")));
            assertEquals(server.baseUrl() + "/v2/get", config.getAdUrl());

            // One second of idle lets the banner's delayed debug setup run before network-up
            // triggers its request.
            AdJobsTest.idleFor(1);
            Device.networkUp(activity);
            assertTrue(Device.waitFor(() -> listener.events.size() == 1));
            assertEquals("success 100", listener.events.get(0));
        } finally {
            debug.set(null, false);
        }
    }

    @Test
    public void theQueueSendsTheGetWithItsQueryAndCallsBackOnTheMainThread() throws Exception {
        // _@url picks the target. The null value and the Img_P1 name are left out of the query,
        // spaces become +, and non-ASCII text is percent-encoded as UTF-8.
        ParamMap params = new ParamMap();
        params.put("_@url", server.baseUrl() + "/sdk/cfg.txt");
        params.putParam("a", "1 2");
        params.putParam("empty", null);
        params.putParam("Img_P1", "left out");
        params.putParam("b", "中");
        String[] result = new String[3];
        // The callback records which thread ran it, so delivery on the main looper's thread can be
        // asserted.
        RequestQueue.getInstance().enqueue(params, activity, (response, error) -> {
            result[0] = response;
            result[1] = error;
            result[2] = Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other";
        });
        assertTrue(Device.waitFor(() -> result[2] != null));
        // Worked example: a="1 2" gives a=1+2 and b=中 gives b=%E4%B8%AD, while empty and Img_P1
        // vanish.
        assertEquals("/sdk/cfg.txt?a=1+2&b=%E4%B8%AD", server.requests().get(0));
        assertEquals(server.baseUrl() + "/v2/get", new JSONObject(result[0]).getString("url"));
        assertArrayEquals(new String[] {null, "main"}, new String[] {result[1], result[2]});
    }

    @Test
    public void theQueuePostsThePairsAsAFormBody() throws Exception {
        ParamMap params = new ParamMap();
        params.put("_@url", server.baseUrl() + "/sdk/cfg.txt");
        // With _@method POST, the pairs go as a form body. The logged entry shows 名=值 2&3 as
        // %E5%90%8D=%E5%80%BC+2%263, so the & inside the value is escaped as %26.
        params.put("_@method", "POST");
        params.putParam("p", "1");
        params.putParam("名", "值 2&3");
        String[] result = new String[3];
        RequestQueue.getInstance().enqueue(params, activity, (response, error) -> {
            result[0] = response;
            result[1] = error;
            result[2] = Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other";
        });
        assertTrue(Device.waitFor(() -> result[2] != null));
        assertEquals("/sdk/cfg.txt?p=1&%E5%90%8D=%E5%80%BC+2%263", server.requests().get(0));
        assertEquals("100", new JSONObject(result[0]).getString("status"));
        assertArrayEquals(new String[] {null, "main"}, new String[] {result[1], result[2]});
    }

    @Test
    public void theQueueReportsNoNetworkAtOnceAndAFailedGetAsAnError() {
        ParamMap params = new ParamMap();
        params.put("_@url", server.baseUrl() + "/sdk/cfg.txt");
        String[] result = new String[2];
        // With the network down, the callback runs synchronously inside enqueue with the
        // no-network message, and nothing reaches the server.
        Device.networkDown(activity);
        RequestQueue.getInstance().enqueue(params, activity, (response, error) -> {
            result[0] = response;
            result[1] = error;
        });
        assertArrayEquals(new String[] {null, "无法访问网络！"}, result);
        assertTrue(server.requests().isEmpty());

        // Closing the server and resetting connectivity lets the next GET be attempted and fail to
        // connect; the error text carries the exception's name.
        server.close();
        ShadowConnectivityManager.reset();
        RequestQueue.getInstance().enqueue(params, activity, (response, error) -> result[1] = error);
        assertTrue(Device.waitFor(() -> !"无法访问网络！".equals(result[1])));
        assertNull(result[0]);
        assertTrue(result[1], result[1].contains("ConnectException"));
    }
}
