package cn.evvatec.ns.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.evvatec.ns.android.util.share.SdkManager;
import cn.evvatec.ns.android.util.share.WeiboSharer;
import cn.evvatec.ns.android.util.share.WeixinSharer;

/** Jobs 7 and 8, and the page path of job 5: the in-app browser reached from an ad click, and sharing. */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobTest {

    static final String PAGE = "https://ads.example/landing?appid=browser";
    static final String NEXT = "https://ads.example/more";

    ActivityController<CustomWebView> controller;
    CustomWebView browser;

    @Before
    public void openFromAnAdClick() throws Exception {
        // Storage is mounted so share snapshots can be written, and both share keys are reset
        // because the sharing test sets them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SdkManager.setWeixinAppId("");
        SdkManager.setWeiboAppKey("");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MraidAdView mraid = new MraidAdView(320, 50);
        WebView ad = (WebView) mraid.createView(host, new JSONObject().put("status", "100"));
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "mraid://open?url=" + URLEncoder.encode(PAGE, "UTF-8"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomWebView.class.getName(), opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(CustomWebView.class, opened).setup();
        browser = controller.get();
        // Idles the main looper so work posted while the activity was set up has run before tests
        // read the web view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAdsPageLoadsInTheBrowserWithTheSpinnerAndLinksStayInIt() {
        assertEquals(PAGE, shadowOf(browser.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(browser.webView).getWebViewClient();
        // Page start shows a ProgressDialog, and page finish dismisses it.
        client.onPageStarted(browser.webView, PAGE, null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        assertTrue(spinner.isShowing());
        client.onPageFinished(browser.webView, PAGE);
        assertFalse(spinner.isShowing());

        // Links are consumed (true) and load in the same web view, so navigation stays in the
        // browser.
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, NEXT));
        assertEquals(NEXT, browser.webView.getUrl());
    }

    View button(int index) {
        // Buttons are the odd children of the layout with id 1: index 0 is child 1 and index 4 is
        // child 9.
        LinearLayout toolbar = (LinearLayout) browser.findViewById(1);
        return toolbar.getChildAt(2 * index + 1);
    }

    @Test
    public void toolbarAndBackKeyGoThroughTheHistoryAndCloseFinishes() {
        // Index 3 is the share button, used by shareDialog().
        View back = button(0), next = button(1), reload = button(2), close = button(4);
        // With an empty history, back makes no goBack call.
        back.performClick();
        assertEquals(0, shadowOf(browser.webView).getGoBackInvocations());
        // The device's part: the web view's engine records the pages it has shown.
        shadowOf(browser.webView).pushEntryToHistory(PAGE);
        shadowOf(browser.webView).pushEntryToHistory(NEXT);

        // Back and forward move between the two pushed entries; the back key below adds the second
        // goBack.
        back.performClick();
        assertEquals(PAGE, browser.webView.getUrl());
        next.performClick();
        assertEquals(NEXT, browser.webView.getUrl());
        reload.performClick();
        assertEquals(1, shadowOf(browser.webView).getReloadInvocations());

        pressBack();
        assertEquals(PAGE, browser.webView.getUrl());
        assertEquals(2, shadowOf(browser.webView).getGoBackInvocations());
        // At the first entry, the back key no longer calls goBack, so the count stays at 2.
        pressBack();
        assertEquals(2, shadowOf(browser.webView).getGoBackInvocations());

        close.performClick();
        assertTrue(browser.isFinishing());
    }

    /** The back key as View.dispatchKeyEvent hands it to the key listener (Robolectric's web view does not). */
    void pressBack() {
        // Pulls the key listener the browser set on its web view out of View's private fields and
        // calls it directly with a down event, then an up event.
        Object listenerInfo = ReflectionHelpers.getField(browser.webView, "mListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(listenerInfo, "mOnKeyListener");
        keys.onKey(browser.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(browser.webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    ViewGroup shareDialog() {
        // The share button opens a dialog whose layout has five children; pick() clicks rows 1 to
        // 4.
        button(3).performClick();
        assertTrue(browser.shareDialog.isShowing());
        assertEquals(5, browser.shareDialogLayout.getChildCount());
        return browser.shareDialogLayout;
    }

    Intent pick(int row) {
        // Robolectric's web view provider drops setFrame; give the web view the size a device lays out.
        ReflectionHelpers.setField(browser.webView, "mRight", 320);
        ReflectionHelpers.setField(browser.webView, "mBottom", 400);
        // The click must close the dialog; the Intent the row started is returned, or null if
        // none.
        shareDialog().getChildAt(row).performClick();
        assertFalse(browser.shareDialog.isShowing());
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void smsAndTheSharersWithKeysGetTheLinkTextAndSnapshotAndDestroyClearsTheCache() {
        // Row 1 is SMS: an empty smsto: address, with a body made of the share prefix followed by
        // the page URL.
        Intent sms = pick(1);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("示例广告分享：" + PAGE, sms.getStringExtra("sms_body"));

        SdkManager.setWeixinAppId("wx-app");
        SdkManager.initWeixin();
        SdkManager.setWeiboAppKey("weibo-key");
        SdkManager.initWeibo();
        // Rows 2 and 4 both go through WeixinSharer and differ only in scene, 0 or 1; each Intent
        // carries the URL, the title and a snapshot image.
        for (int scene = 0; scene <= 1; scene++) {
            Intent weixin = pick(scene == 0 ? 2 : 4);
            assertEquals(WeixinSharer.PACKAGE, weixin.getPackage());
            assertEquals("wx-app", weixin.getStringExtra(WeixinSharer.EXTRA_APP_ID));
            assertEquals(PAGE, weixin.getStringExtra(WeixinSharer.EXTRA_URL));
            assertEquals("示例广告分享：" + PAGE, weixin.getStringExtra(Intent.EXTRA_TITLE));
            assertEquals(scene, weixin.getIntExtra(WeixinSharer.EXTRA_SCENE, -1));
            assertNotNull(weixin.getParcelableExtra(WeixinSharer.EXTRA_IMAGE));
        }
        Intent weibo = pick(3);
        assertEquals(WeiboSharer.PACKAGE, weibo.getPackage());
        assertEquals("weibo-key", weibo.getStringExtra(WeiboSharer.EXTRA_APP_KEY));
        assertEquals(PAGE, weibo.getStringExtra(WeiboSharer.EXTRA_URL));
        assertEquals("示例广告分享：" + PAGE, weibo.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(weibo.getParcelableExtra(WeiboSharer.EXTRA_IMAGE) instanceof Bitmap);

        // The three image shares leave three cached snapshots, and destroying the activity empties
        // the folder.
        File cache = new File(Environment.getExternalStorageDirectory(), "AdExampleDownload/cache");
        assertEquals(3, cache.listFiles().length);
        controller.pause().stop().destroy();
        assertEquals(0, cache.listFiles().length);
    }

    @Test
    public void withoutKeysTheInstalledAppsAreUsedElseAToastSaysTheyAreMissing() {
        // Without keys and without the apps installed, each choice only shows its toast and starts
        // nothing.
        pick(2);
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());
        pick(3);
        assertEquals("未安装新浪微博客户端", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());

        // Registering the two package names lets the keyless path target the apps' own share
        // activities.
        for (String app : new String[] {"com.tencent.mm", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(browser.getPackageManager()).installPackage(info);
        }
        Intent chat = pick(2);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", chat.getComponent().getClassName());
        assertEquals("示例广告分享：" + PAGE, chat.getStringExtra(Intent.EXTRA_TEXT));
        Intent timeline = pick(4);
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals("示例广告分享：" + PAGE, timeline.getStringExtra("Kdescription"));
        assertTrue(timeline.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("file://"));
        Intent weibo = pick(3);
        assertEquals("com.sina.weibo.EditActivity", weibo.getComponent().getClassName());
        assertEquals("示例广告分享：" + PAGE, weibo.getStringExtra(Intent.EXTRA_TEXT));
    }
}
