/*
 * Builds a vertical layout holding one banner, one interstitial and one splash ad view, each
 * created with the same app name, key, secret and "12" argument plus a debug flag. Each view gets
 * listeners that only print to standard output. Request outcomes for all three go through
 * PrintingRequestListener, tagged with the view's name; clicks are heard only on the banner, and
 * close events only on the interstitial and the splash. onDestroy calls cancelRegister on each
 * view before the superclass teardown.
 */
package com.example.adsdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import cn.evvatec.ns.android.view.AdClickListenHandler;
import cn.evvatec.ns.android.view.AdCloseListenHandler;
import cn.evvatec.ns.android.view.AdRequestListenHandler;
import cn.evvatec.ns.android.view.BannerAdView;
import cn.evvatec.ns.android.view.InterstitialAdView;
import cn.evvatec.ns.android.view.SplashAdView;

/** An app's screen with a banner, an interstitial and a splash ad; the listeners print what they hear. */
public class DemoActivity extends Activity {

    /**
     * Package-visible rather than private because ExampleRunner reads these three fields to poll
     * visibility, read ad sizes and reach child views.
     */
    BannerAdView banner;
    InterstitialAdView interstitial;
    SplashAdView splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        banner = new BannerAdView(this, "demo-banner", "广告示例", "demo-key", "demo-secret", "12",
                BannerAdView.INLINE_SIZE_640X100, BannerAdView.DEBUG_IN_MOBILEPHONE);
        banner.setAnimationType(BannerAdView.FADE_ANIMATION);
        banner.setAdReqListener(new PrintingRequestListener("banner"));
        banner.setAdClickListenHandler(new PrintingClickListener("banner"));
        root.addView(banner);

        interstitial = new InterstitialAdView(this, "demo-interstitial", "广告示例", "demo-key",
                "demo-secret", "12", InterstitialAdView.INLINE_SIZE_300X250, InterstitialAdView.DEBUG_IN_MOBILEPHONE);
        interstitial.setAdReqListener(new PrintingRequestListener("interstitial"));
        interstitial.setAdCloseListener(new AdCloseListenHandler() {
            @Override
            public void onAdClosed() {
                System.out.println("interstitial: closed");
            }
        });
        root.addView(interstitial);

        splash = new SplashAdView(this, "demo-splash", "广告示例", "demo-key", "demo-secret", "12",
                SplashAdView.DEBUG_IN_MOBILEPHONE);
        // ExampleRunner advances the main looper by three seconds after the other steps and
        // expects the splash to have closed by then.
        splash.setAutoCloseTime(3);
        splash.setAdReqListener(new PrintingRequestListener("splash"));
        splash.setAdCloseListenHandler(new AdCloseListenHandler() {
            @Override
            public void onAdClosed() {
                System.out.println("splash: closed");
            }
        });
        root.addView(splash);

        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        // Every view's cancelRegister runs before super.onDestroy(), while the activity has not
        // yet finished its own teardown.
        banner.cancelRegister();
        interstitial.cancelRegister();
        splash.cancelRegister();
        super.onDestroy();
    }

    /**
     * One instance per ad view; the name only prefixes the printed lines, so output from the three
     * views can be told apart.
     */
    static class PrintingRequestListener extends AdRequestListenHandler {
        private final String name;

        PrintingRequestListener(String name) {
            this.name = name;
        }

        @Override
        public void onAdReqSuccess(String status, String msg) {
            // status and msg are printed as given; a null argument prints as the text "null"
            // through string concatenation.
            System.out.println(name + ": ad shown, status " + status + " " + msg);
        }

        @Override
        public void onAdReqFail(String status, String msg) {
            System.out.println(name + ": request failed, status " + status + " " + msg);
        }

        @Override
        public void onAdLoadError(String status, String msg) {
            // Unlike the other two callbacks, this one leaves status out of the printed line.
            System.out.println(name + ": load error " + msg);
        }
    }

    static class PrintingClickListener extends AdClickListenHandler {
        private final String name;

        PrintingClickListener(String name) {
            this.name = name;
        }

        @Override
        public void onAdClick() {
            System.out.println(name + ": ad clicked");
        }
    }
}
