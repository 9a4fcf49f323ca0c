/*
 * Requests an interstitial ad: it gathers device, app and screen parameters, signs them with the
 * secret, and enqueues them on RequestQueue with itself as the callback. The reply becomes a view
 * set on the InterstitialAdView, and the outcome goes to the handler as a Message. request chooses
 * the URL (the ConfigFetcher's ad URL in debug mode, otherwise ConfigUrls' API URL) and throttles
 * normal requests to one per five seconds. The static lastRequestTime is shared by all
 * InterstitialAdRequest objects and is reset by onResult on empty, unparsable or status-less
 * replies.
 */
package cn.evvatec.ns.android.request;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.evvatec.ns.android.queue.ResultCallback;
import cn.evvatec.ns.android.queue.RequestQueue;
import cn.evvatec.ns.android.queue.param.ParamMap;
import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.android.util.DeviceInfo;
import cn.evvatec.ns.android.util.LocationUtils;
import cn.evvatec.ns.android.util.LogUtils;
import cn.evvatec.ns.android.util.Md5Utils;
import cn.evvatec.ns.android.view.AdRequestListenHandler;
import cn.evvatec.ns.android.view.InterstitialAdView;
import cn.evvatec.ns.android.view.MraidAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URL的ad请求实体类
 */
public class InterstitialAdRequest implements ResultCallback
{

    private String appName = "";

    /**
     * Appended to the end of the signing string and never put in the map by this class.
     */
    private String secret;

    /**
     * Set by request and sent under "_@url"; with debug mode and a null config it keeps whatever
     * it held before.
     */
    private String url;

    private InterstitialAdView adView;

    private String category;

    private Context context;

    private String appId;

    private String key = "";

    private String locationSource = "";

    /**
     * Used only in debug mode; its values are filled by an asynchronous fetch and are empty until
     * that reply is handled.
     */
    private ConfigFetcher config;

    /**
     * Overwritten by each request that gets through, so a late reply notifies the newest handler.
     */
    private AdRequestListenHandler listener = null;

    /**
     * Sorted names that fix which parameters are signed and in what order; any name missing from
     * the map, such as adnum, is left out.
     */
    private static String[] paramNames =
        new String[] {"adnum", "adspacetype", "ah", "appid", "appname",
            "aw", "category", "client", "density",
            "devicenum", "devicetype", "format", "ip",
            "key", "lat", "long", "net", "operator",
            "os_version", "ph", "pw", "sdkversion", "timestamp", "ua", "uuid"};

    /**
     * Gives the ad size for aw and ah and creates the view from a successful reply.
     */
    private MraidAdView viewFactory;

    /**
     * One static throttle for all interstitial requests; the initial -1 means the first normal
     * request is never held back.
     */
    private static long lastRequestTime = -1l;

    public InterstitialAdRequest(InterstitialAdView adView,
        ConfigFetcher configFetcher,
        String appId, String appName, String key, String secret,
        String category, String locationSource, MraidAdView viewFactory)
    {

        this.appId = appId;
        this.appName = appName;
        this.key = key;
        this.secret = secret;
        this.category = category;
        this.adView = adView;
        // buildParams casts this context to Activity, so the view must belong to an Activity or
        // ClassCastException is thrown.
        this.context = adView.getContext();
        this.locationSource = locationSource;
        this.config = configFetcher;
        this.viewFactory = viewFactory;

    }

    private ParamMap buildParams()
    {
        ParamMap params = new ParamMap();
        params.putParam("key", key);
        params.putParam("appid", appId);
        String encodedAppName = appName;
        try
        {
            // On UnsupportedEncodingException the unencoded name is used; whichever form results
            // is both signed and sent.
            encodedAppName = URLEncoder.encode(appName, "UTF-8");

        }
        catch (UnsupportedEncodingException e)
        {
            LogUtils.errorWithThrowable("AdControlInterstitial", e);
        }
        params.putParam("appname", encodedAppName);
        params.putParam("uuid", DeviceInfo.getUuid(context));
        params.putParam("client", "1");
        params.putParam("operator", String.valueOf(DeviceInfo.getOperator(context)));
        params.putParam("net", String.valueOf(DeviceInfo.getNetworkType(context)));
        // "2" for a tablet, "1" otherwise.
        params.putParam("devicetype", DeviceInfo.isPad(context) ? "2" : "1");
        // Interstitial requests send "2".
        params.putParam("adspacetype", "2");
        params.putParam("category", category);
        params.putParam("ip", "10.6.7.8");
        params.putParam("os_version", android.os.Build.VERSION.RELEASE);

        params.putParam("aw", String.valueOf(this.viewFactory.getAdWidth()));
        params.putParam("ah", String.valueOf(this.viewFactory.getAdHeight()));
        params.putParam("ua", DeviceInfo.getUserAgent(context));

        // 秒的时间戳
        params.putParam("timestamp",
            String.valueOf(System.currentTimeMillis() / 1000));
        Location lastLocation = LocationUtils.getLocation(context, locationSource);

        // Longitude and latitude are added only if a location exists and the view permits
        // uploading it; without them sign simply skips both names.
        if (lastLocation != null && adView.getIsUploadLonLat())
        {
            params.putParam("long", String.valueOf(lastLocation.getLongitude()));
            params.putParam("lat", String.valueOf(lastLocation.getLatitude()));
        }

        // These three screen values rely on the Activity cast of context.
        params.putParam("density",
            String.valueOf(DeviceInfo.getDensity((Activity) context)));
        params.putParam("pw",
            String.valueOf(DeviceInfo.getScreenDisplay((Activity) context)
                .getWidth()));
        params.putParam("ph",
            String.valueOf(DeviceInfo.getScreenDisplay((Activity) context)
                .getHeight()));

        params.putParam("devicenum", android.os.Build.MODEL);
        params.putParam("sdkversion", "v1.1.6");
        params.putParam("format", "json");
        return params;
    }

    /**
     * Puts a "sign" entry into the map: name=value for every listed name present, joined with no
     * separator in paramNames order, then the secret, hashed with MD5. With adspacetype "2" and ah
     * "480" the string begins "adspacetype=2ah=480appid=...". A null secret contributes the text
     * "null".
     */
    private void sign(ParamMap params)
    {
        if (params != null)
        {
            StringBuilder sb = new StringBuilder();

            for (int index = 0; index < paramNames.length; index++)
            {

                if (params.containsKey(paramNames[index]))
                {

                    sb.append(paramNames[index] + "="
                        + params.getParam(paramNames[index]));
                }

            }
            sb.append(secret);
            params.putParam("sign", Md5Utils.md5(sb.toString()));
        }
    }

    private void setUrl(String url)
    {
        this.url = url;
    }

    private static final String identifying_normalRequestAd =
        "identifying_normalRequestAd";

    private static final String identifying_debugRequestAd = "identifying_debugRequestAd";

    /**
     * Sends a signed ad request; normal requests are throttled to one per 5 seconds.
     */
    public void request(String identifying, AdRequestListenHandler listener)
    {
        // Debug mode needs the fetched config status to be "100"; before the fetch returns the
        // status is "" and the call ends here.
        if (ConfigUrls.isDebugMode())
        {
            if (config != null)
            {
                if (!config.getStatus().equals("100"))
                {
                    LogUtils.debug("AdControlInterstitial", "config status is not 100-->"
                        + config.getStatus() + ",url-->" + config.getAdUrl());
                    return;
                }
                setUrl(config.getAdUrl());
            }
        }
        else
        {
            setUrl(ConfigUrls.getApiUrl());
        }

        // Identifiers other than these two send nothing, though the URL has already been
        // reassigned above.
        if (identifying_normalRequestAd.equals(identifying)
            || identifying_debugRequestAd.equals(identifying))
        {

            // 正式环境过滤请求，间隔为5s
            if (identifying_normalRequestAd.equals(identifying))
            {

                long now = System.currentTimeMillis();
                // With lastRequestTime 20000, a call at 24000 (difference 4000) is dropped and one
                // at 25000 (difference 5000) is sent and becomes the new time. Debug requests
                // bypass this check entirely.
                if (now - lastRequestTime < 5000)
                {
                    return;
                }
                lastRequestTime = System.currentTimeMillis();

            }

            this.listener = listener;

            // sign reads the finished map, so it must follow buildParams; the URL goes in
            // afterwards and, not being in paramNames, is never signed.
            ParamMap params = buildParams();
            sign(params);
            params.put("_@url", url);
            RequestQueue.getInstance().enqueue(params, adView.getContext(), this);
        }
    }

    @Override
    public void onResult(String result, String msg)
    {

        // Empty or null reply: the throttle is cleared and nothing is sent to the handler.
        if (TextUtils.isEmpty(result))
        {
            lastRequestTime = -1;
            return;
        }

        JSONObject json = null;
        try
        {
            json = new JSONObject(result);

        }
        catch (JSONException e)
        {
            // Unparsable reply: the throttle is cleared, json stays null, and the method returns
            // just below without a message.
            lastRequestTime = -1;
            e.printStackTrace();

        }
        if (json == null)
        {
            return;
        }

        // optString returns "" when the key is absent, which routes the reply to the final else.
        String status = json.optString("status");

        String statusMsg = json.optString("msg");

        if (!TextUtils.isEmpty(status))
        {

            if ("100".equals(status))
            {

                try
                {
                    // The same reply is parsed again for the factory; the resulting view is handed
                    // to the InterstitialAdView.
                    json = new JSONObject(result);

                    View view = viewFactory.createView(context, json);

                    adView.setAdView(view);

                    if (listener != null)
                    {
                        Message successMsg = new Message();
                        // what 1 is success, carrying the server's status and msg.
                        successMsg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("status", status);
                        data.putString("statusMsg", statusMsg);
                        successMsg.setData(data);
                        listener.sendMessage(successMsg);
                    }

                }
                catch (JSONException e)
                {

                    if (listener != null)
                    {
                        Message exceptionMsg = new Message();
                        // what 3 reports a JSONException from building the view, with the
                        // exception text as statusMsg.
                        exceptionMsg.what = 3;
                        Bundle exceptionData = new Bundle();
                        exceptionData.putString("status", status);
                        exceptionData.putString("statusMsg", e.toString());
                        exceptionMsg.setData(exceptionData);
                        listener.sendMessage(exceptionMsg);
                    }
                }

            }
            else
            {
                if (listener != null)
                {
                    Message failMsg = new Message();
                    // what 2 covers every non-empty status except "100"; the throttle is not
                    // cleared, so the five-second wait still applies.
                    failMsg.what = 2;
                    Bundle data = new Bundle();
                    data.putString("status", status);
                    data.putString("statusMsg", statusMsg);
                    failMsg.setData(data);
                    listener.sendMessage(failMsg);
                }

                if (LogUtils.enabled)
                {

                }

            }
        }
        else
        {
            // Missing status resets the throttle and sends no message.
            lastRequestTime = -1;
        }
    }

}
