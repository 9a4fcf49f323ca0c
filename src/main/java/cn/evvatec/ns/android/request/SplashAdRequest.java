/*
 * Fetches a splash ad and shows it. request selects the endpoint, throttles normal requests,
 * builds the parameter map, signs it with MD5 over the listed parameters plus the secret, and
 * enqueues it on RequestQueue. onResult then parses the reply. A status of "100" makes the
 * MraidAdView factory build a view for the SplashAdView; the handler receives a Message whose what
 * is 1, 2 or 3 for success, rejection or a JSON error. The static lastRequestTime is common to all
 * SplashAdRequest objects and is reset on replies that carry no usable status.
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
import cn.evvatec.ns.android.view.MraidAdView;
import cn.evvatec.ns.android.view.SplashAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URL的ad请求实体类
 */
public class SplashAdRequest implements ResultCallback
{

    private String appName = "";

    /**
     * Added at the end of the string that is hashed for "sign"; not sent as a parameter here.
     */
    private String secret;

    /**
     * Chosen in request and passed as "_@url"; left unchanged when debug mode has no config.
     */
    private String url;

    private SplashAdView adView;

    private String category;

    private Context context;

    private String appId;

    private String key = "";

    private String locationSource = "";

    /**
     * Only debug mode reads it; its status and URL stay empty until its own asynchronous reply is
     * processed.
     */
    private ConfigFetcher config;
    
    /**
     * Set on each request that passes the throttle, so any reply goes to the handler from the most
     * recent request.
     */
    private AdRequestListenHandler listener = null;

    /**
     * Alphabetical list controlling signature content and order; entries not present in the map,
     * for example adnum, add nothing.
     */
    private static String[] paramNames =
        new String[] {"adnum", "adspacetype", "ah", "appid", "appname",
            "aw", "category", "client", "density",
            "devicenum", "devicetype", "format", "ip",
            "key", "lat", "long", "net", "operator",
            "os_version", "ph", "pw", "sdkversion", "timestamp", "ua", "uuid"};

    /**
     * Provides aw and ah and turns the successful JSON reply into a view.
     */
    private MraidAdView viewFactory;
    
    /**
     * Shared throttle for all splash requests; starting at -1 lets the first normal request pass.
     */
    private static long lastRequestTime = -1l;

    public SplashAdRequest(SplashAdView adView,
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
        // Taken from the view and later cast to Activity in buildParams, which throws
        // ClassCastException for any other context.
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
            // If UnsupportedEncodingException occurs, the plain name is used instead; the same
            // value is signed and sent.
            encodedAppName = URLEncoder.encode(appName, "UTF-8");

        }
        catch (UnsupportedEncodingException e)
        {
            LogUtils.errorWithThrowable("AdControlSplash", e);
        }
        params.putParam("appname", encodedAppName);
        params.putParam("uuid", DeviceInfo.getUuid(context));
        params.putParam("client", "1");
        params.putParam("operator", String.valueOf(DeviceInfo.getOperator(context)));
        params.putParam("net", String.valueOf(DeviceInfo.getNetworkType(context)));
        // A tablet gives "2", anything else "1".
        params.putParam("devicetype", DeviceInfo.isPad(context) ? "2" : "1");
        // Splash requests send "3".
        params.putParam("adspacetype", "3");
        params.putParam("category", category);
        params.putParam("ip", "10.6.7.8");
        params.putParam("os_version",android.os.Build.VERSION.RELEASE);

        params.putParam("aw", String.valueOf(this.viewFactory.getAdWidth()));
        params.putParam("ah", String.valueOf(this.viewFactory.getAdHeight()));
        params.putParam("ua", DeviceInfo.getUserAgent(context));

        // 秒的时间戳
        params.putParam("timestamp",
            String.valueOf(System.currentTimeMillis() / 1000));
        Location lastLocation = LocationUtils.getLocation(context, locationSource);

        // Coordinates appear only with a known location and the view's permission to upload them;
        // when absent, sign skips both keys.
        if (lastLocation != null && adView.getIsUploadLonLat())
        {
            params.putParam("long", String.valueOf(lastLocation.getLongitude()));
            params.putParam("lat", String.valueOf(lastLocation.getLatitude()));
        }

        // The density and screen size lookups need the Activity cast of context.
        params.putParam("density",
            String.valueOf(DeviceInfo.getDensity((Activity) context)));
        params.putParam("pw", String.valueOf(DeviceInfo.getScreenDisplay((Activity) context)
            .getWidth()));
        params.putParam("ph", String.valueOf(DeviceInfo.getScreenDisplay((Activity) context)
            .getHeight()));

        params.putParam("devicenum", android.os.Build.MODEL);
        params.putParam("sdkversion", "v1.1.6");
        params.putParam("format", "json");

        return params;
    }

    /**
     * Adds "sign": for each name in paramNames found in the map, appends name=value with nothing
     * between entries, then the secret, and stores the MD5 of the result. For instance adspacetype
     * "3" and ah "800" make the string start "adspacetype=3ah=800appid=...". A null secret appends
     * the text "null".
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
    
    
    
    private static final String identifying_normalRequestAd = "identifying_normalRequestAd";
    
    private static final String identifying_debugRequestAd = "identifying_debugRequestAd";
    /**
     * Sends a signed ad request; normal requests are throttled to one per 5 seconds.
     */
    public void request(String identifying,AdRequestListenHandler listener)
    {
        // In debug mode nothing is sent unless the config status is "100", which it is not while
        // the config fetch is still pending.
        if (ConfigUrls.isDebugMode())
        {
            if (config != null)
            {
                if (!config.getStatus().equals("100"))
                {
                    LogUtils.debug("AdControlSplash", "config status is not 100-->"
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
        
        // Any identifier other than these two ends the call without sending, after the URL was
        // already set.
        if(identifying_normalRequestAd.equals(identifying) || identifying_debugRequestAd.equals(identifying))
        {
            
            //正式环境过滤请求，间隔为5s
            if(identifying_normalRequestAd.equals(identifying))
            {
                
                long now = System.currentTimeMillis();
                // Example: lastRequestTime 30000, a call at 32000 differs by 2000 and is ignored;
                // a call at 35000 differs by 5000 and is sent. The debug identifier is never
                // throttled and does not move the time.
                if(now - lastRequestTime < 5000)
                {
                    return;
                }
                lastRequestTime = System.currentTimeMillis();
                
            }    
            
            this.listener = listener;
            
            // Signing reads the completed map, so it comes after buildParams; the URL is inserted
            // later and, absent from paramNames, stays out of the signature.
            ParamMap params = buildParams();    
            sign(params);
            params.put("_@url", url);
            RequestQueue.getInstance().enqueue(params, adView.getContext(), this);
            
        }
    }

    

    @Override
    public void onResult(String result,String msg)
    {

        // No reply text: throttle cleared, handler not notified.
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
            // Invalid JSON clears the throttle as well; json remains null and the next check
            // returns without a message.
            lastRequestTime = -1;
            e.printStackTrace();
           
        }
        if(json == null){
            return;
        }
        
        // A missing status becomes "" through optString and reaches the last else.
        String status = json.optString("status");

        String statusMsg = json.optString("msg");

        if (!TextUtils.isEmpty(status))
        {

            if ("100".equals(status))
            {

                try
                {
                    // The reply is parsed a second time for the factory, whose view is then set on
                    // the SplashAdView.
                    json = new JSONObject(result);
 
                    View view = viewFactory.createView(context, json);
                    
                    adView.setAdView(view);
                    
                    if (listener != null)
                    {
                        Message successMsg = new Message();
                        // what 1 signals success with the server's status and msg.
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
                    
                    if(listener != null)
                    {
                        Message exceptionMsg = new Message();
                        // what 3 signals a JSONException during view creation; statusMsg is the
                        // exception text.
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
                if(listener != null)
                {
                    Message failMsg = new Message();
                    // what 2 signals any other non-empty status; the throttle time stays, so the
                    // next normal request still waits.
                    failMsg.what = 2;
                    Bundle data = new Bundle();
                    data.putString("status", status);
                    data.putString("statusMsg", statusMsg);
                    failMsg.setData(data);
                    listener.sendMessage(failMsg);
                }                

                if(LogUtils.enabled)
                {

                }
                
                
            }
        }
        else{
            // An empty status clears the throttle without notifying the handler.
            lastRequestTime = -1;
        }
    }
  


}
