/*
 * Drives both splash activities under Robolectric, advancing the main looper's clock with idleFor
 * so that delayed posts run at chosen times. It then checks which activity each splash started and
 * whether the splash is finishing. Both splash paths must end in MainActivity, and the own splash
 * must swap its image first. Relaunched with the brought-to-front flag, the own splash must finish
 * and start nothing.
 */
package com.gallano.comsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.calrenor.mcfx.R;
import com.gallano.comsdk.act.McSdkSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher's channel splash and the own splash both lead to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensMainActivityAfterItsSplash() {
        Activity splash = Robolectric.buildActivity(McSdkSplashActivity.class).setup().get();
        // The test allows two seconds of looper time for the splash's delayed step; if nothing has
        // been started by then, getNextStartedActivity gives null and the next line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ownSplashShowsBothImagesThenOpensMainActivity() {
        Activity splash = Robolectric.buildActivity(SplashWelcomActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.splashwelcomimageView);
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(R.drawable.splashwelcom, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The launch is due after 1500 + 1500 = 3000 ms of looper time, so at the halfway point
        // the second image shows and no activity has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(R.drawable.splashwelcom_2, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void ownSplashBroughtToFrontJustFinishes() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        Activity splash = Robolectric.buildActivity(SplashWelcomActivity.class, intent).setup().get();
        // This case finishes during setup, before any content view is set, so the image view
        // lookup below finds nothing.
        assertTrue(splash.isFinishing());
        assertNull(splash.findViewById(R.id.splashwelcomimageView));
        // Five seconds is longer than the 3000 ms the normal path needs, so no launch can still be
        // pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
