/*
 * RelativeLayout that shows a banner ad inside a container pinned to its top centre, sized from a
 * preset or a "WxH" string and scaled down to the screen width. Requests go through a
 * BannerAdRequest that is given this view, and setAdView installs each new ad, animating the old
 * one out when transitionEnabled is set. While the window has focus and timingSwitchAd is on, a
 * refresh task is posted refreshTime seconds ahead; focus loss, resumeAdVisible(false) or a new ad
 * with timing off cancels it. The connectivity receiver is registered during construction and must
 * be released through cancelRegister before the Activity is destroyed.
 */
package cn.evvatec.ns.android.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.view.View;
import android.widget.RelativeLayout;

import cn.evvatec.ns.android.request.BannerAdRequest;
import cn.evvatec.ns.android.request.ConfigFetcher;
import cn.evvatec.ns.android.util.AdAnimator;
import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.android.util.DeviceInfo;
import cn.evvatec.ns.android.util.LogUtils;

/**
 * BannerAdview
 *
 */
public class BannerAdView extends RelativeLayout {

    /**
     * Preset sizes as "WxH" strings; the constructor also accepts any other "WxH" string, such as
     * "300x60".
     */
    public static final String INLINE_SIZE_1280X200 = "1280x200";
    public static final String INLINE_SIZE_640X100 = "640x100";
    public static final String INLINE_SIZE_320X50 = "320x50";
    public static final String INLINE_SIZE_480X75 = "480x75";
    public static final String INLINE_SIZE_360X56 = "360x56";
    public static final String INLINE_SIZE_240x38 = "240x38";
    /**
     * Animation codes compared in setAdView; setAnimationType turns any other value into
     * NO_ANIMATION.
     */
    public static final int FADE_ANIMATION = 0;
    public static final int SLIDE_ANIMATION = 1;
    public static final int NO_ANIMATION = 2;
    /**
     * Ad width and height in pixels after fitting to the screen; every ad view added to the
     * container uses them.
     */
    private int adWidth;
    //----动画相关-----
    private int animationType = NO_ANIMATION;
    private AdAnimator animationHelper = new AdAnimator();
    /**
     * Both are milliseconds, passed to every fade and slide call; neither has a setter here.
     */
    private long animationDuration = 2 * 1000l,//动画时长 ms
            animationDelay = 0l;
    private int adHeight;
    //----------
    private RelativeLayout adContainer;
    // 刷新间隔（秒）
    private int refreshTime = 15;

    /**
     * Created with the view; registered at once outside debug mode and 1 s later in it.
     */
    private BroadcastReceiver connectivityReceiver = new BannerConnectivityReceiver(this);
    /**
     * Set once registerConnectivityReceiver has run, so cancelRegister unregisters only then.
     */
    private boolean receiverRegistered;

    /**
     * Created in the constructor and given a ConfigFetcher only in debug mode; every ad request
     * goes through it.
     */
    BannerAdRequest adLoader;
    /**
     * Passed to each request; null until setAdReqListener is called.
     */
    AdRequestListenHandler adReqListener = null;
    //----------

    boolean transitionEnabled = true;
    private boolean uploadLonLat = false;
    //----------

    private boolean timingSwitchAd = true;
    /**
     * Built with the final ad size and handed to adLoader; setAdClickListenHandler stores the
     * click handler on it.
     */
    private MraidAdView clickListenerHolder;
    //----------

    public static final String DEBUG_IN_EMULATOR = "emulator";
    /**
     * Provider strings a caller may pass to the constructor, which hands provider to
     * BannerAdRequest.
     */
    public static final String DEBUG_IN_MOBILEPHONE = "mobilephone";

    /**
     * The context must be an Activity, because the screen width is read through a cast; an
     * inlineSize that is not a preset must be "WxH" with integer parts.
     */
    public BannerAdView(Context context, String appId, String appName, String appkey, String secret, String category, String inlineSize, String provider) {
        super(context);
        // Stays hidden until setAdView shows the first ad.
        setVisibility(View.GONE);
        // 广告容器
        adContainer = new RelativeLayout(getContext());
        adContainer.setPadding(0, 0, 0, 0);

        if (inlineSize.equals(INLINE_SIZE_320X50)) {
            adWidth = 320;
            adHeight = 50;
        } else if (inlineSize.equals(INLINE_SIZE_640X100)) {
            adWidth = 640;
            adHeight = 100;
        } else if (inlineSize.equals(INLINE_SIZE_1280X200)) {
            adWidth = 1280;
            adHeight = 200;
        } else if (inlineSize.equals(INLINE_SIZE_480X75)) {
            adWidth = 480;
            adHeight = 75;
        } else if (inlineSize.equals(INLINE_SIZE_360X56)) {
            adWidth = 360;
            adHeight = 56;
        } else if (inlineSize.equals(INLINE_SIZE_240x38)) {
            adWidth = 240;
            adHeight = 38;
        } else {
            // Split on lowercase "x": "300x60" gives 300 by 60; "300X60" or a string with no
            // height throws.
            String[] splits = inlineSize.split("x");
            adWidth = Integer.parseInt(splits[0]);
            adHeight = Integer.parseInt(splits[1]);
        }
        float screenWidth = DeviceInfo.getScreenWidth((Activity) getContext());
        // Only ads wider than the screen shrink, keeping their aspect ratio: 640x100 on a screen
        // width of 360 gives scale 0.5625, so 360x56.
        if (adWidth > screenWidth) {
            float scale = screenWidth / adWidth;
            adWidth = (int) (adWidth * scale);
            adHeight = (int) (adHeight * scale);
        }

        // Created after scaling so that it gets the final size.
        clickListenerHolder = new MraidAdView(adWidth, adHeight);

        RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // The container sits at the top, centred horizontally, at the ad size.
        adlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        adlp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(adContainer, adlp);

        // Debug mode loads config and registers the connectivity receiver after 1 s; otherwise
        // the receiver is registered at once.
        if (ConfigUrls.isDebugMode()) {

            ConfigFetcher configFetcher = new ConfigFetcher(context);
            adLoader = new BannerAdRequest(BannerAdView.this, configFetcher, appId, appName, appkey, secret, category, provider, clickListenerHolder);

            postDelayed(new BannerRegisterTask(BannerAdView.this), 1000);
        } else {
            // Outside debug mode no ConfigFetcher is created, and the request gets null in its
            // place.
            adLoader = new BannerAdRequest(BannerAdView.this, null, appId, appName, appkey, secret, category, provider, clickListenerHolder);
            registerConnectivityReceiver();
        }
    }

    /**
     * 注册网络变化监听receiver
     */
    final void registerConnectivityReceiver() {
        // Uses the view's own context, the same one cancelRegister unregisters from;
        // receiverRegistered is set only after registerReceiver has returned.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(connectivityReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * 在Activity的onDestroy()方法中调用 <br>
     * 如：<br>
     * videoAdView.cancelRegister();
     * super.onDestroy();
     */
    public void cancelRegister() {
        // Nulled so a second call does nothing, and a debug-mode registration still pending
        // registers no receiver.
        if (connectivityReceiver != null) {
            if (receiverRegistered)
                getContext().unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    /**
     * 设置广告控件<br>
     * 广告请求成功返回时调用<br>
     *
     * @param adView 广告View
     */
    public void setAdView(View adView) {
        // Child 0 is always the current ad, because each call adds the new ad first.
        View prevView = adContainer.getChildAt(0);
        adContainer.removeAllViews();
        // The new ad becomes child 0, which the next call reads as the previous ad.
        adContainer.addView(adView, adWidth, adHeight);

        // With transitionEnabled false the old ad is simply dropped with no transition.
        if (transitionEnabled && prevView != null) {
            // Re-adding the old ad after the new one draws it on top while it animates out; it
            // stays as child 1 until the next call clears the container.
            adContainer.addView(prevView, adWidth, adHeight);
            // 老控件消失出现动画
            switch (animationType) {
                case FADE_ANIMATION:
                    animationHelper.fadeOut(prevView, animationDuration, animationDelay);
                    animationHelper.fadeIn(adView, animationDuration, animationDelay);
                    break;
                case SLIDE_ANIMATION:
                    animationHelper.slideOut(prevView, animationDuration, animationDelay);
                    animationHelper.slideIn(adView, animationDuration, animationDelay);
                    break;
                case NO_ANIMATION:
                    animationHelper.hide(prevView);
                    animationHelper.show(adView);
                    break;
                // Any other value acts like NO_ANIMATION, though setAnimationType already keeps
                // the type within 0 to 2.
                default:
                    animationHelper.hide(prevView);
                    animationHelper.show(adView);
                    break;
            }
        }
        // Both the container and this view are made visible, which undoes resumeAdVisible(false)
        // and the constructor's GONE.
        adContainer.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // Each new ad restarts the full countdown, so ads change refreshTime seconds after the
        // last one was shown.
        if (timingSwitchAd) {
            scheduleRefresh();
        } else {
            cancelRefresh();
        }
    }

    /**
     * 关闭广告 <br>
     * 广告整体挂载的方法<br>
     *
     * @param resumeAdView true为在activity的onResume中使用，表示activity重新激活<br>
     *                     false为在activity的onPause中使用,表示activity暂时停用，此时不用请求广告
     */
    public void resumeAdVisible(boolean resumeAdView) {
        // Resuming does not show the container itself; only setAdView makes it visible again.
        if (resumeAdView) {
            requestAdWithoutTransition();
        } else {
            adContainer.setVisibility(View.GONE);
            // Pausing hides only the container, not this view, and stops the refresh timer.
            cancelRefresh();
        }
    }

    /**
     * 获取banner广告宽
     *
     * @return 广告宽
     */
    public int getAdWidth() {
        return adWidth;
    }

    /**
     * 获取banner广告高
     *
     * @return 广告高
     */
    public int getAdHeight() {
        return adHeight;
    }

    //请求广告，下次切换不播放动画
    private void requestAdWithoutTransition() {
        // transitionEnabled is cleared only after request returns, so a setAdView that comes after
        // that point replaces the old ad without animation.
        adLoader.request("identifying_debugRequestAd", adReqListener);
        transitionEnabled = false;
    }

    //日志开启时请求广告，切换时播放动画
    public void changeAD() {
        // The request depends on LogUtils.enabled, but transitionEnabled is set to true either way.
        if (LogUtils.enabled)
            adLoader.request("identifying_debugRequestAd", adReqListener);
        transitionEnabled = true;
    }

    /**
     * 窗口焦点监听器
     *
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Refresh runs only while the window has focus; regaining focus restarts the full
        // countdown instead of resuming the old one.
        if (hasWindowFocus) {
            if (timingSwitchAd) {
                scheduleRefresh();
            } else {
                cancelRefresh();
            }
        } else {
            cancelRefresh();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    /**
     * 定时更换广告调用
     */
    private void scheduleRefresh() {
        // Removing first keeps at most one refresh pending, so repeated calls push the next
        // refresh back instead of stacking them.
        removeCallbacks(refreshTask);
        // Seconds to milliseconds: the default 15 gives 15000.
        postDelayed(refreshTask, refreshTime * 1000);
    }

    /**
     * 对应定时更换广告调用
     */
    final void cancelRefresh() {
        //广告不能更换的方法中调用，如不可见状态，等就不换广告
        removeCallbacks(refreshTask);
    }

    /**
     * 广告定时刷新任务
     */
    Runnable refreshTask = new BannerRequestTask(this);

    // ================================================================================================================

    /**
     * 设置banner广告轮询时间，默认15秒，时间范围：15~60秒
     *
     * @param refreshTime 广告轮询时间(秒单位)
     */
    public void setRefreshTime(int refreshTime) {
        // Out-of-range values reset to 15 instead of clamping: 10 and 90 both give 15, and 30
        // stays 30. The value takes effect at the next scheduleRefresh.
        if (refreshTime < 15 || refreshTime > 60) {
            this.refreshTime = 15;
        } else {
            this.refreshTime = refreshTime;
        }
    }

    /**
     * 设置广告切换时动画效果类型，{@link #FADE_ANIMATION} {@link #SLIDE_ANIMATION} {@link #NO_ANIMATION}<br>
     * 默认为一闪而过NO_ANIMATION<br>
     *
     * @param aType 要设置的动画效果类型
     */
    public void setAnimationType(int aType) {
        // Codes such as -1 or 3 fall back to NO_ANIMATION.
        if (aType < FADE_ANIMATION || aType > NO_ANIMATION) {
            animationType = NO_ANIMATION;
        } else {
            animationType = aType;
        }

    }


    /**
     * 设置广告请求返回的监听事件<br>
     * 默认不对广告请求事件进行监听处理<br>
     *
     * @param arlHandler 广告请求返回结果监听接口
     */
    public void setAdReqListener(AdRequestListenHandler arlHandler) {
        // Read at each request call, so a change applies from the next request; null sends
        // requests without a listener.
        this.adReqListener = arlHandler;
    }

    /**
     * 设置广告点击监听事件<br>
     * 默认不对广告的点击事件进行监听处理<br>
     *
     */
    public void setAdClickListenHandler(AdClickListenHandler adClickListener) {
        // Stored on clickListenerHolder, the object adLoader received, not on this view.
        clickListenerHolder.setClickListener(adClickListener);
    }

    public boolean getIsUploadLonLat() {
        return uploadLonLat;
    }

    public void setIsUploadLonLat(boolean isUploadLonlat) {
        this.uploadLonLat = isUploadLonlat;
    }

    public boolean getIsTimingSwitchAd() {
        return timingSwitchAd;
    }

    /**
     * Read by setAdView and onWindowFocusChanged; turning it off does not cancel a refresh that is
     * already posted until one of those runs.
     */
    public void setIsTimingSwitchAd(boolean timingSwitchAd) {
        this.timingSwitchAd = timingSwitchAd;
    }
}
