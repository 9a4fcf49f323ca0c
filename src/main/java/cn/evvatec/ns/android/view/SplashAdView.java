package cn.evvatec.ns.android.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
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
    private BroadcastReceiver connectivityReceiver = new SplashConnectivityReceiver(this);
    private boolean receiverRegistered;
    
    Runnable closeRunnable = new SplashCloseTask(this);
    private int autoCloseSeconds = 5;
    AdCloseListenHandler adCloseListener = null;

	public SplashAdView(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
    {
        super(paramContext);
        super.setVisibility(8);
        if ((paramContext instanceof Activity))
        {
            this.activity = ((Activity)paramContext);
            this.activity.getWindow().setFlags(1024, 1024);
        }
        this.adContainer = new RelativeLayout(getContext());
        this.adContainer.setPadding(0, 0, 0, 0);
        
        this.adWidth = DeviceInfo.getScreenWidth((Activity)getContext());
        this.adHeight = DeviceInfo.getScreenHeight((Activity)getContext());
        this.webAdView = new MraidAdView(this.adWidth, this.adHeight);
    	
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
        localLayoutParams.addRule(15, -1);
        localLayoutParams.addRule(14, -1);
        addView(this.adContainer, localLayoutParams);
        
        
        
        if(ConfigUrls.isDebugMode()){
             //debug
            ConfigFetcher config = new ConfigFetcher(paramContext);
            this.adRequester = new SplashAdRequest(this, config, paramString1, paramString2, paramString3, paramString4, paramString5, paramString6, this.webAdView);
            postDelayed(new SplashRegisterTask(this), 1000);
        }else{
            this.adRequester = new SplashAdRequest(this, null, paramString1, paramString2, paramString3, paramString4, paramString5, paramString6, this.webAdView);
            registerReceiver2();
    	}
    }
    
     final void registerReceiver2()
    {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(this.connectivityReceiver, localIntentFilter);
        this.receiverRegistered = true;
    }
    
    public void cancelRegister()
    {
        if (this.connectivityReceiver != null) {
            if (this.receiverRegistered) {
                getContext().unregisterReceiver(this.connectivityReceiver);
            }
            this.connectivityReceiver = null;
        }
    }
    
    public void setAdView(View paramView)
    {
        this.adContainer.removeAllViews();
        
        paramView.setId(1);
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
        this.adContainer.addView(paramView, localLayoutParams);
        
        try {
            InputStream localInputStream = getResources().getAssets().open("icon_close_evvatec.png");
            Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream);
            localInputStream.close();
            ImageView localImageView = new ImageView(getContext());
            localImageView.setImageBitmap(localBitmap);
            localImageView.setId(2);
            RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams((int)(30.0F * DeviceInfo.getDensity((Activity)getContext())), (int)(30.0F * DeviceInfo.getDensity((Activity)getContext())));
            localLayoutParams2.addRule(11, -1);
            localLayoutParams2.addRule(10, -1);
            localImageView.setOnClickListener(new SplashCloseClickListener(this));//关闭事件
            this.adContainer.addView(localImageView, localLayoutParams2);
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        super.setVisibility(View.VISIBLE);
        scheduleAutoClose();
    }
    
    private void scheduleAutoClose()
    {
        removeCallbacks(this.closeRunnable);//定时关闭广告
        postDelayed(this.closeRunnable, this.autoCloseSeconds * 1000);
    }
    
     final void closeAd()
    {
        this.activity.getWindow().clearFlags(1024);
        this.adContainer.setVisibility(8);
        if (this.adCloseListener != null) {
            this.adCloseListener.onAdClosed();
        }
    }
    
    public void setAutoCloseTime(int paramInt)
    {
        this.autoCloseSeconds = paramInt;
    }
    
    public void setAdCloseListenHandler(AdCloseListenHandler paramAdCloseListenHandler)
    {
        this.adCloseListener = paramAdCloseListenHandler;
    }
    
    public int getAdWidth()
    {
        return this.adWidth;
    }
    
    public int getAdHeight()
    {
        return this.adHeight;
    }
    
    public void onWindowFocusChanged(boolean paramBoolean)
    {
        super.onWindowFocusChanged(paramBoolean);
    }
    
    public void setAdReqListener(AdRequestListenHandler paramAdRequestListenHandler)
    {
        this.adRequestListener = paramAdRequestListenHandler;
    }
    
    public void setAdClickListenHandler(AdClickListenHandler paramAdClickListenHandler)
    {
        this.webAdView.setClickListener(paramAdClickListenHandler);
    }
    
    public boolean getIsUploadLonLat()
    {
        return this.uploadLonLat;
    }
    
    public void setIsUploadLonLat(boolean paramBoolean)
    {
        this.uploadLonLat = paramBoolean;
    }
    
}
