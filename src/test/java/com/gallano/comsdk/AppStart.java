/*
 * Runs the real launch sequence and prints each step rather than asserting anything. It looks up
 * the launcher activity in the package manager, builds it, and advances the main looper five
 * seconds so the splash can hand off. It then builds whatever activity the splash started, using
 * the same intent. Finally it waits for the agreement dialog and prints its title, message,
 * buttons and the Unity messages sent so far.
 */
package com.gallano.comsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as a user does, on a fresh install, with Robolectric as the Android host:
 * mvn -B -ntp test -Dtest=AppStart
 * Prints the app log, each screen reached and the agreement dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends the app's Log output to the console alongside the printed steps.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("== screen: " + screen.getClass().getName());
        // Five seconds of looper time, not real time, let the splash's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("== splash finished: " + screen.isFinishing() + ", next screen: " + next.getComponent().getClassName());
        // The intent the splash sent is passed on, so the next screen sees its action and extras.
        Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Dialog dialog = TestSupport.waitForDialog();
        TextView title = dialog.findViewById(android.R.id.title);
        TextView text = dialog.findViewById(android.R.id.message);
        System.out.println("== dialog: " + title.getText());
        System.out.println("== text: " + text.getText());
        for (Button button : TestSupport.buttons(dialog)) {
            System.out.println("== button: " + button.getText());
        }
        System.out.println("== Unity received: " + TestSupport.unityMessages());
    }
}
