/*
 * Fetches the remote configuration once. The constructor enqueues a request to ConfigUrls' config
 * URL with a seconds timestamp, and onResult stores the reply's status and url fields. The ad
 * request classes read these through the getters in debug mode. Until the reply is handled, both
 * values are empty strings.
 */
package cn.evvatec.ns.android.request;

import android.content.Context;

import cn.evvatec.ns.android.queue.ResultCallback;
import cn.evvatec.ns.android.queue.RequestQueue;
import cn.evvatec.ns.android.queue.param.ParamMap;
import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * URL的config实体类
 */
public class ConfigFetcher implements ResultCallback
{

    private String url;
    private String status="";
    private String adUrl="";

    public ConfigFetcher(Context context)
    {
        this.url = ConfigUrls.getCfgUrl();
        ParamMap params = new ParamMap();
        params.put("_@url", url);

        params.putParam("timestamp",
            String.valueOf(System.currentTimeMillis() / 1000));
        RequestQueue.getInstance().enqueue(params, context, this);
    }

    @Override
    public void onResult(String result, String msg)
    {

        // Null or empty replies are logged and leave status and adUrl unchanged.
        if (result == null)
        {
            LogUtils.error("AdControlConfig", "config response is null!");
            return;
        }

        if (result.equals(""))
        {
            LogUtils.error("AdControlConfig", "config response is empty!");
            return;
        }
        
        try
        {
            JSONObject json = new JSONObject(result);
            // optString gives "" for missing keys; on a JSONException both fields keep their
            // earlier values.
            status =  json.optString("status");
            adUrl = json.optString("url");
        }
        catch (JSONException e)
        {
            LogUtils.errorWithThrowable("AdControlConfig", e);
        }
        LogUtils.debug("AdControlConfig", "status-->"+status + ",adUrl-->"+adUrl);
    }
    
    public String getStatus()
    {
        return status;
    }
    
    public String getAdUrl()
    {
        return adUrl;
    }

}
