/*
 * Builds, signs and sends one banner ad request through the shared RequestQueue, then turns the
 * JSON reply into a view for the BannerAdView and reports the outcome to a handler. request picks
 * the endpoint and applies a five-second throttle to normal requests. It then runs buildParams and
 * sign, in that order, and enqueues the map with this object as the callback. onResult treats
 * status "100" as success. The static lastRequestTime is shared by every BannerAdRequest, and
 * onResult clears it on unusable replies so the next normal request is not held back.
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
import cn.evvatec.ns.android.view.BannerAdView;
import cn.evvatec.ns.android.view.MraidAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URL的ad请求实体类
 */
public class BannerAdRequest implements ResultCallback
{

    private String appName = "";

    /**
     * Appended after all the signed name=value pairs before hashing; this class does not send it
     * as a parameter.
     */
    private String secret;

    /**
     * Endpoint chosen by request and put into the map under "_@url"; in debug mode with a null
     * config it keeps its previous value.
     */
    private String url;

    private BannerAdView adView;

    private String category;

    private Context context;

    private String appId;

    private String key = "";

    private String locationSource = "";

    /**
     * Read only in debug mode; its status and ad URL come from an asynchronous fetch, so both are
     * empty strings until that reply arrives.
     */
    private ConfigFetcher config;

    /**
     * Replaced by every request that passes the filters, so a reply is reported to the handler
     * from the latest request.
     */
    private AdRequestListenHandler listener = null;

    /**
     * Alphabetical list that decides which parameters enter the signature and in what order; names
     * missing from the map, such as adnum, or lat and long without a location, are skipped.
     */
    private static String[] paramNames =
        new String[] {"adnum", "adspacetype", "ah", "appid", "appname",
            "aw", "category", "client", "density",
            "devicenum", "devicetype", "format", "ip",
            "key", "lat", "long", "net", "operator",
            "os_version", "ph", "pw", "sdkversion", "timestamp", "ua", "uuid"};

    /**
     * Supplies the aw and ah sizes and builds the ad view from a successful reply.
     */
    private MraidAdView viewFactory;

    /**
     * Static, so one throttle covers all banner requests; -1 lets the first normal request through
     * at once.
     */
    private static long lastRequestTime = -1l;

    public BannerAdRequest(BannerAdView adView, ConfigFetcher configFetcher,
        String appId, String appName, String key, String secret,
        String category, String locationSource, MraidAdView viewFactory)
    {

        this.appId = appId;
        this.appName = appName;
        this.key = key;
        this.secret = secret;
        this.category = category;
        this.adView = adView;
        // The context comes from the view, and buildParams casts it to Activity, so a non-Activity
        // context makes that cast throw ClassCastException.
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
            // If UnsupportedEncodingException is thrown, the raw name is kept; the encoded form is
            // what gets signed and sent.
            encodedAppName = URLEncoder.encode(appName, "UTF-8");

        }
        catch (UnsupportedEncodingException e)
        {
            LogUtils.errorWithThrowable("AdControlBanner", e);
        }
        params.putParam("appname", encodedAppName);
        params.putParam("uuid", DeviceInfo.getUuid(context));
        params.putParam("client", "1");
        params.putParam("operator", String.valueOf(DeviceInfo.getOperator(context)));
        params.putParam("net", String.valueOf(DeviceInfo.getNetworkType(context)));
        // Tablets report "2", other devices "1".
        params.putParam("devicetype", DeviceInfo.isPad(context) ? "2" : "1");
        params.putParam("adspacetype", "1");
        params.putParam("category", category);
        params.putParam("ip", "10.6.7.8");
        params.putParam("os_version", android.os.Build.VERSION.RELEASE);
        params.putParam("aw", String.valueOf(viewFactory.getAdWidth()));
        params.putParam("ah", String.valueOf(viewFactory.getAdHeight()));
        params.putParam("ua", DeviceInfo.getUserAgent(context));

        // 秒的时间戳
        params.putParam("timestamp",
            String.valueOf(System.currentTimeMillis() / 1000));
        Location lastLocation = LocationUtils.getLocation(context, locationSource);

        // Coordinates are sent only when a location is known and the view allows uploading them;
        // otherwise both keys are absent and sign skips them.
        if (lastLocation != null && adView.getIsUploadLonLat())
        {
            params.putParam("long", String.valueOf(lastLocation.getLongitude()));
            params.putParam("lat", String.valueOf(lastLocation.getLatitude()));
        }

        // density, pw and ph all depend on the Activity cast of context.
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
     * Adds a "sign" entry. Each listed name present in the map is appended as name=value with no
     * separators, in paramNames order; the secret is appended last and the whole string is
     * MD5-hashed. For example, adspacetype "1" and ah "50" start the string as
     * "adspacetype=1ah=50appid=...". A null secret is appended as the text "null".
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
        // In debug mode, while the config status is not "100" (including the empty status before
        // the fetch replies), the method returns without sending.
        if (ConfigUrls.isDebugMode())
        {
            if (config != null)
            {
                if (!config.getStatus().equals("100"))
                {
                    LogUtils.debug("AdControlBanner", "config status is not 100-->"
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

        // Only these two identifiers send anything; any other value returns after the URL has
        // already been updated.
        if (identifying_normalRequestAd.equals(identifying)
            || identifying_debugRequestAd.equals(identifying))
        {

            // 正式环境过滤请求，间隔为5s
            if (identifying_normalRequestAd.equals(identifying))
            {

                long now = System.currentTimeMillis();
                // A request at 10000 ms sets lastRequestTime to 10000. One at 13000 gives 3000 and
                // is dropped; one at 15000 gives 5000 and is sent. The debug identifier skips this
                // check and leaves the time alone.
                if (now - lastRequestTime < 5000)
                {
                    return;
                }
                lastRequestTime = System.currentTimeMillis();

            }

            this.listener = listener;

            // The map must be complete before sign reads it; the URL is added after signing and is
            // not in paramNames, so it never enters the signature.
            ParamMap params = buildParams();
            sign(params);
            params.put("_@url", url);
            RequestQueue.getInstance().enqueue(params, adView.getContext(), this);
        }
    }

    @Override
    public void onResult(String result, String msg)
    {
        // An empty or null reply clears the throttle, so the next normal request goes out at once;
        // the handler is not told.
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
            // A reply that is not JSON also clears the throttle; json stays null and the method
            // returns below without notifying the handler.
            lastRequestTime = -1;
            e.printStackTrace();

        }
        if (json == null)
        {
            return;
        }

        // optString yields "" for a missing key, so a reply without status falls to the final
        // branch.
        String status = json.optString("status");

        String statusMsg = json.optString("msg");

        if (!TextUtils.isEmpty(status))
        {

            if ("100".equals(status))
            {

                try
                {
                    // The reply is parsed again for the view factory, and the built view replaces
                    // the BannerAdView's content.
                    json = new JSONObject(result);

                    View view = viewFactory.createView(context, json);

                    adView.setAdView(view);

                    if (listener != null)
                    {
                        Message successMsg = new Message();
                        // what 1 marks success; the bundle carries the server's status and msg.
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
                        // what 3 marks a JSONException while building the view; statusMsg holds
                        // the exception text instead of the server message.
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
                    // what 2 marks any non-empty status other than "100"; the throttle time is
                    // kept, so the next normal request still waits five seconds.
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
            // No status: the throttle is cleared and no message is sent.
            lastRequestTime = -1;
        }
    }

}
