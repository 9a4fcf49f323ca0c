/*
 * RelativeLayout that shows an interstitial ad centred in the screen, sized from a preset or a
 * "WxH" string and shrunk in steps of 0.75 until it fits, with a close icon from the app's assets
 * in its top-right corner. Requests go through an InterstitialAdRequest that is given this view,
 * and setAdView installs each new ad with its close icon, animating the previous pair out when
 * transitionEnabled is set. A refresh task is posted refreshTime seconds ahead while the window
 * has focus, visible is true and timingSwitchAd is on. The connectivity receiver is registered
 * during construction and must be released through cancelRegister.
 */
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
import cn.evvatec.ns.android.request.InterstitialAdRequest;
import cn.evvatec.ns.android.util.AdAnimator;
import cn.evvatec.ns.android.util.ConfigUrls;
import cn.evvatec.ns.android.util.DeviceInfo;
import cn.evvatec.ns.android.util.LogUtils;

/**
 * 插屏广告
 *
 */
public class InterstitialAdView extends RelativeLayout {


    /**
     * Animation codes compared in setAdView; setAnimationType maps values outside 0 to 2 to
     * NO_ANIMATION.
     */
    public static final int FADE_ANIMATION = 0;
    public static final int SLIDE_ANIMATION = 1;
    public static final int NO_ANIMATION = 2;
    /**
     * Pixel size after the shrink loop; the container and every ad view use it.
     */
    private int adWidth;
    private int adHeight;
    //----动画相关-----
    private int animationType = NO_ANIMATION;
    private AdAnimator animationHelper = new AdAnimator();
    /**
     * Milliseconds, passed to every fade and slide call for the ad and the close icon alike.
     */
    private long animationDuration = 2 * 1000l,//动画时长 ms
            animationDelay = 0l;
    //----------
    //======
    public static final String INLINE_SIZE_300X250 = "300x250";
    /**
     * Presets; the constructor parses any other "WxH" string.
     */
    public static final String INLINE_SIZE_600X500 = "600x500";
    //----------
    private RelativeLayout adContainer;
    // 刷新间隔（秒）
    private int refreshTime = 15;

    /**
     * Created with the view; registered at once outside debug mode and 1 s later in it.
     */
    private BroadcastReceiver connectivityReceiver = new InterstitialConnectivityReceiver(this);
    /**
     * Set once registerConnectivityReceiver has run, so cancelRegister unregisters only then.
     */
    private boolean receiverRegistered;

    /**
     * Given a ConfigFetcher only in debug mode; every ad request goes through it.
     */
    InterstitialAdRequest adLoader;
    AdRequestListenHandler adReqListener = null;
    /**
     * Null until setAdCloseListener stores a handler.
     */
    AdCloseListenHandler adCloseListener = null;
    //----------

    boolean visible = true;
    /**
     * Cleared by requestAdWithoutTransition and set by changeAD; setAdView reads it to decide
     * whether to animate.
     */
    boolean transitionEnabled = true;
    private boolean uploadLonLat = false;
    //----------

    private boolean timingSwitchAd = true;
    /**
     * Built with the final size and handed to adLoader; it holds the click handler set through
     * setAdClickListenHandler.
     */
    private MraidAdView clickListenerHolder;

    public static final String DEBUG_IN_EMULATOR = "emulator";
    /**
     * Provider strings a caller may pass to the constructor, which hands provider to
     * InterstitialAdRequest.
     */
    public static final String DEBUG_IN_MOBILEPHONE = "mobilephone";

    /**
     * The context must be an Activity, because the screen size, the status and title bar heights
     * and the density are all read through casts; an inlineSize that is not a preset must be "WxH"
     * with integer parts.
     */
    public InterstitialAdView(Context context, String appId, String appName, String appkey, String secret, String category, String inlineSize, String provider) {
        super(context);
        setVisibility(View.GONE);
        // 广告容器
        adContainer = new RelativeLayout(getContext());
        adContainer.setPadding(0, 0, 0, 0);
        if (inlineSize.equals(INLINE_SIZE_300X250)) {
            adWidth = 300;
            adHeight = 250;
        } else if (inlineSize.equals(INLINE_SIZE_600X500)) {
            adWidth = 600;
            adHeight = 500;
        } else {
            // Split on lowercase "x": "320x480" gives 320 by 480, while "320X480" or a string with
            // no height throws.
            String[] splits = inlineSize.split("x");
            adWidth = Integer.parseInt(splits[0]);
            adHeight = Integer.parseInt(splits[1]);
        }

        float screenWidth = DeviceInfo.getScreenWidth((Activity) getContext());
        // The usable height leaves out the status and title bars.
        float screenHeight = DeviceInfo.getScreenHeight((Activity) getContext()) - DeviceInfo.getStatusBarHeight((Activity) getContext()) - DeviceInfo.getTitleBarHeight((Activity) getContext());

        // Each pass multiplies both sides by 0.75 and truncates, until the ad is strictly smaller
        // than both the width and the usable height: 600x500 with width 480 and height 700 becomes
        // 450x375. An ad exactly as wide as the screen still shrinks.
        while (adWidth >= screenWidth || adHeight >= screenHeight) {
            adWidth = (int) (adWidth * 0.75);
            adHeight = (int) (adHeight * 0.75);
        }

        clickListenerHolder = new MraidAdView(adWidth, adHeight);

        RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(adWidth, adHeight);
        // The container is centred both ways in this layout.
        adlp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        adlp.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
        addView(adContainer, adlp);

        // Debug mode loads config and registers the connectivity receiver after 1 s; otherwise
        // the receiver is registered at once.
        if (ConfigUrls.isDebugMode()) {
            ConfigFetcher configFetcher = new ConfigFetcher(context);
            adLoader = new InterstitialAdRequest(this, configFetcher, appId, appName, appkey, secret, category, provider, clickListenerHolder);
            postDelayed(new InterstitialRegisterTask(this), 1000);
        } else {
            // Outside debug mode no ConfigFetcher is created, and the request gets null in its
            // place.
            adLoader = new InterstitialAdRequest(this, null, appId, appName, appkey, secret, category, provider, clickListenerHolder);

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
        // Child 0 is the current ad and child 1 its close icon, the order this method adds them
        // in; getChildAt gives null for a missing one, as on the first call.
        View prevView = adContainer.getChildAt(0);
        View prevCloseView = adContainer.getChildAt(1);
        adContainer.removeAllViews();

        adView.setId(1);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        adContainer.addView(adView, rparams);
        try {
            // The icon is loaded from the app's assets on every call; if opening it fails, the
            // trace is printed and the ad is shown with no close icon and no transition.
            InputStream in = getResources().getAssets().open("icon_close_evvatec.png");
            Bitmap closeIcon = BitmapFactory.decodeStream(in);
            in.close();
            ImageView closeIconView = new ImageView(getContext());
            closeIconView.setImageBitmap(closeIcon);
            closeIconView.setId(2);
            // Sized at 30 times the density in pixels: with density 2.0 the icon is 60x60.
            RelativeLayout.LayoutParams closeIconParams = new RelativeLayout.LayoutParams((int) (30 * DeviceInfo.getDensity((Activity) getContext()))
                    , (int) (30 * DeviceInfo.getDensity((Activity) getContext())));
            // Pinned to the top right corner.
            closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            // Clicks on the icon go to InterstitialCloseClickListener, which is given this view.
            closeIconView.setOnClickListener(new InterstitialCloseClickListener(this));
            adContainer.addView(closeIconView, closeIconParams);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Animation needs the old ad, the old close icon and the new close icon; if any of them is
        // missing, as on the first ad, the old views are simply dropped.
        if (transitionEnabled) {
            View adcloseView = adContainer.getChildAt(1);
            if (prevView != null && prevCloseView != null && adcloseView != null) {
                // The old ad and its icon are re-added after the new pair, so they are drawn on
                // top while animating out, and they stay as children 2 and 3 until the next call
                // clears the container.
                adContainer.addView(prevView, adWidth, adHeight);
                // Added without new params, so it keeps the top-right LayoutParams it had when
                // first added.
                adContainer.addView(prevCloseView);
                // 老控件消失出现动画
                switch (animationType) {
                    case FADE_ANIMATION:
                        animationHelper.fadeOut(prevView, animationDuration, animationDelay);

                        animationHelper.fadeOut(prevCloseView, animationDuration, animationDelay);


                        animationHelper.fadeIn(adView, animationDuration, animationDelay);
                        animationHelper.fadeIn(adcloseView, animationDuration, animationDelay);

                        break;
                    case SLIDE_ANIMATION:
                        animationHelper.slideOut(prevView, animationDuration, animationDelay);

                        animationHelper.slideOut(prevCloseView, animationDuration, animationDelay);

                        animationHelper.slideIn(adView, animationDuration, animationDelay);

                        animationHelper.slideIn(adcloseView, animationDuration, animationDelay);
                        break;
                    case NO_ANIMATION:
                        animationHelper.hide(prevView);

                        animationHelper.hide(prevCloseView);

                        animationHelper.show(adView);

                        animationHelper.show(adcloseView);

                        break;
                    // Any other type behaves like NO_ANIMATION.
                    default:

                        animationHelper.hide(prevView);

                        animationHelper.hide(prevCloseView);

                        animationHelper.show(adView);

                        animationHelper.show(adcloseView);
                        break;
                }

            }
        }
        // Both the container and this view are made visible, which undoes resumeAdVisible(false)
        // and the constructor's GONE.
        adContainer.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);

        // Each new ad restarts the full refresh countdown.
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
     *                     false为在activity的onPause中使用,表示activity暂时停用 ，在退出全屏广告的关闭事件中调用
     */
    public void resumeAdVisible(boolean resumeAdView) {
        if (resumeAdView) {
            // visible gates onWindowFocusChanged, so after resumeAdVisible(false), regaining focus
            // does not restart refresh until this branch runs.
            visible = true;
            requestAdWithoutTransition();
        } else {
            visible = false;
            // Hides only the container; this view itself stays VISIBLE if an ad was shown.
            adContainer.setVisibility(View.GONE);
            cancelRefresh();
        }

    }

    /**
     * 获取插屏广告宽
     *
     * @return 广告宽
     */
    public int getAdWidth() {
        return adWidth;
    }

    /**
     * 获取插屏广告高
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
        // Refresh is scheduled only if the window has focus and visible is true; otherwise any
        // pending refresh is dropped.
        if (hasWindowFocus && visible) {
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
        // Removing first keeps at most one refresh pending, and each call restarts the full delay.
        removeCallbacks(refreshTask);
        // Seconds to milliseconds: 15 gives 15000.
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
    Runnable refreshTask = new InterstitialRequestTask(this);

    // ================================================================================================================

    /**
     * 设置广告轮询时间，默认15秒，时间范围：15~60秒
     *
     * @param refreshTime 广告轮询时间(秒单位)
     */
    public void setRefreshTime(int refreshTime) {
        // 10 and 90 both become 15, and 30 stays 30; the value applies at the next
        // scheduleRefresh.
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
        // Read at each request call; null sends requests without a listener.
        this.adReqListener = arlHandler;
    }

    /**
     * 设置广告关闭监听事件<br>
     * 默认不对事件进行监听处理<br>
     *
     * @param closeHandler 广告关闭监听接口
     */
    public void setAdCloseListener(AdCloseListenHandler closeHandler) {
        this.adCloseListener = closeHandler;
    }

    /**
     * 设置广告点击监听事件<br>
     * 默认不对广告的点击事件进行监听处理<br>
     *
     * @param adClickListener 广告点击结果监听接口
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
     * already posted.
     */
    public void setIsTimingSwitchAd(boolean timingSwitchAd) {
        this.timingSwitchAd = timingSwitchAd;
    }
}
