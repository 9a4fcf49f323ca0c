package com.example.adsdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.evvatec.ns.stub.AdServerStub;

/**
 * Runs DemoActivity against the ad server stand-in and prints each outcome:
 * mvn -q test -Dtest=ExampleRunner
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        try (AdServerStub server = AdServerStub.start()) {
            // Set before buildActivity so the value is already in place when onCreate creates the
            // ad views.
            System.setProperty("evvatec.server", server.baseUrl());
            System.out.println("ad server stand-in at " + server.baseUrl());
            ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
            DemoActivity activity = controller.get();

            Device.networkUp(activity);
            // A false result after ten seconds is ignored; the size line is printed either way.
            Device.waitFor(() -> activity.banner.getVisibility() == View.VISIBLE
                    && activity.interstitial.getVisibility() == View.VISIBLE
                    && activity.splash.getVisibility() == View.VISIBLE);
            System.out.println("banner " + activity.banner.getAdWidth() + "x" + activity.banner.getAdHeight()
                    + ", interstitial " + activity.interstitial.getAdWidth() + "x" + activity.interstitial.getAdHeight()
                    + ", splash " + activity.splash.getAdWidth() + "x" + activity.splash.getAdHeight());

            System.out.println("tapping the interstitial's close icon");
            ViewGroup interstitialAd = (ViewGroup) activity.interstitial.getChildAt(0);
            // The view with id 2 inside the interstitial's first child is the one the printed step
            // calls the close icon; idling afterwards runs whatever the click posted.
            interstitialAd.findViewById(2).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println("waiting for the splash to close itself");
            // Moves the main looper's clock forward by three seconds, matching setAutoCloseTime(3)
            // in DemoActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("full screen after splash: "
                    + ((activity.getWindow().getAttributes().flags & 1024) != 0));

            // The banner's WebView is taken as the first child of the banner's first child.
            WebView bannerAd = (WebView) ((ViewGroup) activity.banner.getChildAt(0)).getChildAt(0);
            for (String link : new String[] {server.baseUrl() + "/landing?appid=demo-banner",
                    server.baseUrl() + "/download/demo-banner.apk"}) {
                System.out.println("following ad link " + link);
                shadowOf(bannerAd).getWebViewClient().shouldOverrideUrlLoading(bannerAd,
                        "mraid://open?url=" + URLEncoder.encode(link, "UTF-8"));
                shadowOf(Looper.getMainLooper()).idle();
                // Each of these calls removes one recorded intent from Robolectric's queue, so
                // each pass of the loop sees only what its own link started.
                Intent opened = shadowOf(activity).getNextStartedActivity();
                Intent service = shadowOf(activity).getNextStartedService();
                System.out.println("  opened: " + (opened == null ? "nothing"
                        : opened.getComponent().getShortClassName() + " url=" + opened.getStringExtra("url"))
                        + (service == null ? "" : ", service: " + service.getComponent().getClassName()
                        + " url=" + service.getStringExtra("url")));
            }
            // Destroying the controller runs DemoActivity.onDestroy before the try block closes
            // the server.
            controller.destroy();
        }
    }
}
