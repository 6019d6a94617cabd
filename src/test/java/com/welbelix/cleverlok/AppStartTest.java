/*
 * Starts the splash activity and moves the main looper's clock ahead one second so the splash can
 * start the next activity. It then checks that MainSmartLockActivity was started and that the
 * splash is finishing. It builds the main activity from that same intent and checks the instance
 * getInstance returns, the attached container and a resumed OpenFragment. No cloud server is
 * started here.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The app's start: the launcher splash, then MainSmartLockActivity with the open screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashStartsTheMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the looper's clock ahead 1000 ms, so any start the splash posted with a delay up
        // to that long has run before the intent is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainSmartLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the main activity from the splash's own intent, so whatever it carried reaches
        // the activity.
        ActivityController<MainSmartLockActivity> main = Robolectric.buildActivity(MainSmartLockActivity.class, next).setup();
        MainSmartLockActivity activity = main.get();
        assertEquals(activity, MainSmartLockActivity.getInstance());
        assertTrue(activity.container.isAttachedToWindow());
        // Idling runs the posted fragment work, so OpenFragment is resumed before the check.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainSmartLockActivity.ActiveFragment instanceof OpenFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        // Prints where the start ended up; this adds no assertion.
        System.out.println("Reached: " + activity.getClass().getSimpleName()
                + ", title: " + activity.getSupportActionBar().getTitle()
                + ", fragment: " + (MainSmartLockActivity.ActiveFragment == null ? "none" : MainSmartLockActivity.ActiveFragment.getClass().getSimpleName()));
    }
}
