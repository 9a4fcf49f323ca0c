/*
 * Checks BannerAdView's fade transition with two locally made views and no server or network. The
 * newer view goes to index 0 above the old one, and both get an AlphaAnimation. Once three seconds
 * of looper time have passed, the old view is hidden and the new one stays visible.
 */
package cn.evvatec.ns.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

    @Test
    public void fadeTransitionHidesTheOldAdWhenItEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity, "app-1", "示例", "key", "secret", "12",
                BannerAdView.INLINE_SIZE_640X100, BannerAdView.DEBUG_IN_MOBILEPHONE);
        activity.setContentView(banner);
        banner.setAnimationType(BannerAdView.FADE_ANIMATION);

        View first = new View(activity);
        banner.setAdView(first);
        assertEquals(View.VISIBLE, banner.getVisibility());
        View second = new View(activity);
        // The second setAdView starts the swap; the first view remains visible until its fade-out
        // finishes.
        banner.setAdView(second);
        ViewGroup container = (ViewGroup) banner.getChildAt(0);
        assertEquals(second, container.getChildAt(0));
        assertEquals(first, container.getChildAt(1));

        assertTrue(first.getAnimation() instanceof AlphaAnimation);
        assertTrue(second.getAnimation() instanceof AlphaAnimation);
        assertEquals(View.VISIBLE, first.getVisibility());
        // Three seconds of looper time is enough for the fade to end and its completion to hide
        // the old view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
    }
}
