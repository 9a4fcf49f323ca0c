/*
 * Full-screen splash ad that requests an ad once connectivity allows, shows it with a close icon
 * and closes itself after a delay. The constructor hides the view, sizes a centered container to
 * the screen, and creates the requester and the MraidAdView. Registering the connectivity receiver
 * hands control to SplashConnectivityReceiver, which calls the requester. setAdView then shows the
 * ad and starts the auto-close timer, and closeAd, SplashCloseTask and SplashCloseClickListener
 * share the container, activity and close-listener fields. The context must be an Activity,
 * because it is cast to one for screen size and density.
 */
package cn.evvatec.ns.android.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import cn.evvatec.ns.android.request.ConfigFetcher;
import cn.evvatec.ns.android.request.SplashAdRequest;
import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.android.util.DeviceInfo;

public class SplashAdView extends RelativeLayout
{
    public static final String DEBUG_IN_EMULATOR = "emulator";
    public static final String DEBUG_IN_MOBILEPHONE = "mobilephone";
    
     RelativeLayout adContainer;
     private MraidAdView webAdView;
    private boolean uploadLonLat = false;
    
     Activity activity;
    
    
    SplashAdRequest adRequester;
    
    AdRequestListenHandler adRequestListener = null;
    
    private int adWidth;
    private int adHeight;
    /**
     * Created eagerly so that both registering and cancelling can use it; cancelRegister sets it
     * to null, so a second cancel does nothing.
     */
    private BroadcastReceiver connectivityReceiver = new SplashConnectivityReceiver(this);
    private boolean receiverRegistered;
    
    Runnable closeRunnable = new SplashCloseTask(this);
    private int autoCloseSeconds = 5;
    AdCloseListenHandler adCloseListener = null;

	public SplashAdView(Context context, String appId, String appName, String appkey, String secret, String category, String provider)
    {
        super(context);
        // Starts hidden and becomes visible only once setAdView supplies an ad.
        super.setVisibility(View.GONE);
        if (context instanceof Activity)
        {
            this.activity = (Activity) context;
            // closeAd and the close click both go through activity, so they need an Activity
            // context.
            this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        this.adContainer = new RelativeLayout(getContext());
        this.adContainer.setPadding(0, 0, 0, 0);
        
        this.adWidth = DeviceInfo.getScreenWidth((Activity)getContext());
        this.adHeight = DeviceInfo.getScreenHeight((Activity)getContext());
        this.webAdView = new MraidAdView(this.adWidth, this.adHeight);
    	
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
        containerParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        containerParams.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(this.adContainer, containerParams);
        
        
        
        // In debug mode, the requester gets a ConfigFetcher and the receiver is registered after
        // 1000 ms through SplashRegisterTask. Otherwise the requester gets no fetcher and the
        // receiver is registered at once.
        if(ConfigUrls.isDebugMode()){
             //debug
            ConfigFetcher config = new ConfigFetcher(context);
            this.adRequester = new SplashAdRequest(this, config, appId, appName, appkey, secret, category, provider, this.webAdView);
            postDelayed(new SplashRegisterTask(this), 1000);
        }else{
            this.adRequester = new SplashAdRequest(this, null, appId, appName, appkey, secret, category, provider, this.webAdView);
            registerConnectivityReceiver();
    	}
    }
    
     final void registerConnectivityReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(this.connectivityReceiver, filter);
        this.receiverRegistered = true;
    }
    
    public void cancelRegister()
    {
        if (this.connectivityReceiver != null) {
            // Only unregisters if registration has happened, which in debug mode is not until the
            // delayed task has run.
            if (this.receiverRegistered) {
                getContext().unregisterReceiver(this.connectivityReceiver);
            }
            this.connectivityReceiver = null;
        }
    }
    
    public void setAdView(View adView)
    {
        // Replaces any earlier ad, so calling this again swaps the ad and restarts the timer.
        this.adContainer.removeAllViews();
        
        adView.setId(1);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
        this.adContainer.addView(adView, adParams);
        
        try {
            InputStream in = getResources().getAssets().open("icon_close_evvatec.png");
            Bitmap closeIcon = BitmapFactory.decodeStream(in);
            in.close();
            ImageView closeIconView = new ImageView(getContext());
            closeIconView.setImageBitmap(closeIcon);
            closeIconView.setId(2);
            // The icon is 30 density-independent pixels square, for example 45 by 45 px at density
            // 1.5, pinned to the container's top-right corner.
            RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams((int)(30.0F * DeviceInfo.getDensity((Activity)getContext())), (int)(30.0F * DeviceInfo.getDensity((Activity)getContext())));
            closeIconParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            closeIconParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            closeIconView.setOnClickListener(new SplashCloseClickListener(this));//关闭事件
            this.adContainer.addView(closeIconView, closeIconParams);
        } catch (IOException e) {
            // If the icon asset cannot be read, the ad is still shown and still auto-closes, just
            // without a close button.
            e.printStackTrace();
        }
        super.setVisibility(View.VISIBLE);
        scheduleAutoClose();
    }
    
    private void scheduleAutoClose()
    {
        // Removing first keeps only one close pending; with the default of 5, the ad closes 5000
        // ms after it is shown.
        removeCallbacks(this.closeRunnable);//定时关闭广告
        postDelayed(this.closeRunnable, this.autoCloseSeconds * 1000);
    }
    
     final void closeAd()
    {
        // Hides only the inner container, so the splash view itself stays visible; the close
        // listener is told afterwards.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.adContainer.setVisibility(View.GONE);
        if (this.adCloseListener != null) {
            this.adCloseListener.onAdClosed();
        }
    }
    
    public void setAutoCloseTime(int autoCloseSeconds)
    {
        // The value is read only when the timer is scheduled, so a change takes effect at the next
        // setAdView.
        this.autoCloseSeconds = autoCloseSeconds;
    }
    
    public void setAdCloseListenHandler(AdCloseListenHandler adCloseListener)
    {
        this.adCloseListener = adCloseListener;
    }
    
    public int getAdWidth()
    {
        return this.adWidth;
    }
    
    public int getAdHeight()
    {
        return this.adHeight;
    }
    
    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
        super.onWindowFocusChanged(hasWindowFocus);
    }
    
    public void setAdReqListener(AdRequestListenHandler adRequestListener)
    {
        this.adRequestListener = adRequestListener;
    }
    
    public void setAdClickListenHandler(AdClickListenHandler adClickListener)
    {
        // Forwarded to the MraidAdView, which sends its close messages to this handler.
        this.webAdView.setClickListener(adClickListener);
    }
    
    public boolean getIsUploadLonLat()
    {
        return this.uploadLonLat;
    }
    
    public void setIsUploadLonLat(boolean isUploadLonLat)
    {
        this.uploadLonLat = isUploadLonLat;
    }
    
}
